package com.zenmevo.android.ui.transactions;

/**
 * Tab fragment whose list uses the INCOMING filter type.
 */
public class IncomingTransactionsFragment extends TransactionsFragment {

    @Override
    protected int getTitleId() {
        return 2131427568;
    }

    @Override
    protected TransactionsAdapter.TransactionFilterType getFilterType() {
        return TransactionsAdapter.TransactionFilterType.INCOMING;
    }
}

package com.zenmevo.android.ui.transactions;

/**
 * Tab fragment whose list uses the OUTGOING filter type.
 */
public class OutgoingTransactionsFragment extends TransactionsFragment {

    @Override
    protected int getTitleId() {
        return 2131427569;
    }

    @Override
    protected TransactionsAdapter.TransactionFilterType getFilterType() {
        return TransactionsAdapter.TransactionFilterType.OUTGOING;
    }

}

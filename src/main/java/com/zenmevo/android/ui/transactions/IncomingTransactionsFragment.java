/*
 * Supplies the incoming-transactions title string and the INCOMING filter type through the two
 * hooks it overrides from TransactionsFragment.
 */
package com.zenmevo.android.ui.transactions;

import com.zenmevo.android.R;

public class IncomingTransactionsFragment extends TransactionsFragment {

    @Override
    protected int getTitleId() {
        return R.string.fragment_transactions_incoming;
    }

    @Override
    protected TransactionsAdapter.TransactionFilterType getFilterType() {
        return TransactionsAdapter.TransactionFilterType.INCOMING;
    }
}

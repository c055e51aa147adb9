/*
 * Supplies the outgoing-transactions title string and the OUTGOING filter type through the two
 * hooks it overrides from TransactionsFragment.
 */
package com.zenmevo.android.ui.transactions;

import com.zenmevo.android.R;

public class OutgoingTransactionsFragment extends TransactionsFragment {

    @Override
    protected int getTitleId() {
        return R.string.fragment_transactions_outgoing;
    }

    @Override
    protected TransactionsAdapter.TransactionFilterType getFilterType() {
        return TransactionsAdapter.TransactionFilterType.OUTGOING;
    }

}

/*
 * Binds the views of one transaction row to the fields of its TransactionViewHolder and clears
 * them again. inject looks up each id in source through the ButterKnife Finder. findRequiredView
 * fails with the quoted field name when the row layout lacks that id, so the layout and the holder
 * must change together. reset nulls every field so the holder stops referring to the views of the
 * row.
 */
package com.zenmevo.android.ui.transactions;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;

import butterknife.ButterKnife.Finder;

public class TransactionsAdapter$TransactionViewHolder$$ViewInjector {
  public static void inject(Finder finder, TransactionsAdapter.TransactionViewHolder target, Object source) {
    target.productName = (TextView) finder.findRequiredView(source, R.id.tvTransactionProductName, "field 'productName'");
    target.amount = (TextView) finder.findRequiredView(source, R.id.tvTransactionAmount, "field 'amount'");
    target.description = (TextView) finder.findRequiredView(source, R.id.tvTransactionDesc, "field 'description'");
    target.image = (ImageView) finder.findRequiredView(source, R.id.transactionImage, "field 'image'");
    target.paymentMethodIcon = (ImageView) finder.findRequiredView(source, R.id.iv_transaction_collapsed_payment_method, "field 'paymentMethodIcon'");
  }

  public static void reset(TransactionsAdapter.TransactionViewHolder target) {
    target.productName = null;
    target.amount = null;
    target.description = null;
    target.image = null;
    target.paymentMethodIcon = null;
  }
}

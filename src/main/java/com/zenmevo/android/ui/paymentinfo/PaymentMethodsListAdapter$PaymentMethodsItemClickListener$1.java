package com.zenmevo.android.ui.paymentinfo;

import com.zenmevo.core.util.PaijLog;

/**
 * Runs when deletion is confirmed. It only hands the identity to the adapter's remove listener;
 * the adapter itself removes nothing here.
 */
class PaymentMethodsListAdapter$PaymentMethodsItemClickListener$1 implements Runnable {

	final PaymentMethodsListAdapter$PaymentMethodsItemClickListener listener;

	PaymentMethodsListAdapter$PaymentMethodsItemClickListener$1(PaymentMethodsListAdapter$PaymentMethodsItemClickListener itemClickListener) {
		listener = itemClickListener;
	}

	@Override
	public void run() {
		PaijLog.logVerbose(this, "Delete Identity: ");
		listener.adapter.removeListener.onRemove(listener.identity);
	}
}

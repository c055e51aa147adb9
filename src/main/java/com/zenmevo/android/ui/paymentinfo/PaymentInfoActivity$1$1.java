package com.zenmevo.android.ui.paymentinfo;

/**
 * Cancel action of the not-connected dialog: leaves the screen through back navigation.
 */
class PaymentInfoActivity$1$1 implements Runnable {

	final PaymentInfoActivity$1 activity;

	PaymentInfoActivity$1$1(PaymentInfoActivity$1 listener) {
		activity = listener;
	}

	@Override
	public void run() {
		activity.activity.onBackPressed();
	}
}

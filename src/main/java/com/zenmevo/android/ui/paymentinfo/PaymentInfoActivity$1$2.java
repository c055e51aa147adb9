package com.zenmevo.android.ui.paymentinfo;

/**
 * Try-again action: repeats the request, which shows the dialog again if it fails again.
 */
class PaymentInfoActivity$1$2 implements Runnable {

	final PaymentInfoActivity$1 activity;

	PaymentInfoActivity$1$2(PaymentInfoActivity$1 listener) {
		activity = listener;
	}

	@Override
	public void run() {
		activity.activity.loadPaymentIdentities();
	}
}

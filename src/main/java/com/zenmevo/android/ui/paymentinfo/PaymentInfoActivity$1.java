package com.zenmevo.android.ui.paymentinfo;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;

/**
 * Result handler for the identity list request started by loadPaymentIdentities.
 */
class PaymentInfoActivity$1 implements ExecutorListener<ListPaymentIdentitiesResponse> {

	final PaymentInfoActivity activity;

	PaymentInfoActivity$1(PaymentInfoActivity paymentInfoActivity) {
		activity = paymentInfoActivity;
	}

	@Override
	public void onResponse(ListPaymentIdentitiesResponse response) {
		activity.onPaymentIdentitiesReceived(response.getPaymentIdentities());

	}

	@Override
	public void onError(String errorCode) {
		// Only a missing connection offers a retry dialog. Every other error code reaches the
		// receivers as a null list, so they must accept null.
		if ("ERROR_NOT_CONNECTED".equals(errorCode)) {
			AlertDialogFragment.newInstance().setMessageResId(R.string.timeout_error_message).setPositiveButton(R.string.try_again,
					new PaymentInfoActivity$1$2(this)).setNegativeButton(android.R.string.cancel, new PaymentInfoActivity$1$1(this))
					.show(activity.getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
		} else {
			activity.onPaymentIdentitiesReceived(null);
		}

	}

}

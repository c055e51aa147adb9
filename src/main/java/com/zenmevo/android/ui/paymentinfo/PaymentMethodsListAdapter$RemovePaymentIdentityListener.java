package com.zenmevo.android.ui.paymentinfo;

import com.zenmevo.servercommunication.models.PaymentIdentity;

/**
 * Receives an identity the user confirmed for deletion. The implementer performs the removal.
 */
public interface PaymentMethodsListAdapter$RemovePaymentIdentityListener {
	void onRemove(PaymentIdentity item);
}

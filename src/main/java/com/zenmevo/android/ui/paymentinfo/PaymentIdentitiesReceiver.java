/*
 * Callback contract for code that receives a list of payment identities or is told the list was
 * cleared.
 */
package com.zenmevo.android.ui.paymentinfo;

import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.List;

public interface PaymentIdentitiesReceiver {

	void onPaymentIdentitiesReceived(List<PaymentIdentity> paymentIdentities);

	void onIdentitiesCleared();

}

/*
 * Adapter that differs from PaymentMethodsListAdapter only in which view holder each row gets:
 * every payment method supplies its own large holder. The constructor passes the activity, layout
 * resource, identity list and remove listener to the parent unchanged. ExistingPaymentsFragment
 * uses it to build its card views.
 */
package com.zenmevo.android.ui.paymentinfo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.ui.PaymentMethodsBaseViewHolder;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.List;

public class PaymentIdentityLargeCardsAdapter extends PaymentMethodsListAdapter {

	public PaymentIdentityLargeCardsAdapter(FragmentActivity activity, int resource,
                                            List<PaymentIdentity> objects,
                                            RemovePaymentIdentityListener removeListener) {
		super(activity, resource, objects, removeListener);
	}

	@Override
	protected PaymentMethodsBaseViewHolder createViewHolder(PaymentMethods paymentMethod, View view) {
		return paymentMethod.createLargeViewHolder(view);
	}
}

package com.zenmevo.android.ui.paymentinfo;

import android.view.View;
import android.widget.PopupMenu;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.models.PaymentIdentity;

/**
 * Click on a row's remove icon. Opens the identity popup menu for the identity this row was bound
 * to.
 */
class PaymentMethodsListAdapter$1 implements android.view.View.OnClickListener {

	final PaymentMethodsListAdapter adapter;
	final PaymentIdentity identity;

	PaymentMethodsListAdapter$1(PaymentMethodsListAdapter listAdapter, PaymentIdentity paymentIdentity) {
		adapter = listAdapter;
		identity = paymentIdentity;
	}

	@Override
	public void onClick(View v) {

		PopupMenu popup = new PopupMenu(v.getContext(), v);
		// The identity is the one captured at bind time, not read back from the view's tag.
		PaymentMethodsListAdapter$PaymentMethodsItemClickListener menuItemListener = new PaymentMethodsListAdapter$PaymentMethodsItemClickListener(adapter, identity);
		popup.setOnMenuItemClickListener(menuItemListener);
		popup.inflate(R.menu.menu_payment_identity);
		popup.show();

	}
}

package com.zenmevo.android.ui.paymentinfo;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.auxiliary.dialogs.TwoButtonDialogFragment;
import com.zenmevo.servercommunication.models.PaymentIdentity;

/**
 * Handles the identity popup menu. Only the delete entry is acted on.
 */
class PaymentMethodsListAdapter$PaymentMethodsItemClickListener implements PopupMenu.OnMenuItemClickListener {

	final PaymentMethodsListAdapter adapter;

	PaymentIdentity identity;

	public PaymentMethodsListAdapter$PaymentMethodsItemClickListener(PaymentMethodsListAdapter adapter, PaymentIdentity identity) {
		this.adapter = adapter;

		this.identity = identity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int i = item.getItemId();
		boolean flag = true;

		switch (i) {
		case R.id.action_delete:

			// Delete first asks for confirmation. Only the confirm action goes on to the remove
			// listener.
			TwoButtonDialogFragment.newInstance("", adapter.activity.getString(R.string.dialog_delete_payment_identity_msg), new PaymentMethodsListAdapter$PaymentMethodsItemClickListener$1(this), null, true)
					.show(adapter.activity.getSupportFragmentManager(), "DIALOG_WANTTO_DELETE");

			break;
		default:
			// Returning false leaves every other menu id unhandled.
			flag = false;
			break;
		}
		return flag;
	}
}

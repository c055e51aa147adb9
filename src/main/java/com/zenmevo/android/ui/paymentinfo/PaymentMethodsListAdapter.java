/*
 * Adapts a list of payment identities to rows, one row for each identity whose payment type maps
 * to a known PaymentMethods value other than SAFERPAY. setItems filters the identities and fills
 * paymentMethods in step, so index i of paymentMethods is the method of item i. getItemViewType
 * turns that method into the enum ordinal, createView builds the matching view holder for each new
 * view, and bindView fills it. Tapping a row's secondary icon opens a popup menu whose delete
 * entry asks for confirmation and then passes the identity to the RemovePaymentIdentityListener;
 * the adapter itself removes nothing on that path.
 */
package com.zenmevo.android.ui.paymentinfo;

import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.zenmevo.android.R;
import com.zenmevo.android.adapters.BaseAdapterWrapper;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.ui.PaymentMethodsBaseViewHolder;
import com.zenmevo.android.paymentmethods.ui.PaypalViewHolder;
import com.zenmevo.android.ui.auxiliary.dialogs.TwoButtonDialogFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsListAdapter extends BaseAdapterWrapper<PaymentIdentity> {

	/**
	 * Guards paymentMethods and the base item list together so the two keep the same length and
	 * order.
	 */
	private final Object lock = new Object();

	private int layoutResId;

	private ArrayList<PaymentMethods> paymentMethods;
	FragmentActivity activity;

	RemovePaymentIdentityListener removeListener;

	/**
	 * removelistener may be null, which hides the remove icon on every row.
	 */
	public PaymentMethodsListAdapter(FragmentActivity activity, int itemViewResourceId, List<PaymentIdentity> items,
			RemovePaymentIdentityListener removelistener) {
		super(activity, itemViewResourceId);
		this.activity = activity;
		layoutResId = itemViewResourceId;
		paymentMethods = new ArrayList<PaymentMethods>();
		// insert items with PaymentMethod value other than SAFERPAY into the paymentMethod list;
		setItems(items);

		removeListener = removelistener;
	}

	@Override
	protected void bindView(int position, View convertView, PaymentIdentity item) {
		if (convertView != null && item != null) {

			PaymentMethodsBaseViewHolder holder = (PaymentMethodsBaseViewHolder) convertView.getTag();
			// The item argument is replaced by the adapter's own item at position, and a null
			// holder or item hides the whole row.
			item = getItem(position);

			if (holder != null && item != null) {
				holder.bind(item);

				// The remove icon shows only when a remove listener exists and either the user is
				// not a MERCHANT or the item is PayPal. For example, a MERCHANT sees it on a
				// PayPal row but not on rows of any other type.
				if ((removeListener != null) && ((UserRoleManager.getInstance(activity).getRole() != UserRole.MERCHANT) || PaymentMethods.PAYPAL.getCode().equals(item.getPaymentType()))) {
					holder.secondaryIconView.setVisibility(View.VISIBLE);
					holder.secondaryIconView.setTag(item);
					holder.secondaryIconView.setOnClickListener(new RemoveIconClickListener(this, item));
				} else {
					holder.secondaryIconView.setVisibility(View.GONE);

				}
			} else {
				convertView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		PaymentMethodsBaseViewHolder holder = null;
		View view = null;

		// A recycled convertView is returned with its existing holder, so this relies on views
		// being recycled per view type.
		if (convertView == null) {
			// View types are ordinals from 0 to values().length - 1, and -1 means no method, which
			// falls through to the PayPal holder below.
			if ((itemViewType >= 0) && (itemViewType < PaymentMethods.values().length)) {
				view = inflateItemView(parent);
				PaymentMethods paymentMethod = PaymentMethods.values()[itemViewType];
				holder = createViewHolder(paymentMethod, view);
			} else {
				PaijLog.logWarning(getClass(), "Here is something wrong");

				// unknown view type: fall back to a PayPal view holder
				view = inflateItemView(parent);
				holder = new PaypalViewHolder(view);
			}

			view.setTag(holder);
		} else {
			view = convertView;
		}

		return view;
	}

	protected PaymentMethodsBaseViewHolder createViewHolder(PaymentMethods code, View itemView) {
		return code.createViewHolder(itemView);
	}

	private View inflateItemView(ViewGroup parent) {
		return inflater.inflate(layoutResId, parent, false);
	}

	@Override
	public int getItemViewType(int position) {
		// The position indexes paymentMethods, which setItems and removeItem keep aligned with the
		// items.
		PaymentMethods paymentMethod = paymentMethods.get(position);

		if (paymentMethod != null) {
			return paymentMethod.ordinal();
		} else {
			return -1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the ordinal range used as view types, so each PaymentMethods value gets its own
		// type.
		return PaymentMethods.values().length;
	}

	@Override
	public void setItems(List<PaymentIdentity> paymentIdentityList) {
		synchronized (lock) {
			paymentMethods.clear();

			// Entries that fail the filter are removed from the passed list itself, so that list
			// must support remove, and i steps back so the entry that moves into slot i is not
			// skipped. Example: types PAYPAL, SAFERPAY, unknown give i=0 kept; at i=1 SAFERPAY is
			// removed and i returns to 0; at i=1 the unknown entry is removed, leaving one item
			// and one method.
			for (int i = 0; i < paymentIdentityList.size(); i++) {

				PaymentMethods pm;

				pm = PaymentMethods.findByCode(paymentIdentityList.get(i).getPaymentType());

				if (pm != null && !pm.equals(PaymentMethods.SAFERPAY)) {
					paymentMethods.add(pm);
				} else {
					paymentIdentityList.remove(i);
					i--;
				}
			}
			super.setItems(paymentIdentityList);
		}
	}

	@Override
	public void removeItem(PaymentIdentity item) {
		synchronized (lock) {
			// The method at the same index is removed before the item so both lists shift
			// together, and the item must be present because indexOf returns -1 otherwise.
			int index = getItems().indexOf(item);
			paymentMethods.remove(index);
			super.removeItem(item);
		}
	}

	public interface RemovePaymentIdentityListener {
		void onRemove(PaymentIdentity item);
	}

	/**
	 * Created on each bind with that row's identity, and opens the payment identity menu anchored
	 * at the tapped icon.
	 */
	static class RemoveIconClickListener implements android.view.View.OnClickListener {

		final PaymentMethodsListAdapter adapter;
		final PaymentIdentity identity;

		RemoveIconClickListener(PaymentMethodsListAdapter listAdapter, PaymentIdentity paymentIdentity) {
			adapter = listAdapter;
			identity = paymentIdentity;
		}

		@Override
		public void onClick(View v) {

			PopupMenu popup = new PopupMenu(v.getContext(), v);
			popup.setOnMenuItemClickListener(new PaymentMethodsItemClickListener(adapter, identity));
			popup.inflate(R.menu.menu_payment_identity);
			popup.show();

		}
	}

	static class PaymentMethodsItemClickListener implements PopupMenu.OnMenuItemClickListener {

		final PaymentMethodsListAdapter adapter;

		PaymentIdentity identity;

		public PaymentMethodsItemClickListener(PaymentMethodsListAdapter adapter, PaymentIdentity identity) {
			this.adapter = adapter;

			this.identity = identity;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only the delete entry is handled, and any other item returns false to report it as
			// unhandled.
			boolean handled = true;

			switch (item.getItemId()) {
			case R.id.action_delete:

				// Opens a confirmation dialog with the delete message, with DeleteConfirmedAction
				// as the action passed to it, so the identity goes to the remove listener only if
				// that action runs.
				TwoButtonDialogFragment.newInstance("", adapter.activity.getString(R.string.dialog_delete_payment_identity_msg), new DeleteConfirmedAction(this), null, true)
						.show(adapter.activity.getSupportFragmentManager(), "DIALOG_WANTTO_DELETE");

				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

		static class DeleteConfirmedAction implements Runnable {

			final PaymentMethodsItemClickListener listener;

			DeleteConfirmedAction(PaymentMethodsItemClickListener itemClickListener) {
				listener = itemClickListener;
			}

			@Override
			public void run() {
				PaijLog.logVerbose(this, "Delete Identity: ");
				// The remove listener is not null-checked here, but bindView only wires this path
				// when a listener is set.
				listener.adapter.removeListener.onRemove(listener.identity);
			}
		}
	}
}

/*
 * Shows one transaction in a dialog. A factory packs the transaction into the fragment arguments,
 * and onCreateView unpacks it and fills the layout with the formatted amounts, receipt number,
 * description, counterparty and booking times. All amounts use the transaction's own currency
 * code. A click on the header opens a popup menu whose download entry hands the transaction to
 * TransactionUtil.
 */
package com.zenmevo.android.ui.transactions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.android.util.TransactionUtil;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.models.User;

public class TransactionDetailsDialog extends AbstractDialogFragment {

    /**
     * Build the dialog only through this method: onCreateView reads the transaction from the
     * arguments set here and has no other source for it.
     */
    public static TransactionDetailsDialog newInstance(Transaction transaction) {
        TransactionDetailsDialog dialog = new TransactionDetailsDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.TransactionDetailsDialogTheme);

        Bundle arguments = new Bundle();
        // This key must match the one read in onCreateView; arguments are kept when the fragment
        // is recreated, so the transaction comes back with it.
        arguments.putSerializable("TRANSACTION", transaction);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_transaction_details, container);
        bindButtons(view);

        final Activity activity = getActivity();

        final Transaction t = (Transaction) getArguments().getSerializable("TRANSACTION");

        User currentUser = UserManager.getInstance(activity).getCachedUser();

        View dialogHeader = view.findViewById(R.id.header);
        View dialogFooter = view.findViewById(R.id.footer);
        TextView recipient = (TextView) view.findViewById(R.id.tv_transaction_details_sender);
        TextView receiptNumber = (TextView) view.findViewById(R.id.tv_transaction_details_receipt);
        TextView description = (TextView) view.findViewById(R.id.tv_transaction_details_description);
        TextView mpTimestamp = (TextView) view.findViewById(R.id.tv_transaction_details_mp_timestamp);
        TextView paypalTimestamp = (TextView) view.findViewById(R.id.tv_transaction_details_paypal_timestamp);
        TextView totalAmount = (TextView) view.findViewById(R.id.tv_transaction_amount_total);
        TextView priceDescription = (TextView) view.findViewById(R.id.tv_transaction_amount_description);
        ImageView counterpartyImage = (ImageView) view.findViewById(R.id.iv_transaction_details_sender_image);

        // The total goes into the amount field, and the plain amount and the tip go separately
        // into the price description line further down.
        String amountStr = PriceUtil.formatPrice(t.getAmount(), t.getCurrencyCode());
        String tipStr = PriceUtil.formatPrice(t.getTipAmount(), t.getCurrencyCode());
        String amountAndTipStr = PriceUtil.formatPrice(t.getAmountAndTip(), t.getCurrencyCode());

        // show the description, if available
        String descriptionStr = t.getDescription();
        // A null or empty description hides both the text and the whole footer, so the else branch
        // has to make both visible again.
        if (TextUtils.isEmpty(descriptionStr)) {
            description.setVisibility(View.GONE);
            dialogFooter.setVisibility(View.GONE);
        } else {
            description.setText(descriptionStr);
            description.setVisibility(View.VISIBLE);
            dialogFooter.setVisibility(View.VISIBLE);
        }

        // The receipt string resource is a format pattern that receives the unique receipt number
        // as its only argument.
        receiptNumber.setText(String.format(activity.getString(R.string.transaction_details_receipt_text), t.getUniqueReceiptNumber()));
        totalAmount.setText(amountAndTipStr);
        // The price description pattern takes the plain amount first and the tip second, in that
        // order.
        priceDescription.setText(String.format(getString(R.string.transaction_details_price_description), amountStr, tipStr));

        // show the payment service
        TransactionUtil.showPaymentIdentityIcon(counterpartyImage, t);
        
        TransactionUtil.setCounterpartyName(currentUser, t, recipient);
        // Both timestamp views are passed to TransactionUtil together with the transaction, which
        // fills them.
        TransactionUtil.setBookingDateTime(mpTimestamp, paypalTimestamp, t);

        // The listener captures the activity and the transaction as final locals, so the menu acts
        // on the transaction this dialog was opened with.
        dialogHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = true;
                        // Returning true marks the click as handled; any other item id returns
                        // false, so the click counts as not consumed.
                        switch (item.getItemId()) {
                            case R.id.popup_menu_download_receipt:
                                TransactionUtil.downloadReceipt(activity, t);
                                result = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });
                // The menu is inflated on each header click, so every click builds a new popup
                // with fresh items.
                popup.inflate(R.menu.transaction_details_popup_menu);
                popup.show();
            }
        });
        return view;
    }

}

/*
 * Offers buttons to add a credit card or a PayPal account as a payment method. The credit-card
 * button routes by user role: private users get the card details fragment, and merchants get a
 * registration activity started with NO_REDIRECT. The PayPal button depends on the identity list.
 * Until the first list arrives, a click shows a loading dialog and is remembered, and
 * onPaymentIdentitiesReceived replays it. After that, it warns when a PayPal identity exists or
 * opens PayPal registration.
 */
package com.zenmevo.android.ui.paymentinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.payworks.creditcard.RegisterCreditCardDetailsFragment;
import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.ui.auth.register.RegisterPhoneContactActivity;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.List;

public class NewPaymentFragment extends TabableFragment implements PaymentIdentitiesReceiver {
    private Button payPalButton;
    private Button creditCardButton;
    /**
     * True when any identity in the last list has the PayPal payment type code.
     */
    boolean hasPayPal = false;
    /**
     * True until the first call to onPaymentIdentitiesReceived, whether that call passes a null
     * list or not.
     */
    boolean firstLoad = true;
    /**
     * Set by each PayPal click; it is read only while the first list is still awaited.
     */
    boolean pendingClick = false;

    /**
     * Whether the last list was non-null; applied to the buttons each time the view is created.
     */
    private boolean hasIdentities = false ;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_payment;
    }

    @Override
    protected int getTitleId() {
        return R.string.new_paymentoption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reset so that a click made on a previous view is not replayed on this one.
        pendingClick = false;

        creditCardButton = (Button) view.findViewById(R.id.fragment_paymentinfo_add_credit_card);
        creditCardButton.setCompoundDrawablesWithIntrinsicBounds(
                WidgetUtil.getTintedDrawable(
                        PaymentMethods.CREDITCARD.getIconResId(), R.color.primary_button_text_color),
                null,
                null,
                null);
        creditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Roles other than PRIVATE and MERCHANT make the click do nothing.
                switch (UserRoleManager.getInstance(getActivity()).getRole()) {
                    case PRIVATE:
                        showFragment(new RegisterCreditCardDetailsFragment(), "NEW_CREDITCARD_DETAILS");
                        break;
                    case MERCHANT:
                        Intent intent = new Intent(getActivity(), RegisterPhoneContactActivity.class);
                        intent.putExtra("NO_REDIRECT", true);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        payPalButton = (Button) view.findViewById(R.id.fragment_paymentinfo_add_paypal);
        payPalButton.setCompoundDrawablesWithIntrinsicBounds(
                WidgetUtil.getTintedDrawable(
                        PaymentMethods.PAYPAL.getIconResId(), R.color.primary_button_text_color),
                null,
                null,
                null);
        payPalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pendingClick = true;
                // Before any list has arrived, it is not yet known whether a PayPal account
                // exists, so the click only waits behind the loading dialog.
                if (firstLoad) {
                    baseActivity.showLoadingDialog();
                } else {
                    if (hasPayPal) {
                        AlertDialogFragment dialog = AlertDialogFragment.createInstance(false)
                                .setLayoutResId(R.layout.dialog_base).setMessageResId(
                                        R.string.new_payment_already_has_paypal)
                                .setPositiveButton(android.R.string.ok, null);
                        dialog.show(getFragmentManager(), "no_payment_methods");
                    } else {
                        showFragment(new RegisterPayPalFragment(), "ADD_PAYPAL_ACCOUNT");
                    }
                }
            }
        });

        // Before any list arrives, hasIdentities is false, so the buttons start disabled and the
        // not-supported toast is shown.
        setButtonsEnabled(hasIdentities);
        return view;
    }

    @Override
    public void onPaymentIdentitiesReceived(List<PaymentIdentity> identities) {
        // Recomputed from scratch for each list. Any non-null list, an empty one too, enables
        // the buttons.
        hasPayPal = false;
        if (identities != null) {
            hasIdentities = true ;
            for (PaymentIdentity paymentIdentity : identities) {
                if (PaymentMethods.PAYPAL.getCode().equals(paymentIdentity.getPaymentType())) {
                    hasPayPal = true;
                }
            }
            setButtonsEnabled(hasIdentities);
        }
        else
        {
            hasIdentities = false ;
            setButtonsEnabled(hasIdentities);
        }
        // The first list, even a null one, ends first-load mode. A waiting click is replayed only
        // while the fragment is attached. callOnClick invokes the listener directly, even when the
        // button is disabled, and with firstLoad now false it takes the hasPayPal branch.
        if (firstLoad) {
            firstLoad = false;
            if (isAdded() && pendingClick) {
                baseActivity.dismissLoadingDialog();
                payPalButton.callOnClick();
            }
        }
    }

    /**
     * Clearing changes nothing here; hasPayPal, hasIdentities and the button state keep their last
     * values.
     */
    @Override
    public void onIdentitiesCleared() {

    }

    /**
     * Sets both buttons to one state and does nothing before the view exists. Every call that
     * disables them shows the not-supported toast again.
     */
    public void setButtonsEnabled(boolean isEnabled) {
        if (creditCardButton != null && payPalButton != null) {
            payPalButton.setEnabled(isEnabled);
            creditCardButton.setEnabled(isEnabled);
            if(!isEnabled)
            {
                Toast.makeText(getActivity(), R.string.not_supported_role, Toast.LENGTH_SHORT).show();
            }
        }

    }

}

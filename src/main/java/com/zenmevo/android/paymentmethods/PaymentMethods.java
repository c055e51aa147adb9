/*
 * Lists the payment providers, each pairing a code, normal and selected icon resources, one
 * controller instance and an optional registration fragment class. Callers find a method by its
 * code, build its small or large view holder for a row view, and drive payment through the
 * constant, whose instance methods forward straight to its controller. Because each constant holds
 * one controller for the whole process, listeners set by one caller replace those set by another.
 */
package com.zenmevo.android.paymentmethods;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.controller.AbstractPaymentController;
import com.zenmevo.android.paymentmethods.controller.OnAddPaymentListener;
import com.zenmevo.android.paymentmethods.controller.OnProcessPaymentListener;
import com.zenmevo.android.paymentmethods.paypal.PayPalController;
import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.paymentmethods.payworks.PayWorksController;
import com.zenmevo.android.paymentmethods.payworks.creditcard.RegisterCreditCardDetailsFragment;
import com.zenmevo.android.paymentmethods.ui.CreditCardsLargeViewHolder;
import com.zenmevo.android.paymentmethods.ui.CreditCardsViewHolder;
import com.zenmevo.android.paymentmethods.ui.DebitCardsLargeViewHolder;
import com.zenmevo.android.paymentmethods.ui.DebitCardsViewHolder;
import com.zenmevo.android.paymentmethods.ui.PaymentMethodsBaseViewHolder;
import com.zenmevo.android.paymentmethods.ui.PaypalLargeViewHolder;
import com.zenmevo.android.paymentmethods.ui.PaypalViewHolder;
import com.zenmevo.servercommunication.models.Transaction;

public enum PaymentMethods {
    /**
     * CREDITCARD uses the same drawable for both icons, and it and DIRECTDEBIT each get their own
     * PayWorksController rather than sharing one.
     */
    CREDITCARD("Payworks-CreditCard", R.drawable.icon_creditcards_state, R.drawable.icon_creditcards_state, new PayWorksController(), RegisterCreditCardDetailsFragment.class),
    DIRECTDEBIT("Payworks-DirectDebit", R.drawable.icon_directdebit_state, R.drawable.icon_directdebit_completed, new PayWorksController(), null),
    PAYPAL("PayPal", R.drawable.icon_paypal_state, R.drawable.icon_paypal_completed, new PayPalController(), RegisterPayPalFragment.class),
    /**
     * SAFERPAY has no icons (0), controller or fragment class, so the controller-forwarding
     * methods below must not be called on it, and both view-holder factories return null for it.
     */
    SAFERPAY("Saferpay", 0, 0, null, null);

    public final String code;
    public final int iconResId;
    public final int iconSelectedResId;
    public final AbstractPaymentController controller;
    public final Class<?> fragmentClass;

    private PaymentMethods(String code, int icon, int iconSelected, AbstractPaymentController controller, Class<?> fragmentClass){
        this.code = code;
        this.iconResId = icon;
        this.iconSelectedResId = iconSelected;
        this.controller = controller;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Matches codes case-insensitively, so "paypal" returns PAYPAL; an unknown code or null
     * returns null, since equalsIgnoreCase(null) is false.
     */
    public static PaymentMethods findByCode(String pm){
        for (PaymentMethods method : PaymentMethods.values()){
            if (method.getCode().equalsIgnoreCase(pm)){
                return method;
            }
        }
        return null;
    }

    public String getCode(){
        return code;
    }

    public int getIconResId(){
        return iconResId;
    }

    /**
     * Returns null for a null view and for SAFERPAY, which falls to default, so callers must check
     * the result.
     */
    public PaymentMethodsBaseViewHolder createViewHolder(View view){
        if (view == null)
            return null;
        switch (this){
            case CREDITCARD:
                return new CreditCardsViewHolder(view);
            case DIRECTDEBIT:
                return new DebitCardsViewHolder(view);
            case PAYPAL:
                return new PaypalViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Same mapping and null cases as createViewHolder, but with the large holder classes.
     */
    public PaymentMethodsBaseViewHolder createLargeViewHolder(View view){
        if (view == null){
            return null;
        }
        switch (this){
            case CREDITCARD:
                return new CreditCardsLargeViewHolder(view);
            case DIRECTDEBIT:
                return new DebitCardsLargeViewHolder(view);
            case PAYPAL:
                return new PaypalLargeViewHolder(view);
            default:
                return null;
        }
    }

    public void startPayment(Fragment fragment, Transaction transaction){
        controller.startPayment(fragment, transaction);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        controller.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The data type is not checked here; PayPalController, for example, accepts only a String
     * handle and reports any other type through onAddFailed.
     */
    public <T> void initialize(Activity activity, T data){
        controller.initialize(activity, data);
    }


    /**
     * This replaces the previous listener on the shared controller; passing null silences its
     * callbacks.
     */
    public void setProcessPaymentListener(OnProcessPaymentListener listener){
        controller.setProcessPaymentListener(listener);
    }

    public void setAddPaymentListener(OnAddPaymentListener listener){
        controller.setAddPaymentListener(listener);
    }
}

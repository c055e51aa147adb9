/*
 * Adds an account given by e-mail address as a payment identity. The submit button checks the
 * field, locks the host and passes the trimmed text to submitPayment. The base fragment reports
 * back through onAddFailed or onPaymentAdded, and both unlock the host first. On success the
 * fragment sets RESULT_OK, finishes, and switches the host to the list of existing methods when
 * the host supports that.
 */
package com.zenmevo.android.paymentmethods.paypal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.ui.AbstractNewPaymentMethodFragment;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.servercommunication.models.PaymentIdentity;

/**
 * Adds a PayPal account, given by its e-mail address, as a payment identity.
 */
public class RegisterPayPalFragment extends AbstractNewPaymentMethodFragment {
    /**
     * Bound in onViewCreated. The click handler reads it only after the view exists.
     */
    EditText accountField;

    @Override
    protected int getLayoutId() {
        return R.layout.new_payment_paypal;
    }

    @Override
    protected int getTitleId() {
        // Returns 0 in place of a title resource id.
        return 0;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountField = (EditText) view.findViewById(R.id.paypal_account_field);

        view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An invalid field sends nothing and leaves the host unlocked.
                // WidgetUtil.isValidText decides what counts as valid.
                if (WidgetUtil.isValidText(accountField)) {
                    // The host stays locked until onAddFailed or onPaymentAdded unlocks it.
                    lockActivity();
                    // Trimmed so that spaces before or after the address are not sent.
                    submitPayment(accountField.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onAddFailed(final String errorCode) {
        unlockActivity();
        // The dialog shows one fixed message; errorCode is not shown to the user.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.payment_method_failed_msg).setCancelable(true).setNeutralButton(android.R.string.ok, null).create().show();
    }

    @Override
    public void onPaymentAdded(final PaymentIdentity paymentIdentity) {
        unlockActivity();
        Toast.makeText(getActivity(), getString(R.string.payment_method_paypal_added), Toast.LENGTH_LONG).show();
        // The result code is set first, so the finished listener reads RESULT_OK.
        setResultCode(Activity.RESULT_OK);
        onFragmentFinished();
        // The switch happens only when the host implements ISwitchToExistingFragment. Other hosts
        // just get the finished fragment.
        if (getActivity() instanceof AbstractNewPaymentMethodFragment.ISwitchToExistingFragment) {
            ((AbstractNewPaymentMethodFragment.ISwitchToExistingFragment) getActivity()).switchToExistingFragment();
        }
    }

    @Override
    public PaymentMethods getPaymentMethods() {
        // Tells the base fragment which payment method this screen adds.
        return PaymentMethods.PAYPAL;
    }
}

// Stand-in for the PayPal MPL checkout screen (a billing service, not rebuilt): it answers
// RESULT_CANCELED (unpaid); only a test's own approveNextCheckout() call makes one checkout paid.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

import java.math.BigDecimal;

public class PayPalActivity extends Activity {

    static final String EXTRA_PAYMENT = "com.paypal.android.MEP.PAYMENT";

    private static boolean approveNext;

    /**
     * For tests only: the next checkout of a complete payment returns RESULT_OK.
     */
    public static synchronized void approveNextCheckout() {
        approveNext = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        boolean complete = payment != null && payment.subtotal != null && payment.subtotal.compareTo(BigDecimal.ZERO) > 0
                && payment.currencyType != null && payment.recipient != null && payment.recipient.length() > 0;
        // No checkout screen is shown here; the MPL library lets the user log in and pay before it
        // answers.
        setResult(takeApproval() && complete ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

// Stand-in for the PayPal MPL library's PayPal entry point (not served; a billing service): the
// checkout it starts answers unpaid unless a test approves it (PayPalActivity).
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PayPal {

    private static PayPal instance;

    private PayPal() {
    }

    /**
     * Null until initWithAppID has run.
     */
    public static synchronized PayPal getInstance() {
        return instance;
    }

    public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
        // All arguments are ignored here; the MPL library sets itself up for that app ID and
        // server.
        instance = new PayPal();
        return instance;
    }

    /**
     * The Intent of the checkout screen for the payment; it is started for a result.
     */
    public Intent checkout(PayPalPayment payment, Context context) {
        return new Intent(context, PayPalActivity.class).putExtra(PayPalActivity.EXTRA_PAYMENT, payment);
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }
}

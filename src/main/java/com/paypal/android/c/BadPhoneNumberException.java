package com.paypal.android.c;

import com.paypal.android.MEP.PayPal;

/**
 * Every construction also hands the message to PayPal.loge, whether or not it is thrown.
 */
public final class BadPhoneNumberException extends Exception {
	public BadPhoneNumberException(final String msg) {
		super(msg);
		PayPal.loge("BadPhoneNumberException", "BadPhoneNumberException: " + msg);
	}
}

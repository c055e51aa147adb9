package com.paypal.android.c;

import com.paypal.android.MEP.PayPal;

/**
 * Every construction also hands the message to PayPal.loge, whether or not it is thrown.
 */
public final class BadXMLException extends Exception {
	public BadXMLException(final String msg) {
		super(msg);
		PayPal.loge("BadXMLException", "BadXMLException: " + msg);
	}
}

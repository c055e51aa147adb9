// Stand-in for the Payworks SDK's PWCurrency (not served).
package com.mobile.connect.payment;

public enum PWCurrency {
    EURO, US_DOLLAR, SWISS_FRANC
}

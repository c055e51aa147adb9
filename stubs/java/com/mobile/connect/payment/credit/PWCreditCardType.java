// Stand-in for the Payworks SDK's PWCreditCardType (not served).
package com.mobile.connect.payment.credit;

public enum PWCreditCardType {
    AMEX, MASTERCARD, VISA
}

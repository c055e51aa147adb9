// Stand-in for the Payworks SDK's PWPaymentParams (not served): the card and customer data of a
// tokenisation.
package com.mobile.connect.payment;

import com.mobile.connect.payment.credit.PWCreditCardType;

public class PWPaymentParams {

    private final String holder;
    private final PWCreditCardType cardType;
    private final String cardNumber;
    private final int expiryYear;
    private final int expiryMonth;
    private final String cvc;
    private String customerAddressCity;
    private String customerAddressZip;
    private String customerAddressStreet;

    PWPaymentParams(String holder, PWCreditCardType cardType, String cardNumber, int expiryYear, int expiryMonth, String cvc) {
        this.holder = holder;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
        this.cvc = cvc;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public void setCustomerAddressCity(String city) {
        this.customerAddressCity = city;
    }

    public void setCustomerAddressZip(String zip) {
        this.customerAddressZip = zip;
    }

    public void setCustomerAddressStreet(String street) {
        this.customerAddressStreet = street;
    }
}

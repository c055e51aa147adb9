// Stand-in for the Payworks SDK's payment params factory (not served): checks the form of the card
// data and builds the params.
package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

public class PWPaymentParamsFactory {

    /**
     * The year may have two or four digits; the number must be 12 to 19 digits.
     */
    public PWPaymentParams createCreditCardTokenizationParams(String holder, PWCreditCardType cardType, String number,
                                                              String expiryYear, String expiryMonth, String cvc) throws PWException {
        if (holder == null || holder.trim().isEmpty()) {
            throw new PWException("The card holder is missing");
        }
        if (cardType == null) {
            throw new PWException("The card type is missing");
        }
        if (number == null || !number.matches("\\d{12,19}")) {
            throw new PWException("The card number is malformed");
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new PWException("The security code is malformed");
        }
        if (expiryMonth == null || !expiryMonth.matches("\\d{1,2}") || expiryYear == null || !expiryYear.matches("\\d{2}|\\d{4}")) {
            throw new PWException("The expiry date is malformed");
        }
        int month = Integer.parseInt(expiryMonth);
        if (month < 1 || month > 12) {
            throw new PWException("The expiry month is malformed");
        }
        int year = Integer.parseInt(expiryYear);
        return new PWPaymentParams(holder, cardType, number, year < 100 ? 2000 + year : year, month, cvc);
    }
}

/*
 * An immutable holder for freshly entered card data, which works out its masked number once, in
 * the constructor.
 */
package com.zenmevo.servercommunication.models;

/**
 * The card data entered for a new credit card, handed to the card tokenisation.
 * It never goes to the server as a whole; only the masked number leaves the device.
 */
public class CreditCardParams {

    public final String cardNumber;
    public final String expiryMonth;
    public final String expiryYear;
    public final String cvc;
    public final String cardHolder;
    public final String brand;
    public final String city;
    public final String zipCode;
    public final String street;

    /**
     * The card number without spaces, each digit but the last four replaced by '*'.
     */
    public final String maskedNumber;

    /**
     * The fields are stored unchanged. Only the masked number is derived, and a null card number
     * gives a null masked number.
     */
    public CreditCardParams(String cardNumber, String expiryMonth, String expiryYear, String cvc, String cardHolder,
                            String brand, String city, String zipCode, String street) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
        this.cardHolder = cardHolder;
        this.brand = brand;
        this.city = city;
        this.zipCode = zipCode;
        this.street = street;
        // Spaces are removed before masking, so they never count toward the four visible digits.
        // For example, "4111 1111 1111 1234" becomes 16 digits and masks to "************1234".
        this.maskedNumber = cardNumber != null ? mask(cardNumber.replace(" ", "")) : null;
    }

    private static String mask(String number) {
        // The length of the masked prefix. For numbers of four characters or fewer it is 0, so a
        // short number like "123" comes back whole.
        int visible = Math.max(0, number.length() - 4);
        // The regex "." matches any character, so everything in the prefix becomes '*', whether or
        // not it is a digit.
        return number.substring(0, visible).replaceAll(".", "*") + number.substring(visible);
    }
}

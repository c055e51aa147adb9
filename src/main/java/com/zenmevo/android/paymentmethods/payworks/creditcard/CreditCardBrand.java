package com.zenmevo.android.paymentmethods.payworks.creditcard;

import com.mobile.connect.payment.credit.PWCreditCardType;
import com.zenmevo.android.paymentmethods.AbstractPaymentMethodBrand;

/**
 * A payment method brand that also carries the card type and the lengths of its card number and
 * security code.
 */
public class CreditCardBrand extends AbstractPaymentMethodBrand {
    private PWCreditCardType cardType;
    private int              cvcLength;
    private final int        numberLength;

    /**
     * Constructor.
     *
     * @param name            card brand name
     * @param nameResId       display name string resource id
     * @param iconResId       icon resource id
     * @param iconLargeResId  large icon resource id
     * @param cardType        {@link com.mobile.connect.payment.credit.PWCreditCardType}
     * @param cvcLength       number of digits of the security code
     * @param numberLength    number of digits of the card number
     */
    public CreditCardBrand(final String name,
                           final int nameResId,
                           int iconResId,
                           int iconLargeResId,
                           final PWCreditCardType cardType,
                           final int cvcLength,
                           final int numberLength) {
        // The first four arguments go to the base class unchanged; cvcLength and numberLength
        // are stored here.
        super(name, nameResId, iconResId,iconLargeResId);
        this.cardType = cardType;
        this.cvcLength = cvcLength;
        this.numberLength = numberLength;
    }

    public PWCreditCardType getCardType() {
        return cardType;
    }

    public int getCvcLength() {
        return cvcLength;
    }

    public int getNumberLength() {
        return numberLength;
    }
}

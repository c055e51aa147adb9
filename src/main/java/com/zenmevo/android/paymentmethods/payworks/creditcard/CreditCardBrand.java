package com.zenmevo.android.paymentmethods.payworks.creditcard;

import com.mobile.connect.payment.credit.PWCreditCardType;
import com.zenmevo.android.paymentmethods.AbstractPaymentMethodBrand;

/**
 * A payment method brand that also carries the card type and its own small and large icon
 * resources, in addition to the icons passed to the base class.
 */
public class CreditCardBrand extends AbstractPaymentMethodBrand {
    private PWCreditCardType cardType;
    private int              smallIconRes;
    private final int        largeIconRes;

    /**
     * Constructor.
     *
     * @param name            card brand name
     * @param iconResourceId  icon resource id
     * @param iconLargeResId  large icon resource id
     * @param iconSelectedRes selected icon resource id
     * @param cardType        {@link com.mobile.connect.payment.credit.PWCreditCardType}
     * @param smallIconRes    small icon resource id
     * @param largeIconRes    large icon resource id
     */
    public CreditCardBrand(final String name,
                           final int iconResourceId,
                           int iconLargeResId,
                           int iconSelectedRes,
                           final PWCreditCardType cardType,
                           final int smallIconRes,
                           final int largeIconRes) {
        // The first four arguments go to the base class unchanged; smallIconRes and largeIconRes
        // are stored here apart from iconResourceId and iconLargeResId.
        super(name, iconResourceId, iconLargeResId,iconSelectedRes);
        this.cardType = cardType;
        this.smallIconRes = smallIconRes;
        this.largeIconRes = largeIconRes;
    }

    public PWCreditCardType getCardType() {
        return cardType;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }
}

/*
 * Fills the small credit card row: the brand icon found by the card's own brand name, the trimmed
 * masked number, and the expiry placed into the added_to_s_ text. Without card information the
 * icon and value are left unchanged and the number becomes empty.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.IPaymentMethodBrand;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.payworks.creditcard.CreditCardsUtil;
import com.zenmevo.servercommunication.models.CreditCardInformationSet;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.Calendar;

public class CreditCardsViewHolder extends PaymentMethodsBaseViewHolder {
    /**
     * Taken from the row view in the constructor so that bind can load the format string.
     */
    private Context context;

    public CreditCardsViewHolder(final View view) {
        super(view);
        context = view.getContext();
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        CreditCardInformationSet creditCard = paymentIdentity.getCreditCardInformation();
        setBrandImage(iconView, creditCard);
        bindCreditCardInfo(creditCard);
    }

    private void setBrandImage(ImageView brandImage, CreditCardInformationSet creditCard) {
        if (creditCard != null) {
            IPaymentMethodBrand brand = PaymentMethodBrands.findBrandByName(creditCard.getBrandName());
            int brandImageId = brand.getIconResId();
            // -1 means the brand has no icon, and the current image is then kept.
            if (brandImageId != -1) {
                brandImage.setImageResource(brandImageId);
            }
        }
    }

    private void bindCreditCardInfo(CreditCardInformationSet creditCard) {
        // Stays empty when the card or its masked number is missing. Otherwise the masked number
        // is trimmed.
        String cardNumber = "";
        if (creditCard != null) {
            if (creditCard.getMaskedNumber() != null) {
                cardNumber = creditCard.getMaskedNumber().trim();
            }
        }
        if (creditCard != null) {

            final Calendar parsedate = CreditCardsUtil.parseDate(creditCard.getExpiryDate());
            // The MM/yy expiry fills the placeholder of added_to_s_. If parseDate fails,
            // String.format writes the missing expiry as the text "null".
            valueView.setText(String.format(context.getString(R.string.added_to_s_), CreditCardsUtil.formatExpiry(parsedate)));
        }
        numberView.setText(cardNumber);
    }
}

/*
 * Fills the large credit card row from a PaymentIdentity. It first sets the large brand icon found
 * by the identity's brand name, then fills the text according to the current user role. Private
 * users see their masked number and the expiry as MM/yy. Merchants see a fixed info title and
 * message, with the label and value hidden.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.view.View;
import android.widget.ImageView;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.IPaymentMethodBrand;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.payworks.creditcard.CreditCardsUtil;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.CreditCardInformationSet;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.Calendar;

public class CreditCardsLargeViewHolder extends PaymentMethodsBaseViewHolder {
    public CreditCardsLargeViewHolder(final View view) {
        super(view);
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        setBrandImage(iconView, PaymentMethodBrands.findBrandByName(paymentIdentity.getBrand()));
        bindCreditCardInfo(paymentIdentity.getCreditCardInformation());
    }

    private void setBrandImage(ImageView brandImage, IPaymentMethodBrand brand) {
        if (brand != null) {
            int brandImageId = brand.getIconLargeResId();
            // -1 marks a brand without a large icon, and the view then keeps its current image. An
            // unknown brand name also leaves the image unchanged.
            if (brandImageId != -1) {
                brandImage.setImageResource(brandImageId);
            }
        }
    }

    private void bindCreditCardInfo(CreditCardInformationSet creditCard) {
        // Roles other than PRIVATE and MERCHANT leave every view unchanged.
        switch (UserRoleManager.getInstance(PaijApplication.getInstance()).getRole()) {
            case PRIVATE:
                // The number stays empty when there is no card or no masked number. Surrounding
                // whitespace is trimmed.
                String cardNumber = "";
                if (creditCard != null) {
                    if (creditCard.getMaskedNumber() != null) {
                        cardNumber = creditCard.getMaskedNumber().trim();
                    }
                    // The yyyy-MM-dd expiry is shown as MM/yy. If it cannot be parsed,
                    // formatExpiry returns null and the value text becomes empty.
                    Calendar date = CreditCardsUtil.parseDate(creditCard.getExpiryDate());
                    valueView.setText(CreditCardsUtil.formatExpiry(date));

                }
                labelView.setText(R.string.your_credit_card);
                titleView.setText(R.string.credit_card_number);
                numberView.setText(cardNumber);
                break;
            case MERCHANT:
                // GONE hides both views and frees the space they took in the layout.
                labelView.setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
                titleView.setText(R.string.credit_card_info_title);
                numberView.setText(R.string.credit_card_info_msg);
                break;
        }

    }
}

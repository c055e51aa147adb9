/*
 * Fills the small direct debit row: the fixed direct debit icon, the masked number trimmed or left
 * empty when missing, and the bank name in the value view when one is present.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.view.View;

import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.models.DebitCardInformationSet;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public class DebitCardsViewHolder extends PaymentMethodsBaseViewHolder {
    public DebitCardsViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        iconView.setImageResource(PaymentMethods.DIRECTDEBIT.iconResId);
        bindDebitCardInfo(paymentIdentity.getDebitCardInformationSet());
    }

    private void bindDebitCardInfo(DebitCardInformationSet debitCard) {
        String cardNumber = "";
        if (debitCard != null) {
            if (debitCard.getMaskedNumber() != null) {
                cardNumber = debitCard.getMaskedNumber().trim();
            }
            // A missing bank name leaves the value view's existing text in place.
            if (debitCard.getBankName() != null) {
                valueView.setText(debitCard.getBankName());
            }
        }
        numberView.setText(cardNumber);
    }
}

/*
 * Large direct debit row. It reuses the small row's constructor but replaces bind: it shows the
 * selected direct debit icon, then fills the text by user role. Private users see the masked
 * number and bank name with their captions. Merchants see a fixed info title and message, with the
 * label and value hidden.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.view.View;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.DebitCardInformationSet;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public class DebitCardsLargeViewHolder extends DebitCardsViewHolder {

    public DebitCardsLargeViewHolder(final View view) {
        super(view);
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        iconView.setImageResource(PaymentMethods.DIRECTDEBIT.iconSelectedResId);
        bindDebitCardInfo(paymentIdentity.getDebitCardInformationSet());
    }

    /**
     * A separate private method, not an override: the parent's method of the same name is private,
     * and this class's bind calls this one.
     */
    private void bindDebitCardInfo(DebitCardInformationSet debitCard) {
        switch (UserRoleManager.getInstance(PaijApplication.getInstance()).getRole()) {
            case PRIVATE:
                String cardNumber = "";
                if (debitCard != null) {
                    if (debitCard.getMaskedNumber() != null) {
                        cardNumber = debitCard.getMaskedNumber().trim();
                    }
                    // Without a bank name, the value view keeps its current text.
                    if (debitCard.getBankName() != null) {
                        valueView.setText(debitCard.getBankName());
                    }

                    // The captions are set only when a card is present. Without a card only the
                    // number is changed, and it becomes empty.
                    titleView.setText(R.string.bank_card_number);
                    labelView.setText(R.string.bank_name);
                }
                numberView.setText(cardNumber);
                break;
            // Merchants get the same fixed texts as in the large credit card row.
            case MERCHANT:
                labelView.setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
                titleView.setText(R.string.credit_card_info_title);
                numberView.setText(R.string.credit_card_info_msg);
                break;
        }
    }
}

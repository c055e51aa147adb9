/*
 * Holds the views shared by every payment method row. They are looked up once from the row view in
 * the constructor, and each subclass fills them in bind. The fields are public and not final, so
 * subclasses read them directly, and each subclass decides which of them to fill or hide.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public abstract class PaymentMethodsBaseViewHolder {
    public ImageView iconView;
    public TextView numberView;
    public LinearLayout detailsLayout;
    public TextView titleView;

    public TextView labelView;
    public TextView valueView;
    public ImageView secondaryIconView;

    public PaymentMethodsBaseViewHolder(final View view) {
        // findViewById returns null for an id that is not in the row's layout, so a subclass
        // should only use views that its layout contains.
        iconView = (ImageView) view.findViewById(R.id.payment_method_icon);
        titleView = (TextView) view.findViewById(R.id.credit_card_information_title);
        numberView = (TextView) view.findViewById(R.id.credit_card_information_number);
        detailsLayout = (LinearLayout) view.findViewById(R.id.credit_card_information_details_layout);
        labelView = (TextView) view.findViewById(R.id.credit_card_information_label);
        valueView = (TextView) view.findViewById(R.id.credit_card_information_value);
        secondaryIconView = (ImageView) view.findViewById(R.id.payment_method_secondary_icon);
    }

    public abstract void bind(final PaymentIdentity paymentIdentity);
}

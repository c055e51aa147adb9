/*
 * Shows payment identities in a dialog and reports the one tapped to the target fragment. The list
 * is passed through the fragment arguments, and onCreateView rebuilds it from there each time. It
 * then fills the list view and connects clicks to the target, which is expected to implement
 * AvailablePaymentMethodSelector.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.paymentinfo.PaymentMethodsListAdapter;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPaymentMethodDialog extends AbstractDialogFragment {

    /**
     * Rebuilt from the arguments in each onCreateView; click positions index into this same list,
     * which is also the one given to the adapter.
     */
    List<PaymentIdentity> paymentMethods;


    public static SelectPaymentMethodDialog newInstance(List<PaymentIdentity> paymentMethods) {
        final SelectPaymentMethodDialog frag = new SelectPaymentMethodDialog();
        frag.setStyle(STYLE_NO_TITLE, R.style.ThemeDialogFullCorners);

        Bundle args = new Bundle();
        // The cast requires the passed List to also be Serializable, such as an ArrayList; any
        // other implementation throws ClassCastException here.
        args.putSerializable("PAYMENT_IDENTITY_LIST", (Serializable) paymentMethods);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.dialog_select_payment_method, container, false);
        bindButtons(view);

        Serializable serializableList = getArguments().getSerializable("PAYMENT_IDENTITY_LIST");
        List<PaymentIdentity> list = new ArrayList<PaymentIdentity>();
        // A missing or non-list argument leaves the list empty, and elements of other types are
        // skipped, so [a, x, b] with x not a PaymentIdentity becomes [a, b].
        if (serializableList instanceof List) {
            for (int i  = 0; i < ((List<?>) serializableList).size(); i++) {
                Object object = ((List<?>) serializableList).get(i);
                if (object instanceof PaymentIdentity) list.add((PaymentIdentity) object);
            }
        }

        paymentMethods = list;

        ListView listView = (ListView) view.findViewById(R.id.payment_methods_list);
        listView.setAdapter(new PaymentMethodsListAdapter(getActivity(), R.layout.item_payment_method, paymentMethods, null));


        // If the target does not implement the selector, the cast fails, no click listener is set,
        // and taps on the list do nothing.
        try {
            // The target stays set, so a recreated view reads it again and its clicks still reach it.
            final AvailablePaymentMethodSelector targetFragment = (AvailablePaymentMethodSelector) getTargetFragment();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With a null target a tap only dismisses the dialog; any tap on an item
                    // closes it.
                    if (targetFragment != null) targetFragment.onPaymentMethodSelected(paymentMethods.get(position));
                    dismiss();
                }
            });
        } catch (ClassCastException ccex) {
        }

        return view;
    }
    /**
     * Implemented by the fragment set as this dialog's target; it receives the tapped identity
     * just before the dialog dismisses.
     */
    public static interface AvailablePaymentMethodSelector {
        public void onPaymentMethodSelected(PaymentIdentity paymentIdentity);
    }


}

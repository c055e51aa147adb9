/*
 * Shows the help tab. The superclass inflates fragment_help, the FAQ button opens the FAQ link
 * through IntentUtil, and the questionnaire text gets clickable links. Both views must exist in
 * that layout.
 */
package com.zenmevo.android.ui.about;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.IntentUtil;

public class HelpFragment extends TabableFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    protected int getTitleId() {
        return R.string.about_tab_help_title;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // findViewById returns null if bt_faq is missing from the layout, which would throw here.
        view.findViewById(R.id.bt_faq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from a string resource when the button is clicked.
                IntentUtil.openWebsite(getString(R.string.faq_link), getActivity());
            }
        });

        TextView helpText = (TextView) view.findViewById(R.id.tv_questionaire);
        // Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses in the text
        // into tappable links.
        Linkify.addLinks(helpText, Linkify.ALL);

        return view;
    }

}

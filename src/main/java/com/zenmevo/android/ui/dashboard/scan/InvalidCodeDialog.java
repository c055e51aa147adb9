/*
 * Shows a frameless dialog telling the user that a scanned code is invalid. newInstance puts the
 * code URI in the arguments, onCreateView appends it to the layout's description and turns web
 * addresses in that text into links, and the OK button dismisses the dialog.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;

import java.net.URI;

/**
 * InvalidCodeDialog is a dialogfragment shown when an invalid code is scanned
 */
public class InvalidCodeDialog extends AbstractDialogFragment {
    private View view;
    private TextView mTextView;

    /**
     * creates a new instance of <code>InvalidCodeDialog</code>
     */
    public static InvalidCodeDialog newInstance(URI codeURI) {
        InvalidCodeDialog fragment = new InvalidCodeDialog();
        fragment.setStyle(STYLE_NO_FRAME, R.style.PaijTheme);

        Bundle bundle = new Bundle();
        // URI is Serializable, so it travels in the arguments and is cast back in onCreateView.
        bundle.putSerializable("CODE_URI", codeURI);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_invalidcode, container);

        URI codeURI = (URI) getArguments().getSerializable("CODE_URI");

        // Without a URI the description keeps its layout text and gets no links.
        if (codeURI != null) {
            mTextView = (TextView) view.findViewById(R.id.krs_invalid_code_description);
            // The URI follows a space after the existing text; if it is an http or https address,
            // Linkify then makes it tappable.
            mTextView.setText(mTextView.getText() + " " + codeURI.toString());
            Linkify.addLinks(mTextView, Linkify.WEB_URLS);
        }

        View btn = view.findViewById(R.id.krs_invalid_code_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}

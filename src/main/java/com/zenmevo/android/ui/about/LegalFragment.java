/*
 * Shows the legal tab, where three text views each open a web page. A map from view id to string
 * resource id is filled when the view is created. Each view gets a click listener that looks up
 * its own id in that map and opens the matching URL.
 */
package com.zenmevo.android.ui.about;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.IntentUtil;

public class LegalFragment extends TabableFragment {

    /**
     * Keys are view ids and values are string resource ids. The map lives as long as the fragment,
     * so it outlives each created view.
     */
    private SparseIntArray linkTextIds = new SparseIntArray();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_support;
    }

    @Override
    protected int getTitleId() {
        return R.string.about_tab_title_support;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupLinks(view);

        return view;
    }

    private void setupLinks(final View view) {
        // If onCreateView runs again, append with an existing key replaces its value, so the map
        // stays at three entries.
        this.linkTextIds.append(R.id.tv_impressum, R.string.impressum_link);
        this.linkTextIds.append(R.id.tv_policy, R.string.policy_link);
        this.linkTextIds.append(R.id.tv_title, R.string.conditions_link);

        // SparseIntArray keeps its keys sorted, so this loop follows the numeric order of the view
        // ids, not the order of the append calls.
        for (int i = 0; i < this.linkTextIds.size(); i++) {
            // Copying the id into a final local gives each listener its own id to look up.
            final int viewId = this.linkTextIds.keyAt(i);

            view.findViewById(viewId).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openLink(viewId);
                }
            });
        }
    }

    /**
     * viewId is the map key; get returns 0 for an id that was never added.
     */
    private void openLink(int viewId) {
        IntentUtil.openWebsite(getString(this.linkTextIds.get(viewId)), getActivity());
    }
}

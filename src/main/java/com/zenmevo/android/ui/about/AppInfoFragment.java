/*
 * Shows the app info tab, whose single text view displays the app name and version text built from
 * a string format resource.
 */
package com.zenmevo.android.ui.about;

import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;

public class AppInfoFragment extends TabableFragment {

    TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    protected int getTitleId() {
        return R.string.about_tab_title;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // versionText must already be bound to tv_version, for example by
        // AppInfoFragment$$ViewInjector.inject; otherwise this throws.
        this.versionText.setText(buildVersionText());
    }

    private String buildVersionText() {
        // The format resource receives four arguments in order: app name, "2.0.6", 2497 and an
        // empty string, so its placeholders must match that order and type.
        return String.format(getResources().getString(R.string.version_name_format),
                getResources().getString(R.string.app_name), "2.0.6",
                2497, "");
    }
}

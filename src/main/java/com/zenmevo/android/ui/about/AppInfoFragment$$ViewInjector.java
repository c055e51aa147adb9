/*
 * Binds AppInfoFragment.versionText to the tv_version view found in source; findRequiredView fails
 * if that view is absent, and reset clears the field to null.
 */
package com.zenmevo.android.ui.about;

import android.widget.TextView;

import com.zenmevo.android.R;

import butterknife.ButterKnife.Finder;

public class AppInfoFragment$$ViewInjector {
  public static void inject(Finder finder, AppInfoFragment target, Object source) {
    target.versionText = (TextView) finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
  }

  public static void reset(AppInfoFragment target) {
    target.versionText = null;
  }
}

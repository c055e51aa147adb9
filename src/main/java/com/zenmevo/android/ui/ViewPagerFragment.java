/*
 * Page fragment that can stand in for another page. When it holds replaced content other than
 * itself, back restores that content in the pager instead of running the default back handling.
 */
package com.zenmevo.android.ui;

import com.zenmevo.core.util.PaijLog;

public abstract class ViewPagerFragment extends TabableFragment {
    private static final String TAG = ViewPagerFragment.class.getSimpleName();

    protected boolean consumesBack = true;
    /**
     * Content this page replaced, set through setReplacedContent; null means nothing to restore.
     */
    protected ViewPagerContent replacedContent;

    @Override
    protected boolean handleBackPressed() {
        boolean consumed;
        // Back is consumed only when the replaced content belongs to another fragment. The
        // activity must be a ViewPagerActivity; otherwise the restore is only logged, yet the
        // event still counts as consumed.
        if (replacedContent != null && !replacedContent.getFragment().equals(this)) {
            PaijLog.logError(TAG, "onBackPressed > replacedContent not null > calling restoreDefaultFragment (consuming back event)");
            try {
                ((ViewPagerActivity) getActivity()).showContent(replacedContent);
            } catch (ClassCastException cce) {
                PaijLog.logWarning(TAG, getActivity() + " must be a ViewPagerActivity");
            }
            consumed = true;
        } else {
            PaijLog.logError(TAG, "onBackPressed > replacedContent is null > NOT consuming back event");
            consumed = super.handleBackPressed();
        }
        return consumed;
    }

    public void setReplacedContent(ViewPagerContent mReplacedContent) {
        this.replacedContent = mReplacedContent;
    }
}

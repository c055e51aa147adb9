/*
 * Pairs a pager page fragment with the index it belongs at, as showContent uses it.
 */
package com.zenmevo.android.ui;

public interface ViewPagerContent {

    ViewPagerFragment getFragment();

    int getPosition();

}

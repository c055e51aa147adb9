/*
 * Sticky-tab screen variant whose scrolling content is a ListView owned by the current fragment,
 * which must implement StickyTabListViewFragment; scroll callbacks and scroll-to-top are both
 * delegated to that fragment's list.
 */
package com.zenmevo.android.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmevo.android.R;

public abstract class StickyTabWithListViewActivity extends StickyTabActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sticky_listview_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHeader(findViewById(R.id.headerLayout));
    }

    /**
     * Casts currentFragment, so a current fragment that does not implement
     * StickyTabListViewFragment throws ClassCastException here and in scrollToTop.
     */
    @Override
    protected void setScrollListener(ScrollViewListener listener) {
        ((StickyTabListViewFragment)currentFragment).setScrollListener(listener);
    }

    @Override
    protected void scrollToTop(final Animator.AnimatorListener listener) {
        ListView listView = (ListView)((StickyTabListViewFragment)currentFragment).getContentView();
        // With no list view there is nothing to scroll, so the listener is told at once that the
        // scroll ended; in both branches it receives null instead of an Animator.
        if (listView == null) {
            listener.onAnimationEnd(null);
        } else {
            listView.smoothScrollToPosition(0);
            // report the end of the scroll once the smooth scroll has had time to run
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd(null);
                }
            }, 200);
        }
    }

    /**
     * Contract the current fragment must meet: take the scroll listener and expose its ListView as
     * the content view.
     */
    public interface StickyTabListViewFragment {
        void setScrollListener(ScrollViewListener listener);
        View getContentView();
    }
}

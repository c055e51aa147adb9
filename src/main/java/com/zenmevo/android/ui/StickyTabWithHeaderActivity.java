/*
 * Provides the sticky-tab screen variant whose content sits in an ObservableScrollView under a
 * header layout. It supplies that layout, forwards scroll callbacks to the scroll view and
 * animates the view back to the top.
 */
package com.zenmevo.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;

import com.zenmevo.android.R;
import com.zenmevo.android.widgets.ObservableScrollView;

public abstract class StickyTabWithHeaderActivity extends StickyTabActivity {

    /**
     * Set in onCreate, so setScrollListener and scrollToTop only work once onCreate has run.
     */
    private ObservableScrollView scrollView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_stickytabwithheader_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = (ObservableScrollView)findViewById(R.id.observableScrollView);
        setupHeader(findViewById(R.id.headerLayout));
    }

    @Override
    protected void setScrollListener(ScrollViewListener listener) {
        scrollView.setCallbacks(listener);
    }

    @Override
    protected void scrollToTop(Animator.AnimatorListener listener) {
        // Animates the scrollY property from its current value to 0 over 200 ms, and the listener
        // hears when the animation ends.
        ObjectAnimator animY = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
        animY.setDuration(200);
        animY.addListener(listener);
        animY.start();
    }
}

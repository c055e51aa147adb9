/*
 * Scroll view that reports scroll changes, touch down and touch release or cancel to a
 * ScrollViewListener, while the base class still does the scrolling.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zenmevo.android.ui.StickyTabActivity.ScrollViewListener;

public class ObservableScrollView extends ScrollView {

    private ScrollViewListener callbacks;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            // Called after the base update, so the listener can read the new scroll position from
            // this view.
            callbacks.onScroll(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( callbacks != null ) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    callbacks.onTouchUp();
                    break;

            }
        }
        // The callbacks only observe: every event still reaches the base class, so scrolling
        // behaves as usual.
        return super.onTouchEvent(event);
    }

    public void setCallbacks(ScrollViewListener callbacks) {
        this.callbacks = callbacks;
    }

}

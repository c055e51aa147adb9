/*
 * Wraps the title page indicator so its touch handling can be switched off at runtime. While
 * disabled, touch events are reported as unhandled and never reach the parent's handling.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.R;
import com.viewpagerindicator.TitlePageIndicator;

public class DisableableTitlePageIndicator extends TitlePageIndicator {

    private boolean touchEnabled = true;

    public DisableableTitlePageIndicator(Context context) {
        this(context, null);
    }

    public DisableableTitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
    }

    public DisableableTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super means the indicator neither consumes the gesture
        // nor changes the page.
        return touchEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }


}

/*
 * Image view that always measures as a square, using the width computed by the base class as the
 * height too.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The base pass runs first so getMeasuredWidth reflects the width spec; the height it
        // computed is then replaced.
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}

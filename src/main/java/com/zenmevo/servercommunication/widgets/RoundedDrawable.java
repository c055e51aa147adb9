/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader whose matrix scales
 * and centres the image so that it covers the circle. onBoundsChange sets that matrix from the
 * bounds and the ring widths, and draw paints up to three concentric circles from the same radius.
 */
package com.zenmevo.servercommunication.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zenmevo.servercommunication.R;

/**
 * Draws a bitmap as a circle, centre-cropped into the bounds. Made with a context (create), the
 * circle gets the avatar's shadow ring and white border around it.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * Both stay 0 unless create sets them, which it does before any bounds exist, so the first
     * onBoundsChange already takes them into account.
     */
    private float borderWidth;
    private float shadowWidth;

    /**
     * A null bitmap draws nothing.
     */
    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Rounds the bitmap inside the avatar's border (R.dimen.avatar_border_width) and shadow
     * (R.dimen.avatar_shadow_width).
     */
    public static RoundedDrawable create(Context context, Bitmap bitmap) {
        Resources resources = context.getResources();
        RoundedDrawable drawable = new RoundedDrawable(bitmap);
        drawable.borderWidth = resources.getDimension(R.dimen.avatar_border_width);
        drawable.shadowWidth = resources.getDimension(R.dimen.avatar_shadow_width);
        drawable.borderPaint.setColor(resources.getColor(R.color.paij_white));
        drawable.shadowPaint.setColor(resources.getColor(R.color.paij_anthracite_20));
        return drawable;
    }

    private float getImageRadius(Rect bounds) {
        // The result is half the shorter side minus both rings, never below 0: bounds of 100x80
        // with a border of 2 and a shadow of 3 give 40 - 5 = 35.
        return Math.max(0f, Math.min(bounds.width(), bounds.height()) / 2f - borderWidth - shadowWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Returning early also keeps getShader() from being read when no shader was set, and
        // avoids dividing by a zero size.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Scale the bitmap to cover the circle and centre it on the bounds
        float diameter = 2f * getImageRadius(bounds);
        // The larger factor makes the shorter side fill the diameter: with a diameter of 70 and a
        // 200x100 bitmap, max(0.35, 0.7) = 0.7 gives 140x70, which is then moved by (-20, 5) to
        // centre it at (50, 40) in bounds at 0,0.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2f,
                bounds.exactCenterY() - bitmap.getHeight() * scale / 2f);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float radius = getImageRadius(bounds);

        // The outer circles are drawn first so that each smaller circle covers their middle,
        // leaving the shadow and the border visible only as rings.
        if (shadowWidth > 0) {
            canvas.drawCircle(centerX, centerY, radius + borderWidth + shadowWidth, shadowPaint);
        }
        if (borderWidth > 0) {
            canvas.drawCircle(centerX, centerY, radius + borderWidth, borderPaint);
        }
        if (bitmap != null) {
            canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when there is no bitmap.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the image's paint takes the alpha; the ring paints keep their own.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because everything outside the circles stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Volley listener that renders the outcome of one image request into an ImageView. onResponse
 * fades the bitmap in, wrapping it in a RoundedDrawable when circular is set; useContextRounding
 * decides whether that drawable comes from RoundedDrawable.create with the view's context or from
 * the plain constructor. onErrorResponse shows the error resource. A resource id of 0 turns the
 * matching placeholder or error image off.
 */
package com.zenmevo.servercommunication.imageloader;

import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

final class ImageViewResponseListener implements ImageLoader.ImageListener {

    final ImageView imageView;
    final int errorResId;
    final boolean circular;
    final boolean useContextRounding;
    final int placeholderResId;

    ImageViewResponseListener(ImageView imageView, int errorResId, boolean circular, boolean useContextRounding, int placeholderResId) {
        this.imageView = imageView;
        this.errorResId = errorResId;
        this.circular = circular;
        this.useContextRounding = useContextRounding;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // With errorResId 0 the view keeps whatever it already showed when the load fails.
        if (imageView != null && errorResId != 0) {
            imageView.setImageResource(errorResId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (imageView != null) {
            // Volley first calls onResponse immediately with a null bitmap when the image is not
            // cached, which is when the placeholder is shown; a second call later delivers the
            // bitmap.
            if (response.getBitmap() != null) {
                imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in));
                if (circular) {
                    RoundedDrawable imageDrawable = useContextRounding ?
                            RoundedDrawable.create(imageView.getContext(), response.getBitmap()) :
                            new RoundedDrawable(response.getBitmap());
                    imageView.setImageDrawable(imageDrawable);
                } else {
                    imageView.setImageBitmap(response.getBitmap());
                }
            } else if (placeholderResId != 0) {
                imageView.setImageResource(placeholderResId);
            }
        }
    }
}

package com.zenmevo.servercommunication.constants;

import com.zenmevo.servercommunication.R;

/**
 * Resource ids for the account type label and the default images the image loader shows. Each
 * image kind uses one drawable for both its placeholder and its error image.
 */
public class IOConfig {

    /**
     * String resource id, not the label text itself.
     */
    public static final int accountTypeLabel = R.string.ACCOUNT_TYPE;

    /**
     * User default image placeholder ( use when loading image )
     */
    public static final int defaultUserPlaceholderImage = R.drawable.ic_default_user;

    /**
     * User default image error ( use when image load fails )
     */
    public static final int defaultUserErrorImage = R.drawable.ic_default_user;

    /**
     * User default gray image
     */
    public static final int defaultUserGrayImage = R.drawable.ic_default_user_gray;

    /**
     * Merchant default image placeholder ( use when loading image )
     */
    public static final int defaultMerchantPlaceholderImage = R.drawable.ic_default_merchant;

    /**
     * Merchant default image error ( use when image load fails )
     */
    public static final int defaultMerchantErrorImage = R.drawable.ic_default_merchant;

    /**
     * Store default image
     */
    public static final int defaultStoreImage = R.drawable.ic_default_store;

    /**
     * Store default image placeholder
     */
    public static final int defaultStorePlaceholderImage = R.drawable.ic_default_store;
    /**
     * Store default image error
     */
    public static final int defaultStoreErrorImage = R.drawable.ic_default_store;

}

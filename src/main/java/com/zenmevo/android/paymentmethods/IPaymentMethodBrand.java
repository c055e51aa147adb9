package com.zenmevo.android.paymentmethods;

/**
 * Display data for one payment brand: its name and two icon resources.
 */
public interface IPaymentMethodBrand {
    /**
     * Resource id of the icon for the brand
     */
    int getIconResId();

    /**
     * Resource id of the large icon for the brand
     */
    int getIconLargeResId();

    /**
     * Name of the brand
     */
    String getName();
}

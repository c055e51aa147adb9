/*
 * Stores a brand's server name and two icon drawable resource ids for the IPaymentMethodBrand
 * getters. Subclasses pass fixed values to the constructor. The display-name resource id is
 * accepted but not kept.
 */
package com.zenmevo.android.paymentmethods;

/**
 * Display data of a brand: the name the server uses and the small and large icon drawables.
 */
public abstract class AbstractPaymentMethodBrand implements IPaymentMethodBrand {
    private final String name;
    private final int iconResId;
    private final int iconLargeResId;

    /**
     * @param name           brand name, as the server names it
     * @param nameResId      string resource id of the display name (not shown by the app)
     * @param iconResId      small icon drawable resource id
     * @param iconLargeResId large icon drawable resource id
     */
    public AbstractPaymentMethodBrand(String name, int nameResId, int iconResId, int iconLargeResId) {
        // nameResId is not stored, so none of the getters can return it.
        this.name = name;
        this.iconResId = iconResId;
        this.iconLargeResId = iconLargeResId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getIconLargeResId() {
        return iconLargeResId;
    }
}

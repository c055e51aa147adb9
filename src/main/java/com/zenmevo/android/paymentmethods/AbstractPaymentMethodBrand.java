package com.zenmevo.android.paymentmethods;

/**
 * Display data of a brand: the name the server uses, a string resource with the display name and
 * the small and large icon drawables.
 */
public abstract class AbstractPaymentMethodBrand implements IPaymentMethodBrand {
    private final String name;
    private final int nameResId;
    private final int iconResId;
    private final int iconLargeResId;

    /**
     * @param name           brand name, as the server names it
     * @param nameResId      string resource id of the display name
     * @param iconResId      small icon drawable resource id
     * @param iconLargeResId large icon drawable resource id
     */
    public AbstractPaymentMethodBrand(String name, int nameResId, int iconResId, int iconLargeResId) {
        this.name = name;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.iconLargeResId = iconLargeResId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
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

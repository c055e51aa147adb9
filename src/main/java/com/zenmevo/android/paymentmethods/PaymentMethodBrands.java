/*
 * Enumerates the supported card brands, each wrapping a CreditCardBrand built from a name, string
 * and icon resources, a PWCreditCardType and two numbers, together with the payment method it
 * belongs to, here always CREDITCARD. findBrandByName searches these wrapped brands to map a name
 * string back to its brand.
 */
package com.zenmevo.android.paymentmethods;

import com.mobile.connect.payment.credit.PWCreditCardType;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.payworks.creditcard.CreditCardBrand;

public enum PaymentMethodBrands {
    AMERICANEXPRESS(new CreditCardBrand("American Express", R.string.American_Express, R.drawable.amex_icon, R.drawable.amex_icon_big, PWCreditCardType.AMEX, 4, 15), PaymentMethods.CREDITCARD),
    MASTERCARD(new CreditCardBrand("MasterCard", R.string.Master_Card, R.drawable.master_icon, R.drawable.master_icon_big, PWCreditCardType.MASTERCARD, 3, 16), PaymentMethods.CREDITCARD),
    VISA(new CreditCardBrand("Visa", R.string.Visa, R.drawable.visa_icon, R.drawable.visa_icon_big, PWCreditCardType.VISA, 3, 16), PaymentMethods.CREDITCARD);

    private IPaymentMethodBrand brand;
    private PaymentMethods paymentMethod;
    private PaymentMethodBrands(IPaymentMethodBrand brand, PaymentMethods paymentMethod) {
        this.brand = brand;
        this.paymentMethod = paymentMethod;
    }

    public IPaymentMethodBrand getBrand() {
        return brand;
    }

    public PaymentMethods getPaymentMethod(){
        return paymentMethod;
    }

    /**
     * Compares each brand's getName() case-insensitively in declaration order and returns the
     * first match; no match or a null argument gives null.
     */
    public static IPaymentMethodBrand findBrandByName(String brand){
        for (PaymentMethodBrands value : PaymentMethodBrands.values()){
            if (value.getBrand().getName().equalsIgnoreCase(brand)){
                return value.getBrand();
            }
        }
        return null;
    }
}

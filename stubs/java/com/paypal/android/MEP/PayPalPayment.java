// Stand-in for the PayPal MPL library's PayPalPayment (not served): the payment handed to the
// checkout.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    BigDecimal subtotal;
    String currencyType;
    String recipient;
    String merchantName;
    String ipnUrl;
    String customID;
    String memo;

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}

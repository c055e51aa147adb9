/*
 * A read-only, Gson-mapped view of a credit card: a masked number, an expiry date as text and a
 * brand name. It has no setters, so the server's deserialised values are the only source.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents the card data of a credit card payment identity.
 * Only a masked number is known to the client.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class CreditCardInformationSet implements Serializable {

    /**
     * Fixed at 1 for Java serialisation.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "masked_number")
    private String mMaskedNumber;

    /**
     * Formatted as yyyy-MM-dd.
     */
    @SerializedName(value = "expiry_date")
    private String mExpiryDate;

    @SerializedName(value = "brand")
    private String mBrandName;

    public String getMaskedNumber() {
        return mMaskedNumber;
    }

    public String getExpiryDate() {
        // Returned as the raw yyyy-MM-dd text, without parsing, so callers must format it for
        // display themselves.
        return mExpiryDate;
    }

    public String getBrandName() {
        return mBrandName;
    }
}

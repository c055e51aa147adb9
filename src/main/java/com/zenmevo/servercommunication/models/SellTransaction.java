package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents a sell transaction.
 * The sell transaction contains an amount, a currency code, a description and optional tax information.
 *
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class SellTransaction {

    @SerializedName(value = "amount")
    private Double mAmount;

    @SerializedName(value = "description")
    private String mDescription;

    @SerializedName(value = "currency_code")
    private String mCurrencyCode;

    @SerializedName(value = "tax_amount")
    private Float mTaxAmount;

    @SerializedName(value = "tax_percent")
    private Float mTaxPercent;

    /**
     * Leaves both tax values null. Gson by default omits null fields, so tax_amount and
     * tax_percent are then absent from the JSON.
     */
    public SellTransaction(Double amount, String currencyCode, String description) {
        this(amount, currencyCode, description, null, null);
    }

    /**
     * There are no setters, so values fixed here cannot change later. Amount is a Double while the
     * tax values are Floats.
     */
    public SellTransaction(Double amount, String currencyCode, String description, Float taxAmount, Float taxPercent) {

        mAmount = amount;
        mCurrencyCode = currencyCode;
        mDescription = description;
        mTaxAmount = taxAmount;
        mTaxPercent = taxPercent;
    }

    public Double getAmount() {
        return mAmount;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public Float getTaxAmount() {
        return mTaxAmount;
    }

    public Float getTaxPercent() {
        return mTaxPercent;
    }
}

package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents a payment identity.
 * The payment identity contains information which are needed to identify the payment identity within the payment service provider.
 * <br/>
 * The payment identity itself can contain information about a credit card (CreditCardInformationSet) or a debit card
 * (DebitCardInformationSet).
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class PaymentIdentity implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "payment_service_provider")
    private String mPaymentProvider;

    @SerializedName(value = "identification_handle")
    private String mIdentificationHandle;

    /**
     * Credit card and debit card data are separate fields. The class itself does not force only
     * one of them to be set.
     */
    @SerializedName(value = "credit_card_data")
    private CreditCardInformationSet mCreditCardData;

    @SerializedName(value = "debit_card_data")
    private DebitCardInformationSet mDebitCardData;

    @SerializedName(value = "ip_address")
    private String mIpAddress;

    /**
     * Coordinates and accuracy are boxed Doubles so that a missing value stays null rather than
     * 0.0. Callers must check for null before unboxing.
     */
    @SerializedName(value = "lat")
    private Double mLatitude;

    @SerializedName(value = "lng")
    private Double mLongitude;

    @SerializedName(value = "horizontal_accuracy")
    private Double mHorizontalAccuracy;

    @SerializedName(value = "brand")
    private String mBrandName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Returns the payment_service_provider value, despite the getter's name.
     */
    public String getPaymentType() {
        return mPaymentProvider;
    }

    public void setPaymentProvider(String paymentProvider) {
        mPaymentProvider = paymentProvider;
    }

    public String getIdentificationHandle() {
        return mIdentificationHandle;
    }

    public void setIdentificationHandle(String identificationHandle) {
        mIdentificationHandle = identificationHandle;
    }

    public CreditCardInformationSet getCreditCardInformation() {
        return mCreditCardData;
    }

    public void setCreditCardInformation(CreditCardInformationSet creditCardInformation) {
        mCreditCardData = creditCardInformation;
    }

    public DebitCardInformationSet getDebitCardInformationSet() {
        return mDebitCardData;
    }

    public void setDebitCardInformationSet(DebitCardInformationSet informationSet) {
        mDebitCardData = informationSet;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public Double getHorizontalAccuracy() {
        return mHorizontalAccuracy;
    }

    public void setHorizontalAccuracy(Double horizontalAccuracy) {
        mHorizontalAccuracy = horizontalAccuracy;
    }

    public String getBrand() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
    }
}

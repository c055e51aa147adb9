/*
 * Holds one payment transaction as Gson maps it from JSON keys, including its amounts, tax and tip
 * figures, the parties involved, and the payment identities the receiver accepts. The lookup
 * methods search only mAvailableReceiverPaymentIdentities and return its first match in list
 * order. matchReceiverPaymentIdentity tries brand first and then payment type, and
 * filterForReceiverPaymentIdentities applies that match to each entry of a caller's list.
 * isUserPayer compares the given user with mPayer, and getAmountAndTipLogical uses it to sign the
 * total. Equality and hashing rest on mGuid alone when it is set.
 */
package com.zenmevo.servercommunication.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class implements Serializable, Java serialization only succeeds if Merchant, Store,
 * PaymentIdentity, Address and UserSlim are serializable as well.
 */
public class Transaction implements Serializable
{

    private static final long serialVersionUID = 1L;
    @SerializedName(value="unique_receipt_number")
    private String mUniqueReceiptNumber;
    @SerializedName(value = "guid")
    private String mGuid;
    /**
     * May be missing from the JSON, in which case getBookingDate fills it from mCreatedAt.
     */
    @SerializedName(value = "booking_date")
    private String mBookingDate;
    @SerializedName(value = "created_at")
    private String mCreatedAt;
    @SerializedName(value = "amount")
    private double mAmount;
    @SerializedName(value = "currency_code")
    private String mCurrencyCode;
    @SerializedName(value = "description")
    private String mDescription;
    @SerializedName(value = "merchant_slug")
    private String mMerchantSlug;
    @SerializedName(value = "merchant")
    private Merchant mMerchant;
    @SerializedName(value = "store")
    private Store mStore;
    @SerializedName(value = "tax_amount")
    private double mTaxAmount;
    @SerializedName(value = "tax_percent")
    private double mTaxPercent;
    @SerializedName(value = "tax_name")
    private String mTaxName;
    @SerializedName(value = "tax_net")
    private boolean mTaxNet;
    @SerializedName(value = "tip_amount")
    private double mTipAmount;
    @SerializedName(value = "tip_percent")
    private double mTipPercent;
    /**
     * The one identity chosen for this transaction, kept apart from the list below, which none of
     * the lookup methods read.
     */
    @SerializedName(value = "receiver_payment_identity")
    private PaymentIdentity mReceiverPaymentIdentity;
    /**
     * The identities the receiver offers, which every lookup method searches in order; a null list
     * makes each lookup return null, false or an empty list.
     */
    @SerializedName(value = "receiver_payment_identities")
    private List<PaymentIdentity> mAvailableReceiverPaymentIdentities;
    @SerializedName(value = "merchant_name")
    private String mMerchantName;
    @SerializedName(value = "store_name")
    private String mStoreName;
    @SerializedName(value = "address")
    private Address mAddress;
    /**
     * isUserPayer reads this object, not mPayerGuid, so setting only mPayerGuid does not change
     * who counts as payer.
     */
    @SerializedName(value="payer")
    private UserSlim mPayer;
    @SerializedName(value="payer_guid")
    private String mPayerGuid;
    @SerializedName(value="receiver")
    private UserSlim mReceiver;
    

    
    public String getUniqueReceiptNumber() {
        return mUniqueReceiptNumber;
    }

    public String getPayerGuid( ) {
        return mPayerGuid;
    }
    
    public void setPayerGuid( String payerGuid ) {
        mPayerGuid = payerGuid;
    }
    
    public String getCreatedAt()
    {
        return mCreatedAt;
    }
    
    /**
     * Lazily copies mCreatedAt into mBookingDate on the first call that finds it null, so after
     * that call setBookingDate is the only way to change the value.
     */
    public String getBookingDate()
    {
        if (mBookingDate==null) {
            mBookingDate = getCreatedAt();
        }
        return mBookingDate;
    }

    public void setBookingDate(String pBookingDate)
    {
        mBookingDate = pBookingDate;
    }

    public Merchant getMerchant()
    {
        return mMerchant;
    }

    public void setMerchant(Merchant pMerchant)
    {
        mMerchant = pMerchant;
    }

    public Store getStore()
    {
        return mStore;
    }

    public void setStore(Store pStore)
    {
        mStore = pStore;
    }

    public String getGuid()
    {
        return mGuid;
    }

    public void setGuid(String pGuid)
    {
        mGuid = pGuid;
    }

    public double getAmount()
    {
        return mAmount;
    }
    /**
     * 
     * @return sum of amount and tip
     */
    public double getAmountAndTip() {
        return mAmount+mTipAmount;
    }

    /**
     * The float argument is widened to double when it is stored.
     */
    public void setAmount(float pAmount)
    {
        mAmount = pAmount;
    }

    public String getCurrencyCode()
    {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String pCurrencyCode)
    {
        mCurrencyCode = pCurrencyCode;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public String getMerchantSlug()
    {
        return mMerchantSlug;
    }

    public void setMerchantSlug(String pMerchantSlug)
    {
        mMerchantSlug = pMerchantSlug;
    }

    public double getTaxAmount()
    {
        return mTaxAmount;
    }

    public void setTaxAmount(double pTaxAmount)
    {
        mTaxAmount = pTaxAmount;
    }

    public double getTaxPercent()
    {
        return mTaxPercent;
    }

    public void setTaxPercent(double pTaxPercent)
    {
        mTaxPercent = pTaxPercent;
    }

    public String getTaxName()
    {
        return mTaxName;
    }

    public void setTaxName(String pTaxName)
    {
        mTaxName = pTaxName;
    }

    public boolean isTaxNet()
    {
        return mTaxNet;
    }

    public void setTaxNet(boolean pTaxNet)
    {
        mTaxNet = pTaxNet;
    }

    public double getTipAmount()
    {
        return mTipAmount;
    }

    public void setTipAmount(double pTipAmount)
    {
        mTipAmount = pTipAmount;
    }

    public double getTipPercent()
    {
        return mTipPercent;
    }

    public void setTipPercent(float pTipPercentage)
    {
        mTipPercent = pTipPercentage;
    }

    public PaymentIdentity getReceiverPaymentIdentity()
    {
        return mReceiverPaymentIdentity;
    }

    public void setReceiverPaymentIdentity(
        PaymentIdentity pReceiverPaymentIdentity)
    {
        mReceiverPaymentIdentity = pReceiverPaymentIdentity;
    }

    public List<PaymentIdentity> getAvailableReceiverPaymentIdentities()
    {
        return mAvailableReceiverPaymentIdentities;
    }

    public void setAvailableReceiverPaymentIdentities(
        List<PaymentIdentity> pReceiverPaymentIdentities)
    {
        mAvailableReceiverPaymentIdentities = pReceiverPaymentIdentities;
    }
    
    /**
     * Returns true only when the first identity whose payment type equals pPaymentMethod has a
     * non-empty handle. For example, with the list [card without handle, card with handle], a
     * query for "card" returns false because the second entry is never reached.
     */
    public boolean isPaymentMethodAvailable( String pPaymentMethod ) {
        if ( pPaymentMethod==null || mAvailableReceiverPaymentIdentities==null ) {
            return false;
        }
        for ( PaymentIdentity paymentIdentity : mAvailableReceiverPaymentIdentities ) {
            if ( pPaymentMethod.equals( paymentIdentity.getPaymentType() ) ) {
                // only the first identity of this type decides, and it needs a handle
                if ( TextUtils.isEmpty(paymentIdentity.getIdentificationHandle()) ) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Brand wins over type, so an identity whose brand matches is returned even when a different
     * entry matches the payment type. A null brand makes the brand search return null, which
     * leaves the decision to the payment type.
     */
    public PaymentIdentity matchReceiverPaymentIdentity( PaymentIdentity pPaymentIdentity ) {
        if ( pPaymentIdentity==null ) {
            return null;
        }
        PaymentIdentity result = getPaymentIdentityByBrand( pPaymentIdentity.getBrand() );
        if ( result == null ) {
            result = getPaymentIdentityByPaymentMethod( pPaymentIdentity.getPaymentType() );
        }
        return result;
    }

    /**
     * The match is exact and case-sensitive, and when several entries share a type the earliest
     * one is returned.
     */
    public PaymentIdentity getPaymentIdentityByPaymentMethod( String pPaymentMethod ) {
        if ( pPaymentMethod==null ) {
            return null;
        }
        if ( mAvailableReceiverPaymentIdentities !=null ) {
            for ( PaymentIdentity availablePaymentMethod : mAvailableReceiverPaymentIdentities ) {
                if ( pPaymentMethod.equals( availablePaymentMethod.getPaymentType() ) ) {
                    return availablePaymentMethod;
                }
            }
        }
        return null;
    }
    
    /**
     * Unlike the brand and type lookups, this one compares ids ignoring case, so "AB1" finds
     * "ab1". It also skips entries with an empty or null id, and an empty query returns null.
     */
    public PaymentIdentity getPaymentIdentityById( String pId ) {
        if ( TextUtils.isEmpty(pId) ) {
            return null;
        }
        if ( mAvailableReceiverPaymentIdentities !=null ) {
            for ( PaymentIdentity availablePaymentMethod : mAvailableReceiverPaymentIdentities ) {
                String id = availablePaymentMethod.getId();
                if ( !TextUtils.isEmpty(id) && pId.equalsIgnoreCase(id)) {
                    return availablePaymentMethod;
                }
            }
        }
        return null;
    }
    
    /**
     * The brand is compared with equals, which is case-sensitive, and the first entry in list
     * order wins.
     */
    public PaymentIdentity getPaymentIdentityByBrand( String pBrand ) {
        if ( pBrand==null ) {
            return null;
        }
        if ( mAvailableReceiverPaymentIdentities !=null ) {
            for ( PaymentIdentity availablePaymentMethod : mAvailableReceiverPaymentIdentities ) {
                if ( pBrand.equals( availablePaymentMethod.getBrand() ) ) {
                    return availablePaymentMethod;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the caller's own entries, not the receiver's matching identities, and preserves their
     * order. Each entry passes if matchReceiverPaymentIdentity finds any match by brand or by
     * type. A new list is always returned, and it is empty when either list is null.
     */
    public ArrayList<PaymentIdentity> filterForReceiverPaymentIdentities( List<PaymentIdentity> pList ) {
        ArrayList<PaymentIdentity> result = new ArrayList<>();
        if ( pList ==null || mAvailableReceiverPaymentIdentities==null ) {
            return result;
        }
        for ( PaymentIdentity userPaymentMethod: pList ) {
            PaymentIdentity match = matchReceiverPaymentIdentity( userPaymentMethod );
            if ( match!=null ) {
                result.add( userPaymentMethod );
            }
        }
        return result;
    }

    public String getMerchantName()
    {
        return mMerchantName;
    }

    public void setMerchantName(String pMerchantName)
    {
        mMerchantName = pMerchantName;
    }

    public String getStoreName()
    {
        return mStoreName;
    }

    public void setStoreName(String pStoreName)
    {
        mStoreName = pStoreName;
    }

    public Address getAddress()
    {
        return mAddress;
    }

    public void setAddress(Address pAddress)
    {
        mAddress = pAddress;
    }
    
    public UserSlim getPayer( ) {
        return mPayer;
    }
    
    public UserSlim getReceiver( ) {
        return mReceiver;
    }

    
    @Override
    public String toString()
    {
        return "Transaction [mGuid=" + mGuid + ", mAmount=" + mAmount
            + ", mCurrencyCode=" + mCurrencyCode + ", mDescription=" + mDescription
            + ", mMerchantSlug=" + mMerchantSlug + ", mTaxAmount=" + mTaxAmount
            + ", mTaxPercent=" + mTaxPercent + ", mTaxName=" + mTaxName + ", mTaxNet="
            + mTaxNet + ", mTipAmount=" + mTipAmount + ", mTipPercent="
            + mTipPercent + ", mReceiverPaymentIdentity="
            + mReceiverPaymentIdentity + ", mAvailableReceiverPaymentIdentities="
            + mAvailableReceiverPaymentIdentities + ", mMerchantName="
            + mMerchantName + ", mStoreName=" + mStoreName + ", mAddress="
            + mAddress + ", mStore=" + mStore +", mPayerGuid="+mPayerGuid+"]";
    }

    /**
     * Two transactions are equal only when both have the same non-null guid. Two distinct
     * instances whose guids are both null are therefore never equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o != null)
        {
            if (o == this)
            { // same object
                result = true;
            }
            else if (o instanceof Transaction)
            {
                Transaction t = (Transaction) o;
                result = this.mGuid != null && this.mGuid.equals( t.getGuid() );
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Falls back to identity hashing when mGuid is null, which stays consistent with equals
        // treating guid-less instances as distinct.
        return mGuid != null ? mGuid.hashCode() : super.hashCode();
    }

    /**
     * Returns true when the payer guid equals the user's guid, and false for a null user or a
     * payer without a guid.
     */
    public boolean isUserPayer( User user ) {
        // without a known payer the user counts as payer
        if ( this.mPayer == null ) {
            return true;
        }
        // A user whose own guid is null throws a NullPointerException in the comparison, which is
        // caught and reported as not the payer.
        try {
            if ( this.mPayer.getGuid() != null &&
                 user != null &&
                 user.getGuid().equals( this.mPayer.getGuid() ) )
            {
                return true;
            }
        } catch ( NullPointerException e ) {
            return false;
        }
        return false;
    }
    
    /**
     * Signs the total from the user's point of view. With amount 10 and tip 2, the result is -12
     * when isUserPayer is true and 12 otherwise, so a transaction without a payer always gives a
     * negative total.
     */
    public double getAmountAndTipLogical( User user ) {
        return isUserPayer( user ) ? (-(this.mAmount+this.mTipAmount)) : (this.mAmount+this.mTipAmount);
    }

}

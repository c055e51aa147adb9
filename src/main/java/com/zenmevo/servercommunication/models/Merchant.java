/*
 * Holds a merchant record that Gson maps to and from JSON under the keys in its SerializedName
 * annotations, and that Java serialization can also write out. Plain getters and setters expose
 * the fields. The stored currency code can also be read and written as a java.util.Currency, which
 * converts in both directions. equals and hashCode work by value over every field, including the
 * nested person, logo, store list and tax list, so the equals of those types decides part of the
 * result.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a merchant.
 * A merchant has a reference to one person.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Merchant implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes streams written with the old
     * value fail to deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Nested person object; Merchant.equals and hashCode delegate to Person's own equals and
     * hashCode for this field.
     */
    @SerializedName(value = "person")
    private Person mPerson;

    @SerializedName(value = "stores")
    private List<Store> mStores;

    /**
     * Has a getter but no setter, so within this class only reflective population such as Gson or
     * Java deserialization fills it.
     */
    @SerializedName(value = "logo")
    private Photo mLogo;

    @SerializedName(value = "slug")
    private String mSlug;

    @SerializedName(value = "company_name")
    private String mCompanyName;

    @SerializedName(value = "description")
    private String mDescription;

    @SerializedName(value = "email")
    private String mEmail;

    @SerializedName(value = "url")
    private String mUrl;

    /**
     * Kept as the raw string from JSON; nothing checks it on assignment, so an unknown code is
     * stored as given and only handled when getDefaultCurrency reads it.
     */
    @SerializedName(value = "default_currency_code")
    private String mDefaultCurrencyCode;

    @SerializedName(value = "taxes")
    private List<Tax> mTaxes;

    /**
     * Primitive, so it starts as false and stays false when the tax_enabled key is absent from the
     * JSON.
     */
    @SerializedName(value = "tax_enabled")
    private boolean mIsTaxEnabled;

    public Person getPerson() {

        return mPerson;
    }

    public void setPerson(Person person) {
        mPerson = person;
    }

    public void setStores(List<Store> stores) {
        mStores = stores;
    }

    public List<Store> getStores() {
        return mStores;
    }

    public Photo getLogo() {
        return mLogo;
    }

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String slug) {
        mSlug = slug;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDefaultCurrencyCode() {
        return mDefaultCurrencyCode;
    }

    public void setDefaultCurrencyCode(String defaultCurrencyCode) {
        mDefaultCurrencyCode = defaultCurrencyCode;
    }

    public List<Tax> getTaxes() {
        return mTaxes;
    }

    public void setTaxes(List<Tax> taxes) {
        mTaxes = taxes;
    }

    public boolean isTaxEnabled() {
        return mIsTaxEnabled;
    }

    public void setTaxEnabled(boolean isTaxEnabled) {
        mIsTaxEnabled = isTaxEnabled;
    }

    /**
     * Stores only the ISO code of the argument. A null argument throws NullPointerException before
     * the field changes.
     */
    public void setDefaultCurrency(Currency defaultCurrency) {
        mDefaultCurrencyCode = defaultCurrency.getCurrencyCode();
    }

    /**
     * Currency.getInstance throws NullPointerException for a null code and
     * IllegalArgumentException for a code that is not a known ISO 4217 code; both go to the
     * fallback. For example, "USD" returns the US dollar, while null or "XYZ" returns the currency
     * of Locale.GERMANY. The stored code is not replaced by the fallback, so
     * getDefaultCurrencyCode still returns null or "XYZ".
     */
    public Currency getDefaultCurrency() {
        Currency defaultCurrency = null;
        try {
            defaultCurrency = Currency.getInstance(mDefaultCurrencyCode);
        }
        catch (NullPointerException | IllegalArgumentException exception) {
            // Missing or unknown currency code falls back to the German currency
            defaultCurrency = Currency.getInstance(Locale.GERMANY);
        }

        return defaultCurrency;
    }

    /**
     * Uses instanceof rather than a class comparison, so an instance of a subclass can compare
     * equal to a Merchant. Fields are checked one at a time and the first difference returns
     * false. A null field matches only a null field.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Merchant)) {
            return false;
        }
        Merchant merchant = (Merchant) other;
        if (mCompanyName == null) {
            if (merchant.mCompanyName != null) {
                return false;
            }
        }
        else if (!mCompanyName.equals(merchant.mCompanyName)) {
            return false;
        }
        if (mDefaultCurrencyCode == null) {
            if (merchant.mDefaultCurrencyCode != null) {
                return false;
            }
        }
        else if (!mDefaultCurrencyCode.equals(merchant.mDefaultCurrencyCode)) {
            return false;
        }
        if (mDescription == null) {
            if (merchant.mDescription != null) {
                return false;
            }
        }
        else if (!mDescription.equals(merchant.mDescription)) {
            return false;
        }
        if (mEmail == null) {
            if (merchant.mEmail != null) {
                return false;
            }
        }
        else if (!mEmail.equals(merchant.mEmail)) {
            return false;
        }
        // A primitive boolean, so it is compared directly with no null case.
        if (mIsTaxEnabled != merchant.mIsTaxEnabled) {
            return false;
        }
        if (mLogo == null) {
            if (merchant.mLogo != null) {
                return false;
            }
        }
        else if (!mLogo.equals(merchant.mLogo)) {
            return false;
        }
        if (mPerson == null) {
            if (merchant.mPerson != null) {
                return false;
            }
        }
        else if (!mPerson.equals(merchant.mPerson)) {
            return false;
        }
        if (mSlug == null) {
            if (merchant.mSlug != null) {
                return false;
            }
        }
        else if (!mSlug.equals(merchant.mSlug)) {
            return false;
        }
        // List.equals compares elements pairwise in order, so the same stores in a different order
        // make two merchants unequal.
        if (mStores == null) {
            if (merchant.mStores != null) {
                return false;
            }
        }
        else if (!mStores.equals(merchant.mStores)) {
            return false;
        }
        if (mTaxes == null) {
            if (merchant.mTaxes != null) {
                return false;
            }
        }
        else if (!mTaxes.equals(merchant.mTaxes)) {
            return false;
        }
        if (mUrl == null) {
            if (merchant.mUrl != null) {
                return false;
            }
        }
        else if (!mUrl.equals(merchant.mUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same eleven fields that equals compares, so merchants that are equal get the
     * same hash. Each step multiplies the running value by 31 and adds the field's hash; a null
     * field adds 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCompanyName == null) ? 0 : mCompanyName.hashCode());
        result = prime * result + ((mDefaultCurrencyCode == null) ? 0 : mDefaultCurrencyCode.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (mIsTaxEnabled ? 1231 : 1237);
        result = prime * result + ((mLogo == null) ? 0 : mLogo.hashCode());
        result = prime * result + ((mPerson == null) ? 0 : mPerson.hashCode());
        result = prime * result + ((mSlug == null) ? 0 : mSlug.hashCode());
        result = prime * result + ((mStores == null) ? 0 : mStores.hashCode());
        result = prime * result + ((mTaxes == null) ? 0 : mTaxes.hashCode());
        result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
        return result;
    }
}

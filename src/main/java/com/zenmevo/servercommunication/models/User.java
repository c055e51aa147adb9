/*
 * Holds a user account as Gson maps it from JSON, with identity, person, merchant, login data and
 * authorizations. The currency is stored as an ISO 4217 code and turned into a Currency on read,
 * with a fixed fallback. Equality and hashing compare the same six fields.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class User implements Serializable
{

	private static final long serialVersionUID = 1L;
	@SerializedName(value = "guid")
	private String mGuid;
	@SerializedName(value = "person")
	private Person mPerson;
	@SerializedName(value = "default_currency_code")
	private String mDefaultCurrencyCode;
	@SerializedName(value = "merchant")
	private Merchant mMerchant;
	@SerializedName(value = "email")
	private String mEmail;
	@SerializedName(value = "api_key")
	private String mApiKey;
	@SerializedName(value = "authorizations")
	private List<Authorization> mAuthorizations;
	/**
	 * Serialized with the other fields, but left out of equals, hashCode and toString.
	 */
	@SerializedName(value = "password")
	private String mPassword;

	public String getGuid()
	{
		return mGuid;
	}

	public void setGuid(String pGuid)
	{
		mGuid = pGuid;
	}

	public Person getPerson()
	{
		return mPerson;
	}

	public void setPerson(Person pPerson)
	{
		mPerson = pPerson;
	}

	public String getDefaultCurrencyCode()
    {
        return mDefaultCurrencyCode;
    }

	/**
	 * Stores only the currency code, so a null argument throws NullPointerException and leaves the
	 * field unchanged.
	 */
	public void setDefaultCurrency(Currency pDefaultCurrencyCode)
	{
		this.mDefaultCurrencyCode = pDefaultCurrencyCode.getCurrencyCode();
	}
	
	/**
	 * A missing or unknown code falls back to the currency of Locale.GERMANY instead of throwing,
	 * so callers never receive null from this method.
	 */
	public Currency getDefaultCurrency() {
		try {
			return Currency.getInstance( this.mDefaultCurrencyCode );
		} catch ( NullPointerException | IllegalArgumentException e ) {
			return Currency.getInstance( Locale.GERMANY );
		}
	}

	public Merchant getMerchant()
	{
		return mMerchant;
	}

	public void setMerchant(Merchant pMerchant)
	{
		this.mMerchant = pMerchant;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String pEmail)
	{
		mEmail = pEmail;
	}

	public String getApiKey()
	{
		return mApiKey;
	}

	public void setApiKey(String pApiKey)
	{
		mApiKey = pApiKey;
	}

	public List<Authorization> getAuthorizations()
	{
		return mAuthorizations;
	}

	public void setAuthorization(List<Authorization> pAuthorizationList)
	{
		mAuthorizations = pAuthorizationList;
	}

	/**
	 * Uses the same six fields as equals, so equal users hash alike; mDefaultCurrencyCode and
	 * mPassword affect neither method.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mApiKey == null) ? 0 : mApiKey.hashCode());
		result = prime * result + ((mAuthorizations == null) ? 0 : mAuthorizations.hashCode());
		result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
		result = prime * result + ((mGuid == null) ? 0 : mGuid.hashCode());
		result = prime * result + ((mMerchant == null) ? 0 : mMerchant.hashCode());
		result = prime * result + ((mPerson == null) ? 0 : mPerson.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance is never equal to a plain User even when
		// every field matches.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (mApiKey == null)
		{
			if (other.mApiKey != null)
				return false;
		}
		else if (!mApiKey.equals(other.mApiKey))
			return false;
		if (mAuthorizations == null)
		{
			if (other.mAuthorizations != null)
				return false;
		}
		else if (!mAuthorizations.equals(other.mAuthorizations))
			return false;
		if (mEmail == null)
		{
			if (other.mEmail != null)
				return false;
		}
		else if (!mEmail.equals(other.mEmail))
			return false;
		if (mGuid == null)
		{
			if (other.mGuid != null)
				return false;
		}
		else if (!mGuid.equals(other.mGuid))
			return false;
		if (mMerchant == null)
		{
			if (other.mMerchant != null)
				return false;
		}
		else if (!mMerchant.equals(other.mMerchant))
			return false;
		if (mPerson == null)
		{
			if (other.mPerson != null)
				return false;
		}
		else if (!mPerson.equals(other.mPerson))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "User [mGuid=" + mGuid + ", mEmail=" + mEmail + ", mApiKey=" + mApiKey + ", mPerson=" + mPerson
            + ", mMerchant=" + mMerchant + ", mAuthorizations=" + mAuthorizations + "]";
	}

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword( String pPassword )
    {
        mPassword = pPassword;
    }

}

/*
 * A Gson-mapped store with editable profile fields, nested address and photos, a boxed public flag
 * and the user's open transaction. Its equality covers the store's own data only. Two loads of the
 * same store therefore match even when the user's open transaction has changed.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a store of a merchant.
 * The slug names the store in the merchant paths, the id in the check-in paths.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Store implements Serializable {

    /**
     * Fixed at 1 for Java serialisation; Address, Transaction and the photos are serialised along
     * with the store.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "slug")
    private String mSlug;

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "description")
    private String mDescription;

    @SerializedName(value = "address")
    private Address mAddress;

    @SerializedName(value = "tel")
    private String mTel;

    @SerializedName(value = "facebook_url")
    private String mFacebookURL;

    @SerializedName(value = "twitter_url")
    private String mTwitterURL;

    @SerializedName(value = "google_url")
    private String mGoogleURL;

    /**
     * Taken from the "photos" array. Null when the server leaves it out.
     */
    @SerializedName(value = "photos")
    private List<Photo> mPhotos;

    /**
     * Boxed, so that a store built on the device is sent without it unless it is set.
     */
    @SerializedName(value = "public")
    private Boolean mPublic;

    /**
     * The open transaction of the current user at this store, if the server has one.
     */
    @SerializedName(value = "last_open_transaction")
    private Transaction mLastOpenTransaction;

    /**
     * Used in the check-in paths, while the slug below is used in the merchant paths.
     */
    public String getId() {
        return mId;
    }

    public String getSlug() {
        return mSlug;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Address getAddress() {
        return mAddress;
    }

    /**
     * Keeps the given object itself, so later changes to that Address show up in this store and in
     * its equality.
     */
    public void setAddress(Address address) {
        mAddress = address;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public String getFacebookURL() {
        return mFacebookURL;
    }

    public void setFacebookURL(String facebookURL) {
        mFacebookURL = facebookURL;
    }

    public String getTwitterURL() {
        return mTwitterURL;
    }

    public void setTwitterURL(String twitterURL) {
        mTwitterURL = twitterURL;
    }

    public String getGoogleURL() {
        return mGoogleURL;
    }

    public void setGoogleURL(String googleURL) {
        mGoogleURL = googleURL;
    }

    public List<Photo> getPhotos() {
        // Returns the list held by the store, so changes made through it change this store and its
        // equality.
        return mPhotos;
    }

    /**
     * Takes a primitive, so once called the flag is never null again and is always sent.
     */
    public void setPublic(boolean isPublic) {
        mPublic = isPublic;
    }

    public Transaction getLastOpenTransaction() {
        return mLastOpenTransaction;
    }

    /**
     * Leaves out the last open transaction, exactly as equals does.
     */
    @Override
    public int hashCode() {
        // mAddress and mPhotos hash through their own hashCode methods, so changes inside them
        // change the store's hash.
        return Objects.hash(mId, mSlug, mName, mDescription, mAddress, mTel, mFacebookURL, mTwitterURL, mGoogleURL,
                mPhotos, mPublic);
    }

    /**
     * Compares the store's own data; the last open transaction is a state of the user, not of the
     * store.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Store other = (Store) obj;
        // Address equality compares coordinates in boxed form, so a store whose address lacks
        // coordinates does not equal one whose address has 0.0.
        return Objects.equals(mId, other.mId) && Objects.equals(mSlug, other.mSlug) && Objects.equals(mName, other.mName)
                && Objects.equals(mDescription, other.mDescription) && Objects.equals(mAddress, other.mAddress)
                && Objects.equals(mTel, other.mTel) && Objects.equals(mFacebookURL, other.mFacebookURL)
                && Objects.equals(mTwitterURL, other.mTwitterURL) && Objects.equals(mGoogleURL, other.mGoogleURL)
                && Objects.equals(mPhotos, other.mPhotos) && Objects.equals(mPublic, other.mPublic);
    }
}

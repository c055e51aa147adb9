/*
 * A share post record with an id, text, photo, creation timestamp string and a list of the
 * providers it went to, mapped by Gson and Java-serializable. equals and hashCode cover all five
 * fields. The provider list is compared element by element through ShareProvider.equals, which
 * makes provider contents part of a share's identity.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a share.
 * The share itself can contain an id, a text, a photo, a timestamp and a list of all providers.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Share implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it breaks reading instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive int, so a missing id key leaves 0.
     */
    @SerializedName(value = "id")
    private int mId;

    @SerializedName(value = "text")
    private String mText;

    @SerializedName(value = "photo")
    private Photo mPhoto;

    /**
     * Kept as the unparsed created_at string, so equality compares text. Two timestamps for the
     * same instant written in different formats count as different.
     */
    @SerializedName(value = "created_at")
    private String mTimestamp;

    @SerializedName(value = "share_providers")
    private List<ShareProvider> mShareProviders;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public List<ShareProvider> getShareProviders() {
        return mShareProviders;
    }

    public void setShareProviders(List<ShareProvider> shareProviders) {
        mShareProviders = shareProviders;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * The int id is added directly without a hash call. Null object fields add 0, and the field
     * order matches equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        result = prime * result + ((mPhoto == null) ? 0 : mPhoto.hashCode());
        result = prime * result + ((mShareProviders == null) ? 0 : mShareProviders.hashCode());
        result = prime * result + ((mText == null) ? 0 : mText.hashCode());
        result = prime * result + ((mTimestamp == null) ? 0 : mTimestamp.hashCode());
        return result;
    }

    /**
     * Uses getClass, so an instance of a subclass is never equal to a plain Share.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Share other = (Share) obj;
        if (mId != other.mId) {
            return false;
        }
        if (mPhoto == null) {
            if (other.mPhoto != null) {
                return false;
            }
        }
        else if (!mPhoto.equals(other.mPhoto)) {
            return false;
        }
        // List equality is ordered and uses ShareProvider.equals per element, so the same
        // providers in another order make two shares unequal.
        if (mShareProviders == null) {
            if (other.mShareProviders != null) {
                return false;
            }
        }
        else if (!mShareProviders.equals(other.mShareProviders)) {
            return false;
        }
        if (mText == null) {
            if (other.mText != null) {
                return false;
            }
        }
        else if (!mText.equals(other.mText)) {
            return false;
        }
        if (mTimestamp == null) {
            if (other.mTimestamp != null) {
                return false;
            }
        }
        else if (!mTimestamp.equals(other.mTimestamp)) {
            return false;
        }
        return true;
    }

    /**
     * The provider list prints through each element's toString. ShareProvider does not override
     * it, so each element shows as its class name and hash.
     */
    @Override
    public String toString() {
        return "Share [mId=" + mId + ", mText=" + mText + ", mPhoto=" + mPhoto + ", mTimestamp=" + mTimestamp
                + ", mShareProviders=" + mShareProviders + "]";
    }

}

/*
 * A record for one social-network account a post was shared to: provider name, provider user id
 * and name, avatar URL, post id, images, photo, path and network slug, mapped by Gson. equals and
 * hashCode cover seven of these fields and leave out mPhoto and mPath. As a result, two providers
 * that differ only in photo or path compare equal and hash alike.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a share provider used for the share process.
 * The provider itself can contain a user id, a user name, a path, an avatar url and a social network slug.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class ShareProvider implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it breaks reading instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "avatar_url")
    private String mAvatarUrl;

    /**
     * Part of equality, compared element by element in order through Image.equals.
     */
    @SerializedName(value = "images")
    private List<Image> mImages;

    @SerializedName(value = "post_id")
    private String mPostId;

    /**
     * Not part of equals or hashCode. It has no setter, so only reflective population such as Gson
     * fills it.
     */
    @SerializedName(value = "photo")
    private Photo mPhoto;

    @SerializedName(value = "provider")
    private String mProvider;

    @SerializedName(value = "provider_user_id")
    private String mProviderUserId;

    @SerializedName(value = "provider_user_name")
    private String mProviderUserName;

    @SerializedName(value = "social_network_slug")
    private String mSocialNetworkSlug;

    /**
     * Not part of equals or hashCode, and it is read-only from outside this class.
     */
    @SerializedName(value = "path")
    private String mPath;

    public String getSocialNetworkSlug() {
        return mSocialNetworkSlug;
    }

    public void setSocialNetworkSlug(String socialNetworkSlug) {
        this.mSocialNetworkSlug = socialNetworkSlug;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String getProviderUserId() {
        return mProviderUserId;
    }

    public void setProviderUserId(String providerUserId) {
        mProviderUserId = providerUserId;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    /**
     * No matching setter exists. This value comes only from the provider_user_name key through
     * reflective population.
     */
    public String getProviderUserName() {
        return mProviderUserName;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Covers exactly the seven fields that equals compares and skips photo and path, which keeps
     * equal providers at equal hashes. A null field adds 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAvatarUrl == null) ? 0 : mAvatarUrl.hashCode());
        result = prime * result + ((mImages == null) ? 0 : mImages.hashCode());
        result = prime * result + ((mPostId == null) ? 0 : mPostId.hashCode());
        result = prime * result + ((mProvider == null) ? 0 : mProvider.hashCode());
        result = prime * result + ((mProviderUserId == null) ? 0 : mProviderUserId.hashCode());
        result = prime * result + ((mProviderUserName == null) ? 0 : mProviderUserName.hashCode());
        result = prime * result + ((mSocialNetworkSlug == null) ? 0 : mSocialNetworkSlug.hashCode());
        return result;
    }

    /**
     * Uses getClass, so an instance of a subclass never equals a plain ShareProvider.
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
        ShareProvider other = (ShareProvider) obj;
        if (mAvatarUrl == null) {
            if (other.mAvatarUrl != null) {
                return false;
            }
        }
        else if (!mAvatarUrl.equals(other.mAvatarUrl)) {
            return false;
        }
        if (mImages == null) {
            if (other.mImages != null) {
                return false;
            }
        }
        else if (!mImages.equals(other.mImages)) {
            return false;
        }
        if (mPostId == null) {
            if (other.mPostId != null) {
                return false;
            }
        }
        else if (!mPostId.equals(other.mPostId)) {
            return false;
        }
        if (mProvider == null) {
            if (other.mProvider != null) {
                return false;
            }
        }
        else if (!mProvider.equals(other.mProvider)) {
            return false;
        }
        if (mProviderUserId == null) {
            if (other.mProviderUserId != null) {
                return false;
            }
        }
        else if (!mProviderUserId.equals(other.mProviderUserId)) {
            return false;
        }
        if (mProviderUserName == null) {
            if (other.mProviderUserName != null) {
                return false;
            }
        }
        else if (!mProviderUserName.equals(other.mProviderUserName)) {
            return false;
        }
        // Last field checked; reaching the final return means all seven compared fields matched.
        if (mSocialNetworkSlug == null) {
            if (other.mSocialNetworkSlug != null) {
                return false;
            }
        }
        else if (!mSocialNetworkSlug.equals(other.mSocialNetworkSlug)) {
            return false;
        }
        return true;
    }
}

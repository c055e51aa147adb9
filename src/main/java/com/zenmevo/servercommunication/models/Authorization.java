/*
 * A Gson-mapped record of a social-network link: the provider, the user's id at it and the user's
 * name at it. It has value equality over all three fields and no accessors.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class represents an authorization of the user at a social network.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Authorization implements Serializable {

    /**
     * Kept at 1; Java serialisation of stored instances stays compatible only while the field
     * names and types stay the same.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "provider")
    private String mProvider;

    @SerializedName(value = "provider_user_id")
    private String mProviderUserId;

    @SerializedName(value = "provider_user_name")
    private String mProviderUserName;

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal authorizations hash alike in
        // hash-based sets and maps.
        return Objects.hash(mProvider, mProviderUserId, mProviderUserName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Authorization other = (Authorization) obj;
        // Objects.equals treats two null fields as equal, so two authorizations that both lack a
        // value for the same field still match.
        return Objects.equals(mProvider, other.mProvider) && Objects.equals(mProviderUserId, other.mProviderUserId)
                && Objects.equals(mProviderUserName, other.mProviderUserName);
    }
}

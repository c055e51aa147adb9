/*
 * A read-only, Gson-mapped check-in with three identifiers. It has no setters, so only
 * deserialisation fills it, and it keeps identity equality.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents a check-in of the user at a store.
 * The guid names the push channel of the check-in, the store id and the id name it for the
 * check-out.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Checkin implements Serializable {

    /**
     * Fixed at 1 for Java serialisation of stored check-ins.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id")
    private String mId;

    /**
     * Not the same value as the id: the guid names the push channel, while the id is used for the
     * check-out.
     */
    @SerializedName(value = "guid")
    private String mGuid;

    @SerializedName(value = "store_id")
    private String mStoreId;

    public String getId() {
        return mId;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getStoreId() {
        return mStoreId;
    }
}

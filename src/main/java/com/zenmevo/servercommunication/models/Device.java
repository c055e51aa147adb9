/*
 * A read-only, Gson-mapped wrapper around the guid the server assigned to this device.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents the device registered for the user.
 * Its guid is sent as device_id with the later requests.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Device implements Serializable {

    /**
     * Fixed at 1 for Java serialisation.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "guid")
    private String mGuid;

    /**
     * Null until the server's registration answer has been deserialised into this object.
     */
    public String getGuid() {
        return mGuid;
    }
}

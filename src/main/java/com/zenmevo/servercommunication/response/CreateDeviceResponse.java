/*
 * Holds a parsed device-creation reply; success depends only on a device being present, so the
 * message set by either constructor never affects isSuccess.
 */
package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Device;

public class CreateDeviceResponse implements ServerResponse {

    @SerializedName(value = "device")
    private Device device;

    @SerializedName(value = "message")
    private String message;

    public CreateDeviceResponse() {
        // Empty default; the message is stored, but nothing here reads it.
        this("");
    }

    public CreateDeviceResponse(String message) {
        this.message = message;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean isSuccess() {
        return device != null;
    }
}

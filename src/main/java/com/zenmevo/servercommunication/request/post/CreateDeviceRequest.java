/*
 * Builds the POST that registers a push registration id for the user, with the platform fixed to
 * android, and parses the reply into a CreateDeviceResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.CreateDeviceResponse;

/**
 * Registers this device for the logged-in user at devices.json, wrapped as {"device": ...}.
 */
public class CreateDeviceRequest extends BasePostRequest<CreateDeviceResponse> {

    private String registrationId;

    public CreateDeviceRequest(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override protected String getPath() {
        return "devices.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonDevice = new JsonObject();
        // For id "abc" the body is {"device":{"platform":"android","registration_id":"abc"}}; only
        // the id varies between requests.
        jsonDevice.addProperty("platform", "android");
        jsonDevice.addProperty("registration_id", registrationId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("device", jsonDevice);
        return jsonObject.toString();
    }

    @Override
    protected CreateDeviceResponse parseResponse(NetworkResponse networkResponse) {
        // DeviceUtil reads the new device's guid from this parsed response.
        return parseResponse(networkResponse, CreateDeviceResponse.class, new CreateDeviceResponse());
    }
}

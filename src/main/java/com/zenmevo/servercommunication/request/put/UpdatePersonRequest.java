/*
 * Sends the given Person as a PUT to the fixed path user/person.json, wrapped as {"person": ...}
 * through GsonUtil, and reduces the reply to a success flag taken from its status code.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.GsonUtil;

public class UpdatePersonRequest extends BasePutRequest<DefaultResponse> {

    private Person person;

    public UpdatePersonRequest(Person person) {
        this.person = person;
    }

    @Override protected String getPath() {
        return "user/person.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("person", GsonUtil.toJsonTree(person));
        return jsonObject.toString();
    }

    @Override
    protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }

    protected DefaultResponse parseDefaultResponse(NetworkResponse networkResponse) {
        // Only status 201 counts; unlike the other PUT requests here, 200 or 204 yields failure.
        boolean isSuccess = networkResponse.statusCode == 201;
        return new DefaultResponse(isSuccess);
    }
}

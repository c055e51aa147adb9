/*
 * Builds the POST that leaves a phone number under "sales_contact" and parses the reply with the
 * base class's default parser into a DefaultResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.DefaultResponse;

/**
 * Leaves a phone number for the sales team at sales_contacts.json, wrapped as {"sales_contact": ...}.
 */
public class CreateSalesContactRequest extends BasePostRequest<DefaultResponse> {

    private String phone;

    public CreateSalesContactRequest(String phone) {
        this.phone = phone;
    }

    @Override protected String getPath() {
        return "sales_contacts.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonContact = new JsonObject();
        // The phone is passed on unchanged, with no formatting or check, so "0123" gives
        // {"sales_contact":{"phone":"0123"}}.
        jsonContact.addProperty("phone", phone);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("sales_contact", jsonContact);
        return jsonObject.toString();
    }

    @Override
    protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }
}

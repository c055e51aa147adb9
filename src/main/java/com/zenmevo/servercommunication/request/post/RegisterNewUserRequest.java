/*
 * Builds the sign-up POST: email and password are added as plain properties, GsonUtil turns the
 * Person model into a JSON tree, all three sit under "user", and the reply is parsed into a
 * RegisterUserResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.response.RegisterUserResponse;
import com.zenmevo.servercommunication.util.GsonUtil;

/**
 * Registers a new user with email, password and person at users.json, wrapped as {"user": ...}.
 * Sent before any login, so without authorization.
 */
public class RegisterNewUserRequest extends BasePostRequest<RegisterUserResponse> {

    /**
     * Kept as given; getJsonBody is their only reader and does not check them.
     */
    private String email;
    private String password;
    private Person person;

    public RegisterNewUserRequest(String email, String password, Person person) {
        this.email = email;
        this.password = password;
        this.person = person;
    }

    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override protected String getPath() {
        return "users.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonUser = new JsonObject();
        jsonUser.addProperty("email", email);
        jsonUser.addProperty("password", password);
        // The person's keys come from GsonUtil's serialisation, so they follow the Person model
        // rather than this class.
        jsonUser.add("person", GsonUtil.toJsonTree(person));

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", jsonUser);
        return jsonObject.toString();
    }

    @Override
    protected RegisterUserResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, RegisterUserResponse.class, new RegisterUserResponse());
    }
}

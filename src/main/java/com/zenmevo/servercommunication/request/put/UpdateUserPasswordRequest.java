/*
 * Changes a user's password with a PUT to users/<userId>.json. The body is a new User holding only
 * the password, wrapped as {"user": ...}, and any 2xx reply counts as success.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.GsonUtil;

public class UpdateUserPasswordRequest extends BasePutRequest<DefaultResponse> {

    private String userId;
    private String password;

    public UpdateUserPasswordRequest(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    @Override protected String getPath() {
        return String.format("users/%s.json", userId);
    }

    @Override protected String getJsonBody() {
        // A fresh User is used so that none of the caller's other user data goes into the body;
        // only the password is set on it.
        User user = new User();
        user.setPassword(password);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", GsonUtil.toJsonTree(user));

        return jsonObject.toString();
    }

    @Override protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }

    protected DefaultResponse parseDefaultResponse(NetworkResponse networkResponse) {
        // 200 or 204 give true; 401 gives false.
        boolean isSuccess = networkResponse.statusCode >= 200 && networkResponse.statusCode < 300;
        return new DefaultResponse(isSuccess);
    }
}

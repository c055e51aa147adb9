/*
 * Base for the PUT requests: getMethod fixes the verb to PUT, and processHeaders adds Accept:
 * application/json to the map it is given, replacing any earlier Accept value, then returns that
 * same map.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.Request;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.request.PaijRequest;

import java.util.Map;

public abstract class BasePutRequest<T extends ServerResponse> extends PaijRequest<T> {

    @Override protected int getMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected Map<String, String> processHeaders(Map<String, String> headers) {
        headers.put("Accept", "application/json");
        return headers;
    }
}

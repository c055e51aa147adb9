/*
 * Shared groundwork for POST requests: it fixes the HTTP method, adds the JSON Accept header and
 * offers two ways to turn a network response into a result object. Subclasses supply the path, the
 * JSON body and which parsing helper to use.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.request.PaijRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.IOUtil;

import java.util.Map;

/**
 * Base for POST requests. It adds a JSON Accept header to the given map and returns that same map.
 * Params reach the server only inside the JSON body, so every subclass returns at least "{}" from
 * getJsonBody.
 */
public abstract class BasePostRequest<T extends ServerResponse> extends PaijRequest<T> {

    @Override protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> processHeaders(Map<String, String> headers) {
        // Overwrites any Accept value already in the map.
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Parses the body as JSON of the given class. An empty or unparseable body gives the fallback,
     * which must report a failure.
     */
    protected <R> R parseResponse(NetworkResponse networkResponse, Class<R> responseClass, R fallback) {
        // A parse that throws or yields null ends with the same result: the fallback. The stack
        // trace is printed and the exception is not passed on.
        R result = null;
        try {
            result = IOUtil.parseResponse(networkResponse, responseClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result != null ? result : fallback;
    }

    /**
     * Looks at the status code only and ignores the body, so it fits endpoints whose success body
     * is empty.
     */
    protected DefaultResponse parseDefaultResponse(NetworkResponse networkResponse) {
        // Any 2xx status counts as success, e.g. 200, 201 or 204.
        boolean isSuccess = networkResponse.statusCode >= 200 && networkResponse.statusCode < 300;
        return new DefaultResponse(isSuccess);
    }
}

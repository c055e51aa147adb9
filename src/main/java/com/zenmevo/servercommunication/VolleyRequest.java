package com.zenmevo.servercommunication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Base interface for all requests made by {@link RequestExecutor}
 */
public interface VolleyRequest<T extends ServerResponse> {

    /**
     * Must return the same object on every call: headers are added to it and it is logged and
     * enqueued through separate calls.
     */
    Request<T> getRequest();

    void setListener(ExecutorListener<T> executorListener);

    void addParam(String key, String value);

    /**
     * Marks that this specific request should be authorized with account manager.
     */
    void setNeedsAuthorization(boolean needsAuthorization);

    boolean handleError(Context context, VolleyError error);

    boolean shouldRetry();

    void addHeader(String key, String value);

    boolean needsAuthorization();

    boolean isSilent();

    /**
     * Whether this specific request should carry the device id as a request parameter.
     */
    boolean needsDeviceId();
}

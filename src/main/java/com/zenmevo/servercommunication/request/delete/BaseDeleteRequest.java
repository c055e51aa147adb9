/*
 * Fixes the HTTP verb as Volley's DELETE for every subclass; each subclass supplies its own path
 * and response parsing.
 */
package com.zenmevo.servercommunication.request.delete;

import com.android.volley.Request;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.request.PaijRequest;

abstract public class BaseDeleteRequest<T extends ServerResponse> extends PaijRequest<T> {
    @Override
    protected int getMethod() {
        return Request.Method.DELETE;
    }
}

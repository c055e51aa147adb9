/*
 * Fixes the HTTP verb as Volley's GET for every subclass; each subclass gives its own path,
 * parameters and parser.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.Request;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.request.PaijRequest;

abstract public class BaseGetRequest<T extends ServerResponse> extends PaijRequest<T> {
    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }
}

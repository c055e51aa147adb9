/*
 * Callback pair: a parsed ServerResponse on success, raw error text on failure.
 */
package com.zenmevo.servercommunication;

public interface ExecutorListener<T extends ServerResponse> {

	public abstract void onResponse(T response);

	public abstract void onError(String data);

}

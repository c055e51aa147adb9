package com.zenmevo.servercommunication;

import com.android.volley.VolleyError;

/**
 * This listener enhances the ExecutorListener to be able to handle VolleyErrors directly when they
 * occur.
 */
public abstract class ExtendedExecutorListener<T extends ServerResponse> implements
		ExecutorListener<T> {

	/**
	 * Empty by default, so subclasses handling errors only in onVolleyError ignore onError calls.
	 */
	@Override
	public void onError(String data) {
		// Do nothing;
	}

	public abstract void onVolleyError(VolleyError error);
}

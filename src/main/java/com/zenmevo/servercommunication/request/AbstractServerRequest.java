package com.zenmevo.servercommunication.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.ExtendedExecutorListener;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class AbstractServerRequest.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class AbstractServerRequest<T extends ServerResponse> implements VolleyRequest<T> {

	/** The Constant logTag. */
	final static String logTag = AbstractServerRequest.class.getSimpleName();

	/** The params. */
	protected Map<String, String> params;

	/** The headers. */
	protected Map<String, String> headers;

	/** The listener. */
	private ExecutorListener<T> listener;

	/** The request. */
	private Request<T> request;

	/** The request tag. */
	private Object requestTag = getClass().getSimpleName();

	/** Whether an invalid_grant answer may send this request once more. */
	private boolean retryAllowed = true;

	/**
	 * Builds the request.
	 */
	private void buildRequest() {
		// Headers and params are filled before prepare(), so an override of prepare() can read or
		// change both maps.
		if (headers == null) {
			initHeaders();
		}

		if (params == null) {
			initParams();
		}

		// Must run before buildUrl(), which reads params for GET and DELETE query strings.
		prepare();

		int method = getMethod();
		String url = buildUrl();

		request = createRequest(method, url, listener);
		request.setTag(requestTag);
		// 15000 ms timeout with 0 retries, so a request is sent once. The 1.0 backoff multiplier
		// has no effect without retries.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
	}

	/**
	 * Inits the params.
	 */
	private void initParams() {
		params = new HashMap<String, String>();
		// processParams may return a different map, and that result becomes params.
		params = processParams(params);
	}

	/**
	 * Inits the headers.
	 */
	private void initHeaders() {
		headers = new HashMap<String, String>();
		headers = processHeaders(headers);
	}
	
	private String buildUrl()
	{
		String url = "";
		Uri uri;
		try
		{
			// A null base URL makes Uri.parse throw NullPointerException, and the request then
			// gets an empty URL.
			uri = Uri.parse(getBaseUrl());
		}
		catch (NullPointerException e)
		{
			return url;
		}
		
		Uri.Builder builder = uri.buildUpon();

		String path = getPath();
		if (!TextUtils.isEmpty(path))
		{
			// The path is appended as already encoded, so it must be percent-encoded by the
			// caller.
			builder.appendEncodedPath(path);
		}

		// Add Params only for GET and DELETE
		if (getMethod() == Request.Method.GET || getMethod() == Request.Method.DELETE)
		{
			// Keys and values are encoded by appendQueryParameter. Other methods carry params in
			// the JSON body instead.
			for (String key : params.keySet())
			{
				builder.appendQueryParameter(key, params.get(key));
			}
		}

		url = builder.build().toString();
		return url;
	}

	/**
	 * Returns naive error listener (can be extended)
	 */
	@SuppressWarnings("unchecked")
	public Response.ErrorListener createErrorListener(final ExecutorListener<T> listener)
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// An extended listener gets the raw VolleyError and no onError call.
				if (listener instanceof ExtendedExecutorListener<?>)
				{
					((ExtendedExecutorListener<T>) listener).onVolleyError(error);
				}
				else
				{
					// This default stays only when error is null. Otherwise the message may still
					// be null if the error has none.
					String message = "An unkown error occured";
					if (error != null)
					{
						message = error.getMessage();
						if (error.networkResponse != null)
						{
							PaijLog.logWarning(logTag, "DefaultRequestErrorListener > StatusCode: " + error.networkResponse.statusCode);
							// The raw response body, decoded with the platform charset, replaces
							// the message passed to onError.
							message = new String(error.networkResponse.data);
						}
						else
						{
							PaijLog.logWarning(logTag, "DefaultRequestErrorListener > An error occured while executing a request: ");
							PaijLog.logWarning(logTag, "DefaultRequestErrorListener > Error: " + message);
							error.printStackTrace();
						}
					}
					else
					{
						PaijLog.logWarning(logTag, "DefaultRequestErrorListener > An unkown error occured");
					}
					if (listener != null)
					{
						listener.onError(message);
					}
				}
			}
		};
	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener
	 *            the new listener
	 */
	@Override
	public void setListener(ExecutorListener<T> listener)
	{
		this.listener = listener;
	}

	/**
	 * Add a key value pair to params.
	 * 
	 * @param paramKey
	 *            the param key
	 * @param paramValue
	 *            the param value
	 */
	@Override
	public void addParam(String paramKey, String paramValue) {
		// An empty key or value is ignored without notice.
		if (TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
			return;
		}

		if (params == null) {
			initParams();
		}
		params.put(paramKey, paramValue);
		params = processParams(params);
		// Dropping the built request makes the next getRequest() rebuild it, so the URL and body
		// include the new param.
		request = null;
	}

	/**
	 * Adds a header to the request.
	 * 
	 * @param headerKey
	 *            the header key
	 * @param headerValue
	 *            the header value
	 */
	@Override
	public void addHeader(String headerKey, String headerValue) {
		if (TextUtils.isEmpty(headerKey) || TextUtils.isEmpty(headerValue)) {
			return;
		}
		if (headers == null) {
			initHeaders();
		}
		headers.put(headerKey, headerValue);
		headers = processHeaders(headers);
		request = null;
	}

	/**
	 * Gets the params.
	 * 
	 * @return the params
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Gets the request tag
	 * 
	 * @return the tag
	 */
	public Object getTag() {
		return requestTag;
	}

	@Override
	public Request<T> getRequest() {
		// The request is built once and reused until a param or header is added.
		if (request == null) {
			buildRequest();
		}
		return request;
	}

	protected void prepare() {
		// Override for prepare
	}

	/**
	 * Creates the volley request.
	 * 
	 * @param method
	 *            the method
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * 
	 * @return the request
	 */
	protected Request<T> createRequest(final int method, final String url, final ExecutorListener<T> listener) {
		JsonObject jsonRequestBody = null;
		String stringJsonRequestBody = getJsonBody();
		if (stringJsonRequestBody != null) {
			// Besides JsonSyntaxException, getAsJsonObject throws if the body is valid JSON but
			// not an object.
			JsonElement toMerge = new JsonParser().parse(stringJsonRequestBody); // May throw JsonSyntaxException
			jsonRequestBody = toMerge.getAsJsonObject();

			Map<String, String> params = getParams();
			for (String paramName : params.keySet()) {
				// Params are added as string properties. A param whose name matches an existing
				// body key overwrites it.
				jsonRequestBody.addProperty(paramName, params.get(paramName));
			}
		}

		String jsonBodyString = null;
		if (jsonRequestBody != null) {
			jsonBodyString = jsonRequestBody.toString();
		}

		// The success listener is null because responses are delivered through the deliverResponse
		// override.
		JsonRequest<T> result = new JsonRequest<T>(method, url, jsonBodyString, null, createErrorListener(listener)) {

			@Override
			protected void deliverResponse(T response) {
				notifyListener(response);
			}

			protected void notifyListener(T response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}

			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				T serverResponse = parseResponse(response);
				// parseResponse must not return null. A response that is not a success becomes an
				// error carrying the NetworkResponse, so the error listener can use its body as
				// the message.
				return serverResponse.isSuccess() ? Response.success(serverResponse, HttpHeaderParser.parseCacheHeaders(response)) : Response
						.error(new VolleyError(response));
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// With a JSON body the params are already merged into it, so the base class value
				// is returned.
				if (getJsonBody() != null) {
					return super.getParams();
				} else {
					return params;
				}
			}
			
			@Override
			public Map<String, String> getHeaders(){
				return headers;
			}
		};

		return result;
	}

	protected abstract T parseResponse(NetworkResponse response);

	/**
	 * Subclasses should return non-null body to be used as POST body instead of url params
	 * 
	 * @return the JSON body or null
	 */
	protected String getJsonBody() {
		return null;
	}

	/**
	 * Process headers.
	 * 
	 * @param map
	 *            the map
	 * 
	 * @return the map
	 */
	protected abstract Map<String, String> processHeaders(Map<String, String> map);

	/**
	 * Process params.
	 * 
	 * @param map
	 *            the map
	 * 
	 * @return the map
	 */
	protected abstract Map<String, String> processParams(Map<String, String> map);

	/**
	 * Gets the method.
	 * 
	 * @return the method
	 */
	protected abstract int getMethod();

	/**
	 * Gets the base url.
	 * 
	 * @return the base url
	 */
	protected abstract String getBaseUrl();
	
	/**
	 * Gets the path appended to the base url.
	 * 
	 * @return the url path
	 */
	protected abstract String getPath();

	@Override
	public boolean shouldRetry()
	{
		// Returns the value last passed to setNeedsAuthorization, and true until then.
		return retryAllowed;
	}

	/**
	 * Sets the authorization.
	 * 
	 * @param needsAuthorization
	 *            the new authorization
	 */
	@Override
	public void setNeedsAuthorization(boolean needsAuthorization)
	{
		this.retryAllowed = needsAuthorization;
	}

	@Override
	public boolean isSilent()
	{
		return false;
	}

	@Override
	public boolean handleError(Context context, VolleyError error)
	{
		return false;
	}

}

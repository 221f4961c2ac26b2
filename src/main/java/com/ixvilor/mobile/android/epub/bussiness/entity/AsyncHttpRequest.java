/*
 * Runs a GET off the main thread. putParameter collects query parameters in insertion order,
 * doInBackground builds the URL and has RestService read the reply as responseType, and
 * onPostExecute hands the result to listener on the main thread. After any exception that result
 * is null and errorMessage holds the cause. listener must be set before execute.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import android.content.Context;

import com.ixvilor.mobile.android.epub.bussiness.factory.AsyncTask;

import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a GET request with the put parameters as its query string and hands the reply,
 * read as responseType, to the listener (null when the request failed).
 */
public class AsyncHttpRequest<T> extends AsyncTask<String, Void, T> {
	public static int isTablet;

	public HttpRequestListener listener;
	public Context currentContext;
	public String errorMessage;

	private Class<T> responseType;
	private String dateFormat;
	/**
	 * LinkedHashMap keeps the order in which parameters were put. Putting a name twice keeps its
	 * first position but takes the last value.
	 */
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public AsyncHttpRequest(Class<T> responseType, String dateFormat) {
		this.responseType = responseType;
		this.dateFormat = dateFormat;
	}

	public void putParameter(String name, String value) {
		parameters.put(name, value);
	}

	@Override
	protected T doInBackground(String... urls) {
		try {
			StringBuilder url = new StringBuilder(urls[0]);
			// The first parameter is joined with '?' and the rest with '&', each name and value
			// URL-encoded. For example, base /items with a=1 and b=x y gives /items?a=1&b=x+y.
			String separator = "?";
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
				separator = "&";
			}
			return responseType.cast(new RestService().getForObject(URI.create(url.toString()), responseType,
					dateFormat));
		} catch (Exception e) {
			// Keeps a readable cause for the caller, falling back to the exception's type and text
			// when it has no message.
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		listener.RequestStatus(result);
	}
}

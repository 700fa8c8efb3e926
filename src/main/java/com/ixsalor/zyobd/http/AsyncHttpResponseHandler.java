package com.ixsalor.zyobd.http;

import android.os.Looper;

import java.net.URI;

import org.apache.http.Header;

/**
 * Charset defaults to UTF-8; the URI, headers and looper start as null.
 */
public abstract class AsyncHttpResponseHandler {
	
	 private String charset = "UTF-8";
	 private URI uri = null;
	 private Header[] headers = null;
	 private Looper looper = null;

	/**
	 * A reply below 300; hands the status code on to onSuccess(int).
	 */
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(statusCode);
	}

	/**
	 * A reply of 300 or above, or no reply at all (status 0); hands the status code on to
	 * onFailure(int).
	 */
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(statusCode);
	}

	public void onSuccess(int statusCode) {
	}

	public void onFailure(int statusCode) {
	}
}

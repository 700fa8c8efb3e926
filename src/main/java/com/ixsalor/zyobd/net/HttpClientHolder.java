/*
 * Keeps one AsyncHttpClient, created and initialised when the class loads, and passes every
 * request to it.
 */
package com.ixsalor.zyobd.net;

import android.content.Context;

import com.ixsalor.zyobd.http.AsyncHttpClient;
import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Http客户端
 * 
 */
public final class HttpClientHolder {
	private static AsyncHttpClient client = null;
	static {
		client = new AsyncHttpClient();
		client.init();
	}

	public static void request(Context context, String url, Header[] headers, HttpEntity entity, 
			String contentType, AsyncHttpResponseHandler responseHandler) {	
		// All callers share this client.
		client.send(context, url, headers, entity, contentType, responseHandler);		
	}
}

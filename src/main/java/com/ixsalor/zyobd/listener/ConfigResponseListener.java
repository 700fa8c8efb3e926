/*
 * Receives the result of an asynchronous config HTTP request. On success the body is decoded to a
 * string, logged, and handed to the ConfigCallback for parsing. On failure only the status code
 * and body are logged, and the callback is not told.
 */
package com.ixsalor.zyobd.listener;

import com.ixsalor.config.ConfigCallback;
import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;
import com.ixsalor.zyobd.util.AppLogger;

import org.apache.http.Header;

/**
 * 配置請求回應處理
 */

public class ConfigResponseListener extends AsyncHttpResponseHandler {
	private static final String logTag = ConfigResponseListener.class.getName();
	
	private ConfigCallback listener;
	
	/**
	 * The listener must be non-null, because onSuccess calls it without a check.
	 */
	public ConfigResponseListener (ConfigCallback listener) {
		this.listener = listener;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The platform default charset is used to decode the bytes.
		String data = new String(responseBody);
		AppLogger.log(logTag, data);
		listener.parserConfig(data);
    }
	
	@Override
	public void onFailure(int statusCode, Header[]headers, byte[] responseBody, Throwable error) {
		AppLogger.log(logTag, "statusCode:" + statusCode);
		AppLogger.log(logTag, "responseBody:" + responseBody);
	}
}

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

}

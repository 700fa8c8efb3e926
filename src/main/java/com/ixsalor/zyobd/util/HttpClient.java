/*
 * Static facade over one AsyncHttpClient shared by every caller; each post and get delegates to
 * it.
 */
package com.ixsalor.zyobd.util;

import android.content.Context;

import com.ixsalor.zyobd.http.AsyncHttpClient;
import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Wrapper for asynchronous AsyncHttpClient
 */
public class HttpClient {
    private static AsyncHttpClient client = new AsyncHttpClient();
    static {
        // Runs once when the class loads, so init has been called before any request method can
        // use the client.
        HttpClient.getClient().init();
    }
    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, entity, contentType, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        // This overload goes through send so the given headers are included with the request.
        client.send(context, url, headers, entity, contentType, responseHandler);
    }


    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

}

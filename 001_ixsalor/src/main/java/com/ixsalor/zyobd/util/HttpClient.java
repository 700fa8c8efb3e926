package com.ixsalor.zyobd.util;

import android.content.Context;

import com.ixsalor.zyobd.http.AsyncHttpClient;
import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;
import com.ixsalor.zyobd.http.RequestParams;
import com.ixsalor.zyobd.http.l;
import com.ixsalor.zyobd.http.o;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Wrapper for asynchronous AsyncHttpClient
 */
public class HttpClient {
    private static AsyncHttpClient client = new AsyncHttpClient();
    static {
        HttpClient.getClient().a();
    }
    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.b(url, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.b(url, params, responseHandler);
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        client.a(context, url, entity, contentType, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        client.a(context, url, headers, entity, contentType, responseHandler);
    }


    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.a(url, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.a(url, params, responseHandler);
    }

    public static void get(String url, o fileResponseHandler) {
        client.a(url, fileResponseHandler);
    }

    public static void get(String url, RequestParams params, o fileResponseHandler) {
        client.a(url, params, fileResponseHandler);
    }

    public static void get(String url, l fileResponseHandler) {
        client.a(url, fileResponseHandler);
    }
    public static AsyncHttpClient getClient() {
        return client;
    }

}

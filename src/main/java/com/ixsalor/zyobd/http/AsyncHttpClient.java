/*
 * Wraps one shared DefaultHttpClient and a cached thread pool so that GET and POST calls return at
 * once and run in the background. init must run before any request, because execute uses
 * httpClient and init is where it is built. The post overloads lead through send, and get goes
 * straight to execute. execute submits a task that reads the whole body and passes it to onFailure
 * for status 300 or above, or to onSuccess otherwise.
 */
package com.ixsalor.zyobd.http;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request off the calling thread and hands the reply to its response handler on the
 * request's own thread.
 */
public class AsyncHttpClient {
	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds, so 10 * 1000
	 * is 10 seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private DefaultHttpClient httpClient;
	/**
	 * A cached pool makes threads as needed and reuses idle ones, so concurrent requests do not
	 * wait for each other.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Retries by RetryHandler, sends Basic credentials that are set ahead, and inflates gzip replies.
	 */
	public void init() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe connection manager lets the pool threads share this one client at the
		// same time.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		// Index 0 puts the credentials interceptor first in the request interceptor chain.
		httpClient.addRequestInterceptor(new CredentialsInterceptor(this), 0);
		httpClient.addResponseInterceptor(new GzipResponseInterceptor(this));
		httpClient.setHttpRequestRetryHandler(new RetryHandler());
	}

	/**
	 * POSTs the entity with the headers; contentType replaces any Content-Type among them.
	 */
	public void send(Context context, String url, Header[] headers, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		// setHeaders replaces all headers, which is why contentType is applied after it.
		if (headers != null)
			request.setHeaders(headers);
		if (contentType != null)
			request.setHeader("Content-Type", contentType);
		// entity can be null, as post(url, handler) passes, which gives a POST with no body.
		request.setEntity(entity);
		execute(request, responseHandler);
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		send(null, url, null, null, null, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		send(context, url, null, entity, contentType, responseHandler);
	}

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpGet(url), responseHandler);
	}

	private void execute(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
					// For example, 404 or 304 goes to onFailure with an HttpResponseException that
					// carries the reason phrase, while 200 or 204 goes to onSuccess.
					if (statusCode >= 300) {
						responseHandler.onFailure(statusCode, response.getAllHeaders(), body,
								new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()));
					} else {
						responseHandler.onSuccess(statusCode, response.getAllHeaders(), body);
					}
				} catch (IOException e) {
					// A status of 0 with null headers and body marks a failure that has no
					// response, such as a timeout.
					responseHandler.onFailure(0, null, null, e);
				}
			}
		});
	}
}

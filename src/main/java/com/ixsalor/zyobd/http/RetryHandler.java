/*
 * Decides whether the Apache HTTP client retries a failed request, pausing 1500 ms before each
 * retry. retryRequest checks the attempt count, then two static exception sets matched through
 * isInList, then the request-sent flag in the HttpContext.
 */
package com.ixsalor.zyobd.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
	 private static final HashSet retriableExceptions;
	 private static final HashSet nonRetriableExceptions;

	 /** 最大重试次数 */
	private final int maxRetries;
	/** 重试间隔(毫秒) */
	private final int retryIntervalMs;
	

	static {
		/** 可重试的异常 */
		retriableExceptions = new HashSet();
		// Matching uses isInstance, so a ConnectException, being a SocketException, also counts as
		// retriable.
		retriableExceptions.add(NoHttpResponseException.class);
		retriableExceptions.add(UnknownHostException.class);
		retriableExceptions.add(SocketException.class);
		/** 被禁止重试的异常 */
		nonRetriableExceptions = new HashSet();
		nonRetriableExceptions.add(InterruptedIOException.class);
		nonRetriableExceptions.add(SSLException.class);
	}

	public RetryHandler() {
		this.maxRetries = 5;
		this.retryIntervalMs = 1500;
	}

	@Override
	public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		
		Boolean b = (Boolean) context.getAttribute("http.request_sent");
		boolean sent = (b != null && b.booleanValue());
		// retry starts true, so it ends false only when executionCount exceeds 5, or when the
		// exception is in the non-retriable set and not in the retriable one. Counts 1 to 5 can
		// retry, and 6 stops.
		boolean retry = true;
		if (executionCount > this.maxRetries) {
			retry = false;
		} else if (isInList(RetryHandler.retriableExceptions, exception)) {
			retry = true;
		} else if (isInList(RetryHandler.nonRetriableExceptions, exception)) {
			retry = false;
		} else if (!sent) {
			retry = true;
		}
		
		// With no request object in the context, this returns false at once and skips the pause.
		if (retry && context.getAttribute("http.request") == null) {
			return false;
		}
		
		if (retry) {
			// Blocks the calling thread for the whole interval.
			SystemClock.sleep(retryIntervalMs);
		} else {
			exception.printStackTrace();
		}
		return retry;
	}

	// True if the error is an instance of any class in the list, subclasses included
	private static boolean isInList(HashSet list, Throwable error) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			if (((Class) iterator.next()).isInstance(error)) {
				return true;
			}
		}
		return false;
	}
}

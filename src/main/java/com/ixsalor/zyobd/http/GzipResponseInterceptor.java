/*
 * Swaps a response's entity for a GzipDecompressingEntity when its Content-Encoding lists gzip.
 */
package com.ixsalor.zyobd.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

final class GzipResponseInterceptor implements HttpResponseInterceptor {

	final AsyncHttpClient client;

	GzipResponseInterceptor(AsyncHttpClient client) {
		super();
		this.client = client;
	}

	public final void process(final HttpResponse response,
			final HttpContext context) {

		final HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}

		final Header header = entity.getContentEncoding();
		if (header != null) {
			for (final HeaderElement element : header.getElements()) {
				// Matched case-insensitively against each element, so "GZIP" or "gzip, deflate"
				// both qualify; responses without an entity or header are unchanged.
				if (element.getName().equalsIgnoreCase("gzip")) {
					response.setEntity(new GzipDecompressingEntity(entity));
					return;
				}
			}
		}
	}
}

/*
 * Adds preemptive Basic authentication to outgoing requests: when no auth scheme is chosen yet, it
 * looks up credentials for the target host and port, and if some exist, sets a BasicScheme with
 * them, so the request carries them without first waiting for a server challenge.
 */
package com.ixsalor.zyobd.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class CredentialsInterceptor implements HttpRequestInterceptor {

	final AsyncHttpClient client;

	CredentialsInterceptor(AsyncHttpClient client) {
		super();
		this.client = client;
	}

	public final void process(final HttpRequest request, final HttpContext context) {
		final AuthState authState = (AuthState)context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		final CredentialsProvider credentialsProvider = (CredentialsProvider)context.getAttribute(ClientContext.CREDS_PROVIDER);
		final HttpHost targetHost = (HttpHost)context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		// An already chosen scheme is left alone, and with no stored credentials for this host and
		// port the request goes out unauthenticated.
		if ( authState.getAuthScheme() == null) {
			final AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
			final Credentials creds = credentialsProvider.getCredentials(authScope);
			if (creds != null) {
				authState.setAuthScheme(new BasicScheme());
				authState.setCredentials(creds);
			} 
			
		}
	}
}

/*
 * Tests the SDK's HTTP layer against an in-process HttpServer on a free loopback port, which each
 * test gets fresh. The server's single handler records every request in the requests queue and
 * then answers by path: a config XML, an APK body, a gzipped body, a plain body labelled gzip, or
 * a 500. Tests drive HttpClient, ConfigUtil, HttpPostObserver and RetryHandler. They then poll
 * either the requests queue or a Reply's queue with a timeout, so assertions wait for the client's
 * background threads instead of sleeping.
 */
package com.ixsalor.zyobd.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixsalor.xmlmap.ParserFactory;
import com.ixsalor.xmlmap.XmlMap;
import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.listener.ConfigResponseListener;
import com.ixsalor.zyobd.net.ApiConfig;
import com.ixsalor.zyobd.net.DebugLog;
import com.ixsalor.zyobd.observer.HttpPostObserver;
import com.ixsalor.zyobd.util.ConfigUtil;
import com.ixsalor.zyobd.util.HttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Remote settings, the app upgrade and data posting through the SDK's own HTTP client, against a
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private HttpServer server;
	private String base;
	/** each request the server got: method, path, ATV header, body */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS pick a free port, so one test's server never collides with the next;
		// a backlog of 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context receives every path, so any path not matched below falls through to the
		// 500 reply.
		server.createContext("/", exchange -> {
			// The body is read in full before replying so that it can be recorded with the
			// request.
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Each entry is "method path ATV Content-Type body", joined by single spaces. A
			// missing header turns into the text "null", so a bodiless GET reads "GET /config null
			// null " with a trailing space.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestHeaders().getFirst("ATV") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, "UTF-8"));
			String path = exchange.getRequestURI().getPath();
			// Maintenance off, CodeVersion 2 and an update address at /app.apk on this same
			// server, which leads the client to fetch the APK next.
			if (path.equals("/config"))
				reply(exchange, 200, null, config("false", "2", base + "app.apk").getBytes("UTF-8"));
			else if (path.equals("/app.apk") || path.startsWith("/OBD/"))
				reply(exchange, 200, null, "APK".getBytes("UTF-8"));
			else if (path.equals("/gzip"))
				reply(exchange, 200, "gzip", gzip("inflated"));
			else if (path.equals("/plain-said-gzip"))
				reply(exchange, 200, "gzip", "plain".getBytes("UTF-8"));
			else
				reply(exchange, 500, null, "no".getBytes("UTF-8"));
		});
		server.start();
		// Set only after start, because the port chosen by the OS is known only once the server is
		// bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once without waiting for open exchanges, freeing the
		// port.
		server.stop(0);
	}

	/**
	 * Adds Content-Encoding only when encoding is non-null. Sending the exact body length gives a
	 * fixed-length response, and close ends the exchange.
	 */
	private static void reply(HttpExchange exchange, int status, String encoding, byte[] body) throws IOException {
		if (encoding != null)
			exchange.getResponseHeaders().add("Content-Encoding", encoding);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		// Closing the gzip stream writes its trailer; reading the bytes before this would give an
		// incomplete stream.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Builds a two-element upgradeList in which only comobot_3G carries CodeVersion and
	 * UpdateAddress. The tests expect its fre value 3_5_7_1, not the other element's 9_9_9_9, to
	 * end up in fre_0 to fre_3.
	 */
	private static String config(String sysMaintenance, String codeVersion, String updateAddress) {
		return "<Application><SysMaintenance>" + sysMaintenance + "</SysMaintenance><upgradeList>"
				+ "<Element><name>comobot_other</name><AppMaintenance>false</AppMaintenance>"
				+ "<LocationType>Gps</LocationType><fre>9_9_9_9</fre></Element>"
				+ "<Element><name>comobot_3G</name><AppMaintenance>true</AppMaintenance><CodeVersion>" + codeVersion
				+ "</CodeVersion><UpdateAddress>" + updateAddress + "</UpdateAddress>"
				+ "<LocationType>Gps</LocationType><fre>3_5_7_1</fre></Element></upgradeList></Application>";
	}

	/** records the reply of one request */
	static final class Reply extends AsyncHttpResponseHandler {
		/**
		 * Each callback is recorded in order, so one successful request yields "status body" first
		 * and then "success status".
		 */
		final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The super call is kept because the tests expect it to lead on to onSuccess(int),
			// which records the second entry.
			replies.add(statusCode + " " + new String(responseBody, StandardCharsets.UTF_8));
			super.onSuccess(statusCode, headers, responseBody);
		}

		@Override
		public void onSuccess(int statusCode) {
			replies.add("success " + statusCode);
		}

		@Override
		public void onFailure(int statusCode) {
			replies.add("failure " + statusCode);
		}

		String next() throws InterruptedException {
			// Waits up to 30 seconds and returns null on timeout, so a missing callback fails the
			// assertion instead of hanging the run.
			return replies.poll(30, TimeUnit.SECONDS);
		}
	}

	@Test
	public void remoteSettingsSetTheFrequenciesAndFetchAndInstallTheNewerApp() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("SP", 0);
		// A relative path under the working directory, deleted first so that a file left by an
		// earlier run cannot satisfy the read below.
		File apk = new File("mnt/sdcard/app/upgrade/upgrade.apk");
		apk.delete();
		HttpClient.get(base + "config", new ConfigResponseListener(new ConfigUtil(app)));
		// The config fetch is a GET, and the APK fetch that follows it is a POST of /app.apk, both
		// with no ATV header.
		assertEquals("GET /config null null ", requests.poll(10, TimeUnit.SECONDS));
		assertEquals("POST /app.apk null null ", requests.poll(10, TimeUnit.SECONDS));
		// Parsing runs off the test thread, so the test waits for fre_3, the last of the four
		// values, 3_5_7_1, to be stored.
		assertTrue(TestSdk.await(() -> "1".equals(prefs.getString("fre_3", ""))));
		assertEquals("3 5 7", prefs.getString("fre_0", "") + " " + prefs.getString("fre_1", "") + " "
				+ prefs.getString("fre_2", ""));
		// UPGRADE_ACTION is expected once the APK has been downloaded, and the file must then hold
		// the server's "APK" body.
		assertTrue(TestSdk.await(() -> broadcast("com.ixsalor.zyobd.UPGRADE_ACTION")));
		assertEquals("APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// the installer's session was committed: it answers to the intent that the SDK handed it
		assertTrue(TestSdk.await(() -> broadcast("com.ixsalor.zyobd.INSTALL_ACTION")));
	}

	private boolean broadcast(String action) {
		// Scans every broadcast the application has sent so far in this test.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void settingsApplyOnlyOutOfMaintenanceAndFetchOnlyANewerApp() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("SP", 0);
		ConfigUtil config = new ConfigUtil(app);
		// With SysMaintenance true, no frequency is stored.
		config.parserConfig(config("true", "2", "not a url"));
		assertEquals("", prefs.getString("fre_0", ""));
		// a fetch of this address would throw before the frequencies are set
		config.parserConfig(config("false", "1", "not a url"));
		// With maintenance off, fre_0 takes 3 from the 3_5_7_1 list even though CodeVersion 1 is
		// not newer.
		assertEquals("3", prefs.getString("fre_0", ""));
		// A 200 ms quiet window shows that no request was sent for the older version.
		assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void theParserNestsElementsAndNumbersSameNamedSiblings() throws Exception {
		String xml = "<xml><obd><result><items><root><code><s>110</s></code><desc></desc><v5><es>1007</es>"
				+ "<ps>SUCC</ps><v>222222</v></v5></root><root><code><s>110</s></code><desc></desc><v5>"
				+ "<es>1007</es><ps>SUCC</ps><v>1111</v></v5></root></items></result></obd></xml>";
		XmlMap map = ParserFactory.getParser().parse(xml.getBytes("UTF-8"));
		// Both same-named root siblings come back in order, each as a map of its children.
		List roots = map.getNodeList("xml/obd/result/items", "root");
		assertEquals(2, roots.size());
		assertEquals("222222", ((Map) ((Map) roots.get(0)).get("v5")).get("v"));
		// In paths, the second sibling is addressed as root1, while plain root names the first.
		assertEquals("1111", map.getNode("xml/obd/result/items/root1/v5/v"));
		// An empty element reads as the empty string, not null.
		assertEquals("", map.getNode("xml/obd/result/items/root/desc"));
		assertTrue(map.getNode("xml") instanceof XmlMap);
		assertNull(map.getNode(""));
		assertNull(map.getNode("xml/none/v"));
		// A list lookup under a leaf text node yields null, whereas a missing path below yields an
		// empty list.
		assertNull(map.getNodeList("xml/obd/result/items/root/v5/v", "s"));
		assertTrue(map.getNodeList("xml/none", "root").isEmpty());
	}

	@Test
	public void dataIsPostedToItsEndpointWithTheKeptHeaders() throws Exception {
		// baseUrl is static, so setting it here points the observer's posts at this test's server.
		ApiConfig.baseUrl = base;
		// Turning DebugLog on makes the observer log its "onSuccess statusCode:200" lines, which
		// are counted at the end.
		ReflectionHelpers.setStaticField(DebugLog.class, "enabled", true);
		HttpPostObserver observer = new HttpPostObserver(TestSdk.api(), app);
		// ATV only supplies the header value "2.0" used by later posts; it sends no request
		// itself.
		observer.notifyOwnObserver("ATV", null, "2.0");
		observer.notifyOwnObserver("ATBDAT", new JSONObject("{\"RPM\":\"800\"}"), null);
		// An unknown command posts nothing, which the quiet window below confirms.
		observer.notifyOwnObserver("ATUNKNOWN", new JSONObject("{\"RPM\":\"900\"}"), "text");
		assertEquals("POST /OBD/RealTimeData 2.0 Application/json {\"RPM\":\"800\"}",
				requests.poll(10, TimeUnit.SECONDS));
		// With no JSON, the text is posted unchanged to the same endpoint.
		observer.notifyOwnObserver("ATBDAT", null, "VBAT:12.5");
		assertEquals("POST /OBD/RealTimeData 2.0 Application/json VBAT:12.5", requests.poll(10, TimeUnit.SECONDS));
		assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
		// One logged success for each of the two posts.
		assertTrue(TestSdk.await(() -> ShadowLog.getLogsForTag(HttpPostObserver.TAG).stream()
				.filter(item -> item.msg.equals("onSuccess statusCode:200")).count() == 2));
	}

	@Test
	public void repliesReachTheHandlerInflatedAndFailuresByStatus() throws Exception {
		Reply reply = new Reply();
		// A gzip-labelled reply reaches the handler already inflated.
		HttpClient.get(base + "gzip", reply);
		assertEquals("200 inflated", reply.next());
		assertEquals("success 200", reply.next());
		// A body labelled gzip that is not gzip is passed through as plain text.
		HttpClient.post(base + "plain-said-gzip", reply);
		assertEquals("200 plain", reply.next());
		assertEquals("success 200", reply.next());
		// Cleared so that the next poll sees only the /missing request.
		requests.clear();
		HttpClient.post(app, base + "missing", new StringEntity("x"), "text/plain", reply);
		// A 500 reply yields only onFailure(500), with no body callback.
		assertEquals("failure 500", reply.next());
		assertEquals("POST /missing null text/plain x", requests.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aRequestWithNoReplyIsRetried() throws Exception {
		final ServerSocket socket = new ServerSocket(0);
		new Thread(() -> {
			try {
				// The first connection is accepted and closed without a reply, which makes the
				// client fail once.
				socket.accept().close();
				Socket second = socket.accept();
				// The request is read before the reply is written, so the client is not cut off
				// mid-send.
				second.getInputStream().read(new byte[4096]);
				OutputStream out = second.getOutputStream();
				// Content-Length 5 matches "again", and Connection: close ends the exchange after
				// the reply.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nagain".getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		Reply reply = new Reply();
		HttpClient.get("http://127.0.0.1:" + socket.getLocalPort() + "/", reply);
		// The reply can only come from the second connection, so receiving it shows the request
		// was retried.
		assertEquals("200 again", reply.next());
		socket.close();
	}

	@Test
	public void theRetryRulesFollowTheExceptionCountAndRequest() {
		RetryHandler handler = new RetryHandler();
		BasicHttpContext context = new BasicHttpContext();
		// The request goes under "http.request"; with an empty context, as in the last assertion,
		// nothing is retried.
		context.setAttribute("http.request", new HttpGet("http://127.0.0.1/"));
		// ConnectException is retried at execution count 5 but not at 6.
		assertTrue(handler.retryRequest(new ConnectException(), 5, context));
		assertFalse(handler.retryRequest(new ConnectException(), 6, context));
		assertFalse(handler.retryRequest(new InterruptedIOException(), 1, context));
		assertFalse(handler.retryRequest(new SSLException("x"), 1, context));
		// InterruptedIOException and SSLException are never retried, while a plain IOException is.
		assertTrue(handler.retryRequest(new IOException(), 1, context));
		assertFalse(handler.retryRequest(new ConnectException(), 1, new BasicHttpContext()));
	}
}

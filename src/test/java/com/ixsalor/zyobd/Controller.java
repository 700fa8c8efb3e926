package com.ixsalor.zyobd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The OBD controller's end of a socat pty pair whose other end is the SDK's port (obd.port). The
 * SDK opens its port once, so every test shares this one link. It keeps all that the SDK wrote.
 */
public final class Controller {
	private static Controller instance;
	private final OutputStream toSdk;
	private final ByteArrayOutputStream fromSdk = new ByteArrayOutputStream();

	public static synchronized Controller get() throws Exception {
		if (instance == null)
			instance = new Controller();
		return instance;
	}

	private Controller() throws Exception {
		File dir = Files.createTempDirectory("obd").toFile();
		File port = new File(dir, "port"), end = new File(dir, "controller");
		final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + end).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		for (int i = 0; i < 100 && !(port.exists() && end.exists()); i++)
			Thread.sleep(50);
		System.setProperty("obd.port", port.getPath());
		toSdk = new FileOutputStream(end);
		final InputStream in = new FileInputStream(end);
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					synchronized (fromSdk) {
						fromSdk.write(buffer, 0, n);
						fromSdk.notifyAll();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** one line, as the controller ends it */
	public void send(String line) throws Exception {
		sendBytes((line + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	public void sendBytes(byte[] data) throws Exception {
		toSdk.write(data);
		toSdk.flush();
	}

	/** where the next byte from the SDK will stand */
	public int mark() {
		synchronized (fromSdk) {
			return fromSdk.size();
		}
	}

	/** what the SDK wrote since the mark */
	public byte[] received(int mark) {
		synchronized (fromSdk) {
			byte[] all = fromSdk.toByteArray();
			return java.util.Arrays.copyOfRange(all, mark, all.length);
		}
	}

	public String text(int mark) {
		return new String(received(mark), StandardCharsets.ISO_8859_1);
	}

	/** waits up to ms for the SDK to write text after the mark */
	public boolean await(int mark, String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (fromSdk) {
			while (!text(mark).contains(text) && System.currentTimeMillis() < end)
				fromSdk.wait(50);
			return text(mark).contains(text);
		}
	}
}

/*
 * Opens one serial device file, named by native code, both to write commands and to read replies,
 * through a single lazily created instance.
 */
package com.ixsalor.zyobd.device;

import com.ixsalor.zyobd.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ObdDevice {
	private static ObdDevice instance = null;
	private FileWriter writer = null;
	private FileReader reader = null;

	public static synchronized ObdDevice getInstance() {
		if (instance == null) {
			instance = new ObdDevice();
		}
		return instance;
	}

	private static native String getSerialPort(int port);

	/**
	 * If either stream fails to open, reader or writer stays null; send then does nothing and
	 * receive returns null.
	 */
	private ObdDevice() {
		File f = new File(getSerialPort(1001));
		try {
			writer = new FileWriter(f);
			reader = new FileReader(f);
		} catch (Exception e) {
			// port unavailable: send and receive do nothing
		}
	}

	public final void send(String data) {
		Logger.print("ObdDevice", "data:" + data);

		if (reader == null || writer == null) {
			return;
		}

		try {
			// Surrounding whitespace is trimmed and one CRLF is added, so " abc \n" goes out as
			// "abc\r\n".
			data = data.trim() + "\r\n";
			writer.write(data);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at most 1024 characters from a single read, or an empty string when nothing is read
	 * or the read throws.
	 */
	public final String receive() {

		if (reader == null || writer == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		try {
			char[] data = new char[1024];
			int dataLength = reader.read(data);

			if (dataLength > 0) {
				buffer.append(new String(data, 0, dataLength));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}
}

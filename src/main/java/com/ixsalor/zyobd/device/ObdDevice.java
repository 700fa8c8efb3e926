/*
 * Wraps one serial port as a lazily created singleton whose constructor gets the port path from
 * the native getSerialPort and opens a character writer, a character reader and a byte stream on
 * it. Text commands go out through sendCommand, which paces writes and adds a line ending, and raw
 * bytes through sendBytes. Replies come back through readRaw or readLines, and readLines carries
 * an unfinished line over to its next call in pendingResponse.
 */
package com.ixsalor.zyobd.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixsalor.zyobd.api.OBDAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ObdDevice {
	private FileWriter writer;
	private FileReader reader;
	private long lastWriteTime = 0;
	private File device;
	private FileOutputStream outputStream;

	private String defaultPort = "/dev/ttyMT1";
	static ObdDevice instance;

	// Incomplete trailing line kept from the previous read
	String pendingResponse = null;

	private ObdDevice() {
		open();
	}

	/**
	 * The three streams share one File. If opening throws, the exception is dropped and the later
	 * fields keep what they held, so the send and read methods check for null before use.
	 */
	private void open() {
	    device = new File(getSerialPort(1001));
		try {
			writer = new FileWriter(device); reader = new FileReader(device);
			outputStream=new FileOutputStream(device);
		} catch (Exception e) {
		}
	}
private static String encodedData="1a6786b2b904f3224797933626b5a935eae656f077ad8e368e55c5d41571b2c6655d16eb0910e69026edf717aabdc106a43d15a8cadd5e13";
    private static native String getSerialPort(int portId);
    
	public static synchronized ObdDevice getInstance() {
		if (instance == null) {
			instance = new ObdDevice();
		}
		return instance;
	}

	/**
	 * An IOException from any close skips the remaining closes and the reopen.
	 */
	public final void reconnect() {
		try {
		    device = null;
			if (writer != null) writer.close();
			if (reader != null) reader.close();
			if (outputStream != null) outputStream.close();
			open();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public final void sendCommand(String cmd) {
		if (reader == null || writer == null) {
			return;
		}

		long now = System.currentTimeMillis();
		long timeDiff = now - lastWriteTime;
		// A write less than 150 ms after the last one waits a fixed 100 ms. For example, a write
		// 80 ms after the last sleeps 100 ms and takes its timestamp after waking.
		if (timeDiff < 150) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				OBDAPI.logWriter.print("catch:" + e.toString());
				e.printStackTrace();
			}
			lastWriteTime = System.currentTimeMillis();
		} else {
			lastWriteTime = now;
		}

		try {
			// Because the command is trimmed first, one that already ends in CRLF, as
			// UpgradeReceiver's does, still ends with exactly one.
			cmd = cmd.trim() + "\r\n";
			writer.write(cmd);
			writer.flush();
			OBDAPI.logWriter.print("w:" + cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void sendBytes(byte[] data) {
	    if (outputStream==null || device==null) {
	        return;
	    }
	    
	    try {
	        outputStream.write(data);
	        outputStream.flush();   
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
	}
	
	// 只来读数据
	public final String readRaw() {
		// Does one read of up to 1024 chars and ignores pendingResponse. Reading nothing or an
		// exception gives an empty string.
		if (reader == null || writer == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		try {
			char buf[] = new char[1024];
			int length;
			if ((length = reader.read(buf)) > 0) {
				sb.append(new String(buf, 0, length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();

	}

	public final String[] readLines() {
		if (reader == null || writer == null) {
			return null;
		}
		String out = null;
		try {
			char buf[] = new char[256];
			int length;
			if ((length = reader.read(buf)) > 0) {
				out = new String(buf, 0, length);
				OBDAPI.logWriter.print("r:" + out);
			} else {
				return null;
			}
		} catch (Exception e) {
			out = null;
			e.printStackTrace();
			return null;
		}
		
		// Pending AB plus a read of C\r\nD becomes ABC\r\nD, which returns [ABC] and holds D.
		if (pendingResponse != null) {
			out = pendingResponse + out;
			pendingResponse = null;
		}
		return splitCompleteLines(out);
	}

	// Returns the complete lines; an unterminated last line is kept in pendingResponse
	private String[] splitCompleteLines(String response) {
		// String.split drops trailing empty strings, so A\r\nB\r\n gives [A, B] with nothing held.
		if (response.endsWith("\r\n")) {
			return response.split("\r\n");
		}

		String[] lines = response.split("\r\n");
		// Data with no CRLF at all is held whole, and an empty array is returned.
		pendingResponse = lines[lines.length - 1];
		String[] completeLines = new String[lines.length - 1];
		for (int i = 0; i < lines.length - 1; i++) {
			completeLines[i] = lines[i];
		}
		return completeLines;
	}

	public static class UpgradeReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if ("com.ixsalor.zyobd.UPGRADE_ACTION".equals(intent.getAction())) {
	            // Writes only to a device that already exists, so this receiver never opens the
	            // port.
	            if(ObdDevice.instance!=null){
	                ObdDevice.instance.sendCommand("3G_Upgrade_15\r\n");
	            }
	        }
	        
	        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	            if (OBDAPI.logWriter!=null)
	                OBDAPI.logWriter.print("CONNECTIVITY...");
	        }
	    }

	}

}

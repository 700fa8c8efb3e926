/*
 * Writes timestamped lines to a text file on external storage whose name comes from the time of
 * opening. open sets the shared static writer, and write uses it; until open succeeds, write drops
 * every line.
 */
package com.ixsalor.zyobd.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public final class FileLogger {
	private static String logPath = null;
	private static FileLogger instance = null;
	private static Writer writer = null;
	private static SimpleDateFormat timeFormat = null;

	private FileLogger(String path) {
		logPath = path;
		writer = null;
	}

	@SuppressLint("SimpleDateFormat")
	public static FileLogger open() {
		File file = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			file = Environment.getExternalStorageDirectory();
		}
		// Without external storage there is nowhere to log, and write does nothing.
		if (file == null) {
			// Returns instance as it stands, which is null if no earlier open got that far.
			return instance;
		}
		StringBuilder sb = new StringBuilder(file.toString());
		sb.append("/");
		sb.append(new SimpleDateFormat("HH_mm_ss").format(new Date(System.currentTimeMillis())));
		// nextInt(20) gives 0 to 19, the remainder by 11 gives 0 to 10, and adding 10 gives 10 to
		// 20; a draw of 15 yields 4, then 14, so the name ends in "14_log.txt".
		sb.append(new Random().nextInt(20) % 11 + 10);
		sb.append("_log.txt");
		try {
			if (instance == null) {
				instance = new FileLogger(sb.toString());
			}
			// logPath is set only when the instance is first built, so a later open reopens that
			// first file. FileWriter is not in append mode, so the file starts empty again.
			File f = new File(logPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			writer = new BufferedWriter(new FileWriter(logPath), 2048);
			// hh is the 12-hour clock, and no AM/PM marker is written.
			timeFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Lines are dropped until open() finds external storage. Each line is flushed, so it reaches the
	 * file without a close.
	 */
	public static void write(String data) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(timeFormat.format(new Date()));
			writer.write(data);
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

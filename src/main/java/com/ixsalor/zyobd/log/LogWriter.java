/*
 * Appends timestamped lines to a text log under mnt/sdcard/obd_logs, with static helpers to
 * rotate, zip, prune, list, read and delete those files. open builds the instance and shared
 * writer once, reusing an existing _log.txt when present, and print writes and flushes each line.
 * checkLogSize closes the writer; past about 1 MB it switches to a new name through reopen, zips
 * the old file and keeps five archives, then reopens the writer. All state is static, so every
 * instance shares one writer, path and date format.
 */
package com.ixsalor.zyobd.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressLint("SimpleDateFormat")
public class LogWriter {
	private static LogWriter instance = null;
	private static SimpleDateFormat dateFormat;
	/**
	 * Shared by both print methods and replaced by open, checkLogSize and reopen; while it is
	 * null, print does nothing.
	 */
	private static Writer writer;
	/**
	 * Assigned by the private constructor, so each new instance from open or reopen switches the
	 * path for the whole class.
	 */
	public static String logPath;
	/**
	 * Global switch; when it is false both print methods drop lines, but the file stays open.
	 */
	public static Boolean logEnabled = true;

	/**
	 * Sets writer to null without closing it, so the caller must close any old writer first
	 * (reopen does) and open a new one afterwards.
	 */
	private LogWriter(String file) {
		logPath = file;
		writer = null;
	}

	@SuppressLint("SimpleDateFormat")
	public static LogWriter open() {
		if (instance == null) {
			String activeLogName = "mnt/sdcard/obd_logs/"
					+ getDate() + getRandomNum() + "_log.txt";
			try {
				File file = new File("mnt/sdcard/obd_logs");
				if (!file.exists()) {
					file.mkdirs();
				}
				if (instance == null) {
					activeLogName = getLogName("mnt/sdcard/obd_logs");
					instance = new LogWriter(activeLogName);
				}
				// logPath is valid here only because the constructor just assigned it.
				file = new File(logPath);
				if (!file.exists()) {
					file.createNewFile();
					file.mkdir();
				}
				// Opens in append mode, so an existing log reused through getLogName keeps its
				// earlier lines.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(logPath, true), "utf-8"), 2048);
				// Prefix with a two-digit year and millisecond precision, followed by a colon and
				// a space.
				dateFormat = new SimpleDateFormat(
						"[yy-MM-dd HH:mm:ss:SSS]: ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public void close() throws IOException {
		writer.close();
	}

	/**
	 * Synchronized, unlike print(Class, String), so concurrent callers of this overload cannot
	 * interleave the timestamp, text and newline of different lines.
	 */
	public synchronized void print(String line) {
		if (writer != null && logEnabled) {
			try {
				writer.write(dateFormat.format(new Date()));
				writer.write(line);
				writer.write("\n");
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless root holds more than seven entries, and then deletes every entry,
	 * recursing into directories first so they are empty when deleted. Plain files also pass
	 * through the recursive call, where listFiles returns null and the call returns at once.
	 */
	public static void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if ((files == null) || (files.length <= 7)) {
			return;
		}
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	/**
	 * Removes obd_logs under the storage root that getSDPath reports. Top-level files are deleted
	 * first because File.delete removes only empty directories. Returns quietly when no storage is
	 * mounted.
	 */
	public static void deleteDirs() {
		String sdPath = getSDPath();
		if (sdPath == null) {
			return;
		}
		String dir = sdPath + "/obd_logs";
		File f = new File(dir);
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			f.delete();
		}
	}

	/**
	 * Returns null unless the external storage state is MEDIA_MOUNTED.
	 */
	public static String getSDPath() {
		File sdDir = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	public static int getRandomNum() {
		Random rand = new Random();
		int tmp = rand.nextInt(20);
		// nextInt(20) gives 0 to 19, and modulo 11 plus 10 maps that to 10 to 20; for example 15
		// gives 15 % 11 + 10 = 14.
		tmp = tmp % 11 + 10;
		return tmp;
	}

	/**
	 * The trailing underscore separates the timestamp from the random number appended after it in
	 * file names.
	 */
	public static String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	/**
	 * Writes the same output as print(String), with the class's simple name and a space inserted
	 * after the timestamp.
	 */
	public void print(Class cls, String line) {
		if (writer != null && logEnabled) {
			try {
				writer.write(dateFormat.format(new Date()));
				writer.write(cls.getSimpleName() + " ");
				writer.write(line);
				writer.write("\n");
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first regular file ending in _log.txt in listFiles order, so an existing log is
	 * reused. Only when none exists does it build a new name from getDate and getRandomNum.
	 */
	public static String getLogName(String path) {
		String newName = null;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] mFileList = file.listFiles();
		if (mFileList != null) {
			for (int i = 0; i < mFileList.length; i++) {
				File ff = mFileList[i];
				if (!ff.isDirectory() && ff.getName().endsWith("_log.txt")) {
					newName = path + "/" + ff.getName();
					break;
				}
			}
		}
		if (newName == null) {
			newName = path + "/"
					+ getDate() + getRandomNum() + "_log.txt";
		}
		return newName;
	}

	/**
	 * Returns the path of the log that was rotated and zipped, or null when no rotation happened.
	 * The writer is closed first so the measured size includes flushed data and the file can be
	 * zipped. The finally block reopens a writer on logPath, which after rotation is the new name
	 * set by reopen.
	 */
	public static String checkLogSize() {
		String addZipFileName = null;
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
			File file = new File(logPath);
			if (!file.exists()) {
				file.createNewFile();
				file.mkdir();
			} else {
				FileInputStream logReadInput = new FileInputStream(file);
				int logSize = logReadInput.available();
				logReadInput.close();
				// A 1,200,000-byte log rotates; a 1,000,000-byte log does not.
				if (logSize > 1000000) {
					addZipFileName = logPath;
					// reopen must run before zip, because zip deletes the old file and logPath
					// must already name the new file for the finally block.
					reopen();// 重啟日誌
					zip(addZipFileName);// 壓縮舊日誌
					ergodicZip(5);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer == null) {
					writer = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(logPath, true), "utf-8"), 2048);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return addZipFileName;
	}

	/**
	 * Closes the shared writer and creates an instance whose constructor points logPath at a
	 * freshly generated name. It opens no writer; checkLogSize's finally block does that.
	 */
	public static LogWriter reopen() {
		String newName = "mnt/sdcard/obd_logs/"
				+ getDate() + getRandomNum() + "_log.txt";
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
			instance = new LogWriter(newName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Writes fileName as the single entry of a new zip in obd_logs, then deletes the source. If an
	 * IOException occurs, the delete is skipped and the finally block closes both streams.
	 */
	public static void zip(String fileName) {
		FileOutputStream f = null;
		String zipName = "mnt/sdcard/obd_logs/"
				+ getDate() + getRandomNum() + ".zip";
		ZipOutputStream zout = null;
		FileInputStream fr = null;
		try {
			f = new FileOutputStream(new File(zipName));// 目的地ZIP FILE
			zout = new ZipOutputStream(f);
			File tsFile = new File(fileName);// 源文件
			byte[] buffer = new byte[4096];
			fr = new FileInputStream(tsFile);// 讀取源文件
			ZipEntry entry;
			int bytesRead;
			String zipbasefile = tsFile.getName();
			entry = new ZipEntry(zipbasefile);
			zout.putNextEntry(entry);
			// Copies in 4 KB chunks until read returns -1.
			while ((bytesRead = fr.read(buffer)) != -1) {
				zout.write(buffer, 0, bytesRead);
			}
			zout.closeEntry();
			fr.close();
			tsFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zout != null) {
					zout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fr != null) {
					fr.close();// 釋放源文件
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the num most recently modified files accepted by logFileFilter and deletes the rest.
	 * For example, with seven matches and num 5, sorting puts the oldest first and indices 0 and 1
	 * are deleted. With num or fewer matches nothing is deleted.
	 */
	public static void ergodicZip(int num) {
		File obd_logs = new File("mnt/sdcard/obd_logs");
		if (!obd_logs.exists()) {
			obd_logs.mkdirs();
		}
		List<File> fileList = new ArrayList<File>();
		File files[] = obd_logs.listFiles(logFileFilter);
		if ((files == null) || (files.length <= num)) {
			return;
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fileList.add(files[i]);
			}
			Collections.sort(fileList, fileComparator);// 按照文件的修改時間進行排序
			for (int j = 0; j < fileList.size() - num; j++) {
				fileList.get(j).delete();// 刪除最舊的日誌文件
			}
		}
	}

	/**
	 * Deletes the direct children of LOST.DIR and then the directory itself.
	 */
	public static void deleteLOSTDIR() {

		File f = new File("mnt/sdcard/LOST.DIR");
		// 如果是目錄的話，遍歷刪除所有文件，再刪除目錄本身
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files == null || files.length == 0) {
				f.delete();
				return;
			}
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		f.delete();
	}

	/**
	 * Returns 1 when the target exists as a regular file and 0 otherwise. A name without a dot
	 * gets .zip appended, so abc becomes abc.zip while abc.txt is used as given.
	 */
	public static int deleteOBDFile(String name) {
		int iRet = 0;
		String dir = "mnt/sdcard/obd_logs/"
				+ name;
		int iPoint = name.lastIndexOf('.');
		if (iPoint < 0 || iPoint >= name.length()) {
			dir += ".zip";
		}
		File f = new File(dir);
		if (f.isFile()) {
			f.delete();
			iRet = 1;
		}
		return iRet;
	}

	/**
	 * Uses the same naming rule as deleteOBDFile and reads the whole file into an array sized by
	 * available(). Returns null if the file is missing or reading fails.
	 */
	public static byte[] GetOBDFileInfo(String name) {
		byte[] content = null;
		String dir = "mnt/sdcard/obd_logs/"
				+ name;
		int iPoint = name.lastIndexOf('.');
		if (iPoint < 0 || iPoint >= name.length()) {
			dir += ".zip";
		}
		FileInputStream zipInput = null;
		File zipfile = null;
		try {
			zipfile = new File(dir);
			if (zipfile.isFile()) {
				zipInput = new FileInputStream(zipfile);
				content = new byte[zipInput.available()];
				zipInput.read(content);
				zipInput.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Returns file names, not paths, of the entries accepted by logFileFilter. When none match it
	 * returns an empty list, never null.
	 */
	public static List<String> uploadZip() {
		File obd_logs = new File("mnt/sdcard/obd_logs");
		if (!obd_logs.exists()) {
			obd_logs.mkdirs();
		}
		List<String> zipList = new ArrayList<String>();
		File files[] = obd_logs.listFiles(logFileFilter);
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				zipList.add(files[i].getName());
			}
			return zipList;
		} else {
			return zipList;
		}
	}

	/**
	 * The comparator sorts oldest first for ergodicZip, and the filter decides which files
	 * ergodicZip and uploadZip see.
	 */
	private final static FileModifiedComparator fileComparator = new FileModifiedComparator();
	private final static FileFilter logFileFilter = new LogFileFilter();
}

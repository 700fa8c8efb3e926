/*
 * Tests LogWriter's current log, its rotation into zips and the zip housekeeping, and FileLogger's
 * timed lines. The files live under the relative mnt/sdcard tree in the working directory, which
 * persists between tests, so each test creates or deletes what it checks. LogWriter.logPath is
 * static and changes whenever checkLogSize rotates the log.
 */
package com.ixsalor.zyobd.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.api.OBDAPI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
	private static final File LOGS = new File("mnt/sdcard/obd_logs");

	private static List<String> lines() throws Exception {
		return Files.readAllLines(new File(LogWriter.logPath).toPath());
	}

	private static File[] zips() {
		// The filter also matches the old*.zip files created below, as the count of five zips
		// shows.
		return LOGS.listFiles(new LogFileFilter());
	}

	@Test
	public void linesArePrintedWithTheirTimeWhileLogsAreOn() throws Exception {
		OBDAPI api = TestSdk.api();
		api.obdlogs("first line");
		// The time prefix is three two-digit groups, a space, then twelve digits or colons.
		assertTrue(lines().get(lines().size() - 1).matches("\\[\\d\\d-\\d\\d-\\d\\d [\\d:]{12}\\]: first line"));
		api.setobdlogs(false);
		try {
			api.obdlogs("second line");
		} finally {
			// Logging is turned back on even if the call fails, so later tests find it enabled.
			api.setobdlogs(true);
		}
		assertFalse(lines().stream().anyMatch(l -> l.endsWith("second line")));
	}

	@Test
	public void aLogOverAMillionBytesIsZippedAndOnlyTheNewestFiveZipsStay() throws Exception {
		TestSdk.api();
		for (File zip : zips())
			zip.delete();
		for (int i = 0; i < 6; i++) {
			File old = new File(LOGS, "old" + i + ".zip");
			old.createNewFile();
			// Ages run from ten minutes for old0 down to five minutes for old5, which makes old0
			// and old1 the oldest.
			old.setLastModified(System.currentTimeMillis() - (10 - i) * 60000L);
		}
		// A log still under the limit is not rotated and gives null.
		assertNull(LogWriter.checkLogSize());
		String full = LogWriter.logPath;
		Files.write(new File(full).toPath(), new byte[1000001], StandardOpenOption.APPEND);
		// The size is taken before rotation so it can be compared with the zip entry.
		long size = new File(full).length();

		// Rotation returns the old path, deletes the file and starts a new log at a different
		// path.
		assertEquals(full, LogWriter.checkLogSize());
		assertNotEquals(full, LogWriter.logPath);
		assertFalse(new File(full).exists());
		assertTrue(new File(LogWriter.logPath).isFile());
		// Six old zips plus the new one make seven, and the two oldest are removed to leave five.
		assertEquals(5, zips().length);
		assertFalse(new File(LOGS, "old0.zip").exists() || new File(LOGS, "old1.zip").exists());
		File newest = Arrays.stream(zips()).filter(f -> !f.getName().startsWith("old")).findFirst().get();
		try (ZipFile zip = new ZipFile(newest)) {
			// The entry is named after the rotated log and holds its full uncompressed size.
			assertEquals(size, zip.getEntry(new File(full).getName()).getSize());
		}
	}

	@Test
	public void zipsAreListedReadAndDeletedByName() throws Exception {
		TestSdk.api();
		File zip = new File(LOGS, "2026_01_01_00_00_00_12.zip");
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		assertTrue(LogWriter.uploadZip().contains(zip.getName()));
		// A zip is read by its name without .zip, while deleting needs the exact file name,
		// returning 1 on success and 0 otherwise.
		assertArrayEquals(new byte[] { 1, 2, 3 }, LogWriter.GetOBDFileInfo("2026_01_01_00_00_00_12"));
		assertEquals(1, LogWriter.deleteOBDFile("2026_01_01_00_00_00_12.zip"));
		assertEquals(0, LogWriter.deleteOBDFile("2026_01_01_00_00_00_12"));
		assertNull(LogWriter.GetOBDFileInfo("2026_01_01_00_00_00_12"));
		assertFalse(LogWriter.uploadZip().contains(zip.getName()));

		File lost = new File("mnt/sdcard/LOST.DIR");
		lost.mkdirs();
		new File(lost, "0001").createNewFile();
		LogWriter.deleteLOSTDIR();
		// LOST.DIR is removed together with its contents.
		assertFalse(lost.exists());
	}

	@Test
	public void theFileLoggerWritesTimedLines() throws Exception {
		// The file logger writes only while external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileLogger.open();
		FileLogger.write("hello");
		File[] logs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("_log.txt"));
		assertEquals(1, logs.length);
		assertTrue(Files.readString(logs[0].toPath()).matches("\\[\\d\\d-\\d\\d-\\d\\d [\\d:]{8}\\]: hello\n"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The unmounted state is restored and the logger is reopened with it, so later tests start
		// from that state.
		FileLogger.open();
	}
}

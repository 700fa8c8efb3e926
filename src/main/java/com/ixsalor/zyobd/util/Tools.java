/*
 * Static helpers for the SDK's Android side: loading the native library, reading device and
 * package facts, saving the date to the "SP" preferences, formatting data frames through
 * ObdDataFormatter, and an upgrade path that saves an APK and installs it through a
 * PackageInstaller session. initToSo must run before shutdown, because shutdown uses the Context
 * that initToSo stores.
 */
package com.ixsalor.zyobd.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Tools {
	private static final String TAG = Tools.class.getName();
	/**
	 * Set only by initToSo and null until then; shutdown needs it set.
	 */
	private static Context appContext;

	/**
	 * 加载so库, e.g. "libcomobd-3G-SDK-1.0.0.so" loads the library comobd-3G-SDK-1.0.0.
	 */
	public static void initToSo(Context context, String soName) {
		appContext = context;
		// A name that is already bare passes through unchanged, so "comobd" also loads comobd.
		System.loadLibrary(soName.replaceFirst("^lib", "").replaceFirst("\\.so$", ""));
	}

	@SuppressLint("HardwareIds")
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// This call needs READ_PHONE_STATE, which TestSdk grants in the tests.
		return tm.getDeviceId();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		// Formatted at day precision in the default time zone, with a new formatter on each call.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static void saveDate(Context context, String date) {
		SharedPreferences.Editor editor = context.getSharedPreferences("SP", Context.MODE_PRIVATE).edit();
		editor.putString("DATE_KEY", date);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}

	/**
	 * 读取application的meta-data, "" when it is missing.
	 */
	public static String readMetaDataFromApplication(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. A missing key falls to the ""
			// default of getString.
			if (info.metaData != null)
				return info.metaData.getString(key, "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 格式化BD数据
	 */
	public static String replaceStrNew(String str) {
		return ObdDataFormatter.buildDisplayString(ObdDataFormatter.parse(str));
	}

	/**
	 * 关机: asks Android to power off through the context that initToSo got.
	 */
	public static void shutdown() {
		Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
		intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	/**
	 * 保存为dir下的upgrade.apk
	 */
	public static boolean saveToFile(byte[] data, String dir) {
		try {
			File folder = new File(dir);
			// The result of mkdirs is not checked. If the folder cannot be made, opening the
			// stream throws and the method returns false.
			folder.mkdirs();
			// Any upgrade.apk already in dir is overwritten.
			OutputStream out = new FileOutputStream(new File(folder, "upgrade.apk"));
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			AppLogger.log(TAG, "saveToFile:" + e);
			return false;
		}
	}

	/**
	 * 静默安装
	 */
	public static void installSilent(Context context, String apkPath) {
		try {
			PackageInstaller installer = context.getPackageManager().getPackageInstaller();
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(sessionId);
			InputStream in = new FileInputStream(apkPath);
			// Length -1 tells the session that the size is not known in advance.
			OutputStream out = session.openWrite("upgrade.apk", 0, -1);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// fsync pushes the written bytes to storage before the session is committed.
			session.fsync(out);
			in.close();
			out.close();
			// The install result comes back as an INSTALL_ACTION broadcast. Using sessionId as the
			// request code keeps each session's PendingIntent distinct.
			PendingIntent pending = PendingIntent.getBroadcast(context, sessionId,
					new Intent("com.ixsalor.zyobd.INSTALL_ACTION"), PendingIntent.FLAG_IMMUTABLE);
			session.commit(pending.getIntentSender());
			session.close();
		} catch (Exception e) {
			// Failures are only logged, so the caller gets no result either way.
			AppLogger.log(TAG, "installSilent:" + e);
		}
	}

	public static int getCodeVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 stands for a package that could not be found.
			return 0;
		}
	}
}

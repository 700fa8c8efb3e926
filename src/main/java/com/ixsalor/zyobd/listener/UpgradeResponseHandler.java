/*
 * Handles the HTTP response of an upgrade download. On success the body is saved under the upgrade
 * directory. Only if saving succeeds is an UPGRADE_ACTION broadcast sent and a silent install of
 * upgrade.apk started. Failures are only logged.
 */
package com.ixsalor.zyobd.listener;

import android.content.Context;
import android.content.Intent;

import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;
import com.ixsalor.zyobd.util.AppLogger;
import com.ixsalor.zyobd.util.Tools;

import org.apache.http.Header;

/**
 * 升級存檔回傳主程式
 */

public class UpgradeResponseHandler extends AsyncHttpResponseHandler {
	private static final String logTag = UpgradeResponseHandler.class.getName();
	
	private Context context;
	
	public UpgradeResponseHandler (Context context) {
		this.context = context;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		AppLogger.log(logTag, "onSuccess responseBody:" + new String(responseBody));
		// saveToFile reports success as a boolean, and the broadcast and install run only when it
		// returns true.
		boolean result = Tools.saveToFile(responseBody, "mnt/sdcard/app/upgrade/");
		if (result) {
				Intent intent = new Intent();
				intent.setAction("com.ixsalor.zyobd.UPGRADE_ACTION");
				// Receivers are notified before installSilent is invoked.
				context.sendBroadcast(intent);
				// The name upgrade.apk must match the file saveToFile writes into this directory,
				// or the install finds no file.
				Tools.installSilent(context, "mnt/sdcard/app/upgrade/upgrade.apk");
		}
    }
	
	@Override
	public void onFailure(int statusCode, Header[]headers, byte[] responseBody, Throwable error) {
		AppLogger.log(logTag, "onFailure statusCode:" + statusCode);
		AppLogger.log(logTag, "onFailure responseBody:" + responseBody);
	}
}

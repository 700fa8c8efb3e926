/*
 * Reacts to one broadcast action. A "flag" extra of "1" starts a service by action in a fixed
 * package; "2" and any other value do nothing.
 */
package com.ixsalor.zyobd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FWReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.comobot.tciov.fwe".equals(intent.getAction())) {
			if("2".equals(intent.getStringExtra("flag"))){

			}else if("1".equals(intent.getStringExtra("flag"))){
				// 启动OBD服务
				Intent service = new Intent("com.comobot.tciov.service.firmware_v1.1");
				// setPackage makes the service Intent explicit, which startService requires on
				// Android 5.0 and later.
				service.setPackage("com.comobot.tciov");
				context.startService(service);
			}
		}
	}
}

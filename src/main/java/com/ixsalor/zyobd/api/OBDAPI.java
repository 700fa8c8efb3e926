/*
 * Singleton that drives an OBD device link. The constructor prepares preferences, the cipher, the
 * device listener, IOAPI and a broadcast receiver; initObserver then starts the read and result
 * threads and sends the first command. Messages given to switchStr are matched against command
 * strings from getCommandByIdJNI and against literal markers. Depending on the match, switchStr
 * replies to the device, updates SharedPreferences, forwards data to ioApi and dataManager, or
 * reports to the StatusVehicleListener. Observers registered per channel receive IO results
 * through callBackJson and callBackString, and callUpgradeBack can stop the I/O threads and start
 * an UpgradeThread.
 */
package com.ixsalor.zyobd.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.ixsalor.ioobd.api.IOAPI;
import com.ixsalor.zyobd.database.DictDatabase;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.io.ObdReader;
import com.ixsalor.zyobd.io.ReadThread;
import com.ixsalor.zyobd.io.ResultThread;
import com.ixsalor.zyobd.io.WriteThread;
import com.ixsalor.zyobd.listener.CallbackListener;
import com.ixsalor.zyobd.listener.ObdDeviceListener;
import com.ixsalor.zyobd.listener.StatusVehicleListener;
import com.ixsalor.zyobd.listener.SwitchStrListener;
import com.ixsalor.zyobd.listener.UpgradeCallbackListener;
import com.ixsalor.zyobd.log.LogWriter;
import com.ixsalor.zyobd.manage.ObdDataManager;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;
import com.ixsalor.zyobd.receiver.FWReceiver;
import com.ixsalor.zyobd.timer.UpgradeThread;
import com.ixsalor.zyobd.util.AppLogger;
import com.ixsalor.zyobd.util.DesCipher;
import com.ixsalor.zyobd.util.Tools;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OBDAPI implements CallbackListener, SwitchStrListener,
		UpgradeCallbackListener, Subject {
	protected static final String logTag = OBDAPI.class.getName();
	protected Context context;
	protected SharedPreferences prefs;
	/**
	 * Result of the last queryMapElement call, read right after it by registerObserver; when
	 * called from there, both run under registerObserver's lock.
	 */
	protected boolean found;
	protected DesCipher cipher;
	/**
	 * Counts BD frames since the last ioApi.DataIn_BD call; it starts at 1, so with the default
	 * interval of 4 the first report comes on the third BD frame (2, 3, 4), and later ones come
	 * every fourth frame after the reset to 0.
	 */
	protected int frameCount = 1;

	protected ObdDeviceListener deviceListener = null;

	protected ObdDataManager dataManager;
	protected WriteThread writeThread;
	protected ReadThread readThread;
	protected ResultThread resultThread;
	protected static OBDAPI instance;
	protected ObdDevice device;

	public static IOAPI ioApi = null;

	/**
	 * Static listener reached only through getSv and setSv; switchStr reports to the instance
	 * field statusListener set in the constructor, not to this one.
	 */
	public static StatusVehicleListener sharedStatusListener;// 缓存回调接口
	protected StatusVehicleListener statusListener;

	protected String carNumber = null;
	protected int multiNetworksFlag = 0;
	protected int upgradeCount = 0;

	protected int counter = 0;
	public static CrashReport crashReport;

	protected int state = 1;
	/**
	 * Only the value 1 lets the version branch of switchStr send the car-protocol command, which
	 * then moves the step to 2; initObserver resets it to 0.
	 */
	protected int carProtocolStep = 0;
	/**
	 * Set when that car-protocol command is sent and cleared by the next DP reply in switchStr,
	 * which always sends its follow-up command while the flag is set.
	 */
	protected boolean protocolPending = false;

	/**
	 * Holds at most one observer, see registerOwnObserver.
	 */
	protected ArrayList ownObservers;// 主动注册的观察者
	/**
	 * Each element is a one-entry HashMap from channel key to Observer, built by setMap; the
	 * lookup loops read only the first entry of each map.
	 */
	protected ArrayList observerMaps;// 被动注册的观察者

	public static LogWriter logWriter = null; 

	// 单例
	public synchronized static OBDAPI getInstance(Context context,
			StatusVehicleListener listener, String carnumber,
			int multiNetworksFlag, CrashReport crashReport) {
		// Once the instance exists, later calls return it and ignore all their arguments.
		if (instance == null)
			instance = new OBDAPI(context, listener, carnumber,
					multiNetworksFlag, crashReport);
		return instance;
	}

	private OBDAPI(Context context, StatusVehicleListener listener,
			String carnumber, int multiNetworksFlag, CrashReport crashreport) {
		OBDAPI.crashReport = crashreport;
		this.context = context;
		logWriter = LogWriter.open();
		// Passes the native library name to Tools before initObserver makes its first
		// getCommandByIdJNI call.
		Tools.initToSo(context, "libcomobd-3G-SDK-1.0.0.so");
		this.carNumber = carnumber;
		this.multiNetworksFlag = multiNetworksFlag;
		statusListener = listener;
		ownObservers = new ArrayList();
		observerMaps = new ArrayList();

		device = ObdDevice.getInstance();
		DictDatabase.initialize(context);// 实例化数据库工具

		// The values that switchStr caches (VIN_KEY, PID_KEY, DP_KEY, dtc_counts, ignition_count,
		// firmware_version and others) live in this private preferences file named SP.
		prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);

		cipher = new DesCipher();

		deviceListener = new ObdDeviceListener(context, device);

		// The device listener built just above is passed into IOAPI, so it must be created first.
		ioApi = IOAPI.getInstance(context, deviceListener, crashReport);

		// 向系统中注册广播接受器
		IntentFilter filter = new IntentFilter();
		FWReceiver fwreceiver = new FWReceiver();
		filter.addAction("com.comobot.tciov.fwe");
		// The receiver is registered before the broadcast below is sent, so it is already
		// listening for that broadcast with flag "1".
		context.registerReceiver(fwreceiver, filter);

		Intent intent = new Intent();
		intent.setAction("com.comobot.tciov.fwe");
		intent.putExtra("flag", "1");
		context.sendBroadcast(intent);
	}

	/**
	 * Must follow getInstance. Each call builds a new data manager, initializes IOAPI and creates
	 * and starts another read and result thread pair.
	 */
	public void initObserver() {
		dataManager = new ObdDataManager(this);

		ioApi.InitIO();// ioApi初始化

		// switchStr and callBack use dataManager, writeThread and resultThread, so these are
		// created before the reader thread starts.
		writeThread = new WriteThread(device); // 写线程
		// This instance is passed for both listener parameters of the reader.
		readThread = new ReadThread(device, this,// 初始化一个读线程
				this, new ObdReader(device, context));
		readThread.start();
		resultThread = new ResultThread(this);// 结果线程
		resultThread.start();

		// 重置协议步骤
		carProtocolStep = 0;
		// The protocol step was reset to 0 just before this first command; it only advances in
		// switchStr's version branch.
		device.sendCommand(cipher
				.decrypt(getCommandByIdJNI(1001)));
		// 输出一个日志
		String imei = Tools.getImei(context);
		logWriter.print("SO+" + imei);
		
		// An empty DATE_KEY means no date is stored yet, so today's date from Tools.getDate is
		// saved; a stored value is left unchanged.
		String dataKey = prefs.getString("DATE_KEY", "");
		if ("".equals(dataKey)) {
			Tools.saveDate(context, Tools.getDate());
		}
	}

	public void restartRead() {
		// A stopped ReadThread is not reused; a new one is built with the same device and
		// listeners and a fresh ObdReader.
		readThread = new ReadThread(device, this, this, new ObdReader(device,
				context));
		readThread.start();
	}

	/**
	 * 回调
	 */
	@Override
	public String callBack(String message) {
		// 往结果线程中插入待处理的数据。
		resultThread.process(message);
		// The message is handled later on resultThread, so this always returns an empty string at
		// once.
		return "";
	}

	/**
	 * 判断指令
	 */
	@SuppressLint("NewApi")
	@Override
	public String switchStr(String message) {
		// Branches are tested in order with contains, so a message that matches several markers is
		// handled only by the first one. For example, any text containing "41 " goes to
		// callBackCode before the DP, timer and power checks are tried.
		if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3011)))) {

			device.sendCommand("3G_CARPROTOCOL$CP:0");
		} else if (message.contains("CARPROTOCOL$")) {
			// Both known metadata values lead to empty branches, so this message type has no
			// effect beyond the lookup.
			String meta = Tools.readMetaDataFromApplication(this.context,
					"system.meta_key");
			if (meta.contains("comobot_cw")) {
			} else if (meta.contains("comobot_hilian")) {
			}
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(4004)))) {
			device.sendCommand(cipher
					.decrypt(getCommandByIdJNI(1011)));
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3005)))) {
			device.sendCommand(cipher
					.decrypt(getCommandByIdJNI(1011)));
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3013)))) {
			// Everything after the first '$' is the version that is reported to the listener and
			// stored as firmware_version.
			String version = message.split("\\$")[1];
			statusListener.callBackVersion(version);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("firmware_version", version);
			editor.commit();
			String firmwareVersion = "", appVersion = "";
			// firmwareVersion is the text after the first '_' in the second space-separated token;
			// for example, a token A_1.2.3_B gives 1.2.3. A value shorter than five characters in
			// a token that contains V2 or V3 is treated as 1.1.0.
			String[] version_bin = message.split(" ");
			if (version_bin.length > 1) {
				String[] verList = version_bin[1].split("\\_");
				if (verList.length > 1)
					firmwareVersion = verList[1];
				if (firmwareVersion.length() < 5
						&& (version_bin[1].contains("V2") || version_bin[1]
								.contains("V3"))) {
					firmwareVersion = "1.1.0";
				}
			}

			// appVersion is the third '_'-separated part of the system.bin_key metadata; for
			// example, x_y_1.2.3 gives 1.2.3. With fewer parts it stays empty.
			String[] str = Tools
					.readMetaDataFromApplication(this.context, "system.bin_key").split("\\_");
			if (str.length > 2) {
				appVersion = str[2];
			}
			if (!appVersion.isEmpty()) {
				logWriter.print("read:" + firmwareVersion + ",meta:" + appVersion);
			}
			// An empty appVersion counts as up to date. Only at step 1 is the stored
			// CARPROTOCOL_KEY (default 0) sent; the step then becomes 2, so it is not sent again
			// until initObserver resets the step.
			if (appVersion.isEmpty() || firmwareVersion.equals(appVersion)) {// 最新
				if (carProtocolStep == 1) {
					String carprotocolKey = prefs.getString("CARPROTOCOL_KEY", "0");
					device.sendCommand("3G_CARPROTOCOL$CP:"+ carprotocolKey);
					carProtocolStep = carProtocolStep + 1;
					protocolPending = true;
				}
			}
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3007)))) {// 检测到点火计数
			// The first five characters after the first '$' are the count. A stored -1 means none
			// was saved yet, so the first count always fires; after that only a larger count
			// fires. For example, with 12 stored, 00013 fires and stores 13, while 00012 does
			// nothing.
			String ignitionCount = message.split("\\$")[1].substring(0, 5);
			int storedIgnitionCount = prefs.getInt("ignition_count", -1);
			if (storedIgnitionCount == -1 || storedIgnitionCount < Integer.valueOf(ignitionCount)) {
				statusListener.callBack("IGNITION");
				ioApi.DataIn_Event("ATPOWERON$IGNITION:00;IGNITION:00");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("ignition_count", Integer.valueOf(ignitionCount));
				editor.commit();
			}
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3014)))) {// 接受到VIN码
			String vin = message.split("\\$")[1];
			statusListener.callBackVIN(vin);
			// 检查VIN码，不一样则删除PID缓存
			String vinKey = prefs.getString("VIN_KEY", "");
			// A stored VIN that differs from the new one clears PID_KEY, so PID replies cached
			// under another VIN are dropped; an empty stored VIN clears nothing.
			if (vinKey.length() > 0 && !vinKey.equals(vin)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("PID_KEY", "");
				editor.commit();
			}
			
			// 更新VIN码
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VIN_KEY", vin);
			editor.commit();
		} else if (message.contains("CMD:")
				|| message.contains("41 ")) {
			statusListener.callBackCode(message);

			// 缓存PID支持信息，Key:PID_KEY
			if (message.contains("41 00")) {
				String temp, nextpid;
				temp = prefs.getString("PID_KEY", "");
				if (!temp.contains(message)) {
					nextpid = temp + message;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("PID_KEY", nextpid);
					editor.commit();
				}
			}
		}
		else if (message.contains(getCommandByIdJNI(4006))) {
			// The previous DP value is read before it is overwritten, so the check below compares
			// old and new; a message without '$' stores an empty DP.
			String storedDp = prefs.getString("DP_KEY", "");
			String dp = "";
			String[] parts = message.split("\\$");
			if (parts.length > 1) {
				dp = parts[1];
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DP_KEY", dp);
			editor.commit();
			if (!message.contains("NONSUPPORT")) {
				// 当VIN码和协议出现匹配不正确的状态时，需要发送命令。
				String vin = prefs.getString("VIN_KEY", "");
				// The follow-up command goes out when a protocol was just sent, a VIN is known, or
				// the DP value changed. A NONSUPPORT reply never sends it, and either way the
				// pending flag is cleared.
				if (protocolPending || vin.length() > 0 || !storedDp.equals(dp)) {
					device.sendCommand(cipher
							.decrypt(getCommandByIdJNI(1007)));
				}
			}
			protocolPending = false;
		}
		// TIMER
		else if (message.contains(getCommandByIdJNI(4007))) {
			// 定时回调
			statusListener.callBack("TIMER");
		}// SHOCK
		else if (message.contains(getCommandByIdJNI(4008))
				|| message.contains(getCommandByIdJNI(4009))) {
			// The three characters after "SHOCK$" are sent to the listener as EVENT_SHOCK:xxx.
			String info = message.split("SHOCK\\$")[1].substring(0, 3);
			statusListener.callBack("EVENT_SHOCK" + ":" + info);
			logWriter.print("EVENT_SHOCK ->callback" + ":" + info);
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3006)))) {
			AppLogger.log(logTag, "3G进入自关机流程");
			Tools.shutdown();

		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3009)))) {// 发生钥匙关闭
			// Messages containing #ATPOWEROFF$OK are ignored. Otherwise IO is stopped and a
			// delayed power-off is scheduled from POWEROFF_KEY (default 10).
			if (!message.contains("#ATPOWEROFF$OK")) {
				ioApi.QueueACTION();// io停止
				statusListener.callBack("FLAMEOUT");
				int powerOffDelay = prefs.getInt("POWEROFF_KEY", 10);//获取关机延迟，默认是10
				writeThread.delayPowerOff(powerOffDelay);

				if (message.contains("$")) {
					// The -1 limit keeps trailing empty parts, so a message ending in '$' yields
					// an empty string at index 1 instead of a shorter array.
					String tempPower = message.split("\\$", -1)[1];
					dataManager.update("ATDR$" + tempPower);
					ioApi.DataIn_Event("ATPOWEROFF$" + tempPower);
				}
				logWriter.print("POWEROFF********");
				LogWriter.checkLogSize();
				LogWriter.deleteLOSTDIR();

			}
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(3002)))) {// 发生点火
			// Messages containing #ATPOWERON$OK are ignored. Otherwise this broadcasts the
			// cancel-listener action, reports IGNITION and calls writeThread.cancel, the
			// counterpart of delayPowerOff in the power-off branch.
			if (!message.contains("#ATPOWERON$OK")) {
				Intent intent = new Intent("com.comobot.ioobd.CANCEL_LISTENER_ACTION");// 点火以后发送广播
				context.sendBroadcast(intent);
				statusListener.callBack("IGNITION");
				ioApi.DataIn_Event("ATPOWERON$IGNITION:00;IGNITION:00");
				writeThread.cancel();
			}
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(4001)))) {
			device.sendCommand(cipher
					.decrypt(getCommandByIdJNI(1015)));
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(4003)))
				|| message.contains(cipher
						.decrypt(getCommandByIdJNI(4002)))) {
			device.sendCommand(cipher
					.decrypt(getCommandByIdJNI(1016)));
		} else if (message.contains(cipher
				.decrypt(getCommandByIdJNI(4005)))) {
			// 不处理
		} else if (message.contains("BD$") || message.contains("ATDTC$")) { // BD&ATDTC
			// Only messages that start with BD$ get speed, DTC and frame handling. When BD$
			// appears later in the text, only the part before it is kept, and an ATDTC$ message
			// without BD$ goes to dataManager unchanged.
			if (message.contains("BD$") && message.startsWith("BD$")) {// BD数据处理
				// With @4 present, the IO speed is forwarded: values above 0.001 and below 1
				// become 1, and others are truncated. For example, 0.5 sends 3G_SG:001, 12.7 sends
				// 3G_SG:012, and a result of 0 sends nothing.
				if (message.contains("@4") && ioApi != null) {// 以ioapi数据取的速度
					float speed = ioApi.DataOut_SPD();
					int newSpeed = 0;
					if (speed > 0.001 && speed < 1) {// 大于0.001且小于1时作为1处理，以防因为换算失去精度，速度强制为0
						newSpeed = 1;
					} else {
						newSpeed = (int) speed;
					}
					if(newSpeed>0){
						String gSpeed=String.format("3G_SG:%03d",newSpeed);//格式:三位数字
						device.sendCommand(gSpeed);
					}
				}
				if (message.contains("&")) {
					// The DTC text runs from the D after the first ";D" to the next ';'. A comma
					// is inserted after its third character, and every D becomes #ATDTC$DTC:.
					int begin = message.indexOf(";D") + 1;// 找到故障码开始的位置
					int end = message.indexOf(";", begin);// 找到故障码结束的位置
					String dtcval = message.substring(begin, end);
					StringBuffer arg = new StringBuffer(dtcval);
					arg.insert(3, ',');
					dtcval = arg.toString().replace("D", "#ATDTC$DTC:");
					dataManager.update(dtcval);

					// Only a DTC string that differs from the cached dtc_counts (default none) is
					// stored and reported. Each '&'-separated part after the first goes to the log
					// and to ioApi.DataIn_DTC, so an unchanged fault list is not sent twice.
					String sharedDTC = prefs.getString("dtc_counts", "none");// 获取缓存中的dtc
					String[] temp = dtcval.split("\\&");
					if ("none".equals(sharedDTC) || !dtcval.equals(sharedDTC)) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("dtc_counts", dtcval);
						editor.commit();
						for (int i = 0; i < temp.length; i++) {
							if (i < temp.length - 1) {
								logWriter.print("dtc:" + temp[i + 1]);
								ioApi.DataIn_DTC(temp[i + 1]);
							}
						}
					}
				}
				// The part before the first '@' is cleaned by Tools.replaceStrNew for dataManager;
				// the uncleaned part is what DataIn_BD receives.
				String msgTemp = message.split("@")[0];
				dataManager.update(Tools.replaceStrNew(msgTemp));
				frameCount++;
				
				// fre_1 (default "4") sets how many BD frames pass between DataIn_BD calls.
				int fm = Integer.valueOf(prefs.getString("fre_1", "4"));
				if ((frameCount) >= fm) { //默认每4帧上报一次
					ioApi.DataIn_BD(msgTemp);
					frameCount = 0;//初始化
					
				}
			} else if (message.contains("BD$") && !message.startsWith("BD$")) {
				dataManager.update(message.split("BD\\$")[0]);
			} else {
				dataManager.update(message);
			}
		} else {
			// Any message not matched above goes to callBackCode when a listener is set.
			if (statusListener != null)
				statusListener.callBackCode(message);
		}

		return "";
	}

	/**
	 * 按通道注册观察者
	 */
	@Override
	public synchronized void registerObserver(String channel, Observer o) {
		// A channel that is already present keeps its first observer, and the new one is dropped;
		// queryMapElement reports the match through the found field.
		if (observerMaps.size() > 0) {
			queryMapElement(observerMaps, channel);
			if (found)
				return;
			else
				setMap(channel, o);
		} else
			setMap(channel, o);
	}

	/**
	 * 查询map中相应的key
	 * 
	 * @param queryArrayList
	 * @param key
	 */
	public void queryMapElement(ArrayList queryArrayList, String key) {
		// Walks the one-entry maps and stops at the first key equal to key by moving i to the end;
		// found ends true on a match and false otherwise.
		for (int i = 0; i < observerMaps.size(); i++) {
			HashMap observerMap = (HashMap) observerMaps.get(i);
			Set mapSet = observerMap.entrySet();
			java.util.Iterator iter = mapSet.iterator();
			Map.Entry mEntry = (Map.Entry) iter.next();

			if (mEntry.getKey().toString().equals(key)) {
				found = true;
				i = observerMaps.size();
			} else
				found = false;
			continue;
		}
	}

	/**
	 * 将通道和他对应的回调值封装成map
	 * 
	 * @param key
	 * @param value
	 */
	public void setMap(String key, Observer value) {
		// Each channel gets its own single-entry map, which the lookup loops rely on when they
		// read only the first entry.
		HashMap observerMap = new HashMap();
		observerMap.put(key, value);
		observerMaps.add(observerMap);
	}

	/**
	 * 注册,主动注册的方式,只能单个
	 * 
	 * @param methodkey
	 * @param o
	 */
	@Override
	public void registerOwnObserver(String methodkey, Observer o) {
		// Only the first observer is kept, and methodkey is not used.
		if (ownObservers.size() == 0)// 只能注册一个。
			ownObservers.add(o);
		else
			return;
	}

	/**
	 * 移除,某个回调通道
	 * 
	 * @param key
	 */
	@Override
	public synchronized void removeObserver(String key) {
		for (int i = 0; i < observerMaps.size(); i++) {
			HashMap observerMap = (HashMap) observerMaps.get(i);
			Set mapSet = observerMap.entrySet();
			java.util.Iterator iter = mapSet.iterator();
			Map.Entry mEntry = (Map.Entry) iter.next();
			// Compares the stored key directly with key, unlike notifyObservers, which compares it
			// with a hash string.
			if (mEntry.getKey().toString().equals(key))
				observerMaps.remove(i);
			else
				continue;
		}
	}

	// 保留
	@Override
	public void removeObserver(Observer o) {
	}

	/**
	 * 通过channel定向返回json数据
	 * 
	 * @param channel
	 * @param object
	 */
	@Override
	public synchronized void notifyObservers(String channel, JSONObject object) {
		for (int i = 0; i < observerMaps.size(); i++) {
			HashMap observerMap = (HashMap) observerMaps.get(i);
			Set mapSet = observerMap.entrySet();
			java.util.Iterator iter = mapSet.iterator();
			Map.Entry mEntry = (Map.Entry) iter.next();
			// Stored keys are matched against the decimal string of channel.hashCode(), not the
			// channel text, so an observer is reached only when it was registered under that hash
			// string; every matching entry is updated.
			if (mEntry.getKey().toString()
					.equals(String.valueOf(channel.hashCode()))) {
				Observer mObserver = (Observer) mEntry.getValue();
				mObserver.update(object);
			} else
				continue;
		}
	}

	/**
	 * 通过channel定向返回string数据
	 * 
	 * @param channel
	 * @param str
	 */
	@Override
	public synchronized void notifyObservers(String channel, String str) {
		for (int i = 0; i < observerMaps.size(); i++) {
			HashMap observerMap = (HashMap) observerMaps.get(i);
			Set mapSet = observerMap.entrySet();
			java.util.Iterator iter = mapSet.iterator();
			Map.Entry mEntry = (Map.Entry) iter.next();
			// Uses the same hash-string matching as the JSON version but delivers the string.
			if (mEntry.getKey().toString()
					.equals(String.valueOf(channel.hashCode()))) {
				Observer mObserver = (Observer) mEntry.getValue();
				mObserver.update(str);
			} else
				continue;
		}
	}

	/**
	 * 主动注册观察者的通知，当前不分发数据
	 * 
	 * @param methodkey
	 * @param object
	 * @param value
	 */
	@Override
	public void notifyOwnObserver(String methodkey, JSONObject object,
			String value) {
		for (int i = 0; i < ownObservers.size(); i++) {
			Observer mObserver = (Observer) ownObservers.get(i);
		}
	}

	/**
	 * 调用IO json
	 */
	@Override
	public String callBackJson(JSONObject msg, String channel) {
		// Routes IO JSON results to the channel's observers and always returns null.
		notifyObservers(channel, msg);
		return null;
	}

	/**
	 * 调用IO string
	 */
	@Override
	public String callBackString(String msg, String channel) {
		// Routes IO string results to the channel's observers and always returns null.
		notifyObservers(channel, msg);
		return null;
	}

	/**
	 * Stops the result thread, then the reader, closes IO and waits three seconds before starting
	 * UpgradeThread with this instance as its callback; an interrupt only shortens the wait.
	 */
	public void launRDO() {
		logWriter.print("launRDO...");
		resultThread.stopRunning();// 停止结果线程
		readThread.stopRunning();// 停止读线程
		try {
			ioApi.closeIO();
			Thread.sleep(3000);// 休眠3秒
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logWriter.print("upgradeThread.start()...");
		UpgradeThread upgradeThread = new UpgradeThread(device, context, this);
		upgradeThread.start();
	}

	@Override
	public void callUpgradeBack(boolean flag) {
		if (flag) {
			// Counts calls with flag true. The launch happens only when the count is exactly 5
			// before the increment, which is the sixth true call; later true calls only log, and
			// false calls change nothing.
			if (upgradeCount >= 5) {
				logWriter.print("upgradeFlag:" + upgradeCount);
				if (upgradeCount == 5) {
					logWriter.print("upgrade is begin...");
					launRDO();
				}
			}
			upgradeCount++;
			logWriter.print("upgradeFlag01:" + upgradeCount);
		}
	}

	/**
	 * 对外提供的发送指令接口
	 * 
	 * @param write
	 *            即将发送的字符串
	 * @return 写命令退出码
	 */
	public int sendCode(String write) {
		// Returns 1 without a status listener, 2 when the trimmed text is longer than 32
		// characters, 3 when the format check fails, and 0 after sending.
		if (null == statusListener) {
			logWriter.print("ATcode[callnull]" + write);
			return 1;// 应用中应该判断值return的是1，回调
		}
		char[] code = write.trim().toCharArray();// 去掉头尾的空格
		if (code.length > 32) {
			logWriter.print("ATcode[>32]" + write);
			return 2;
		}
		// The command is rejected only when all three tests fail: the first character is neither
		// 'A' nor '0' and the third is not '_'. For example, 3G_SG:001 passes through its
		// underscore.
		if (code[0] != 'A' && code[0] != '0' && code[2] != '_') {
			logWriter.print("ATcode[error]" + write);
			return 3;
		}
		logWriter.print("ATcode:" + write);
		// The untrimmed text is sent, not the trimmed copy checked above.
		device.sendCommand(write);
		return 0;
	}

	// 写入日志
	public void obdlogs(String line) {
		logWriter.print(line);
	}

	// 设置日志开关
	public void setobdlogs(Boolean enabled) {
		// Sets a static switch on LogWriter, so it applies to every user of the shared writer.
		LogWriter.logEnabled = enabled;
	}

	public StatusVehicleListener getSv() {
		return sharedStatusListener;
	}

	public void setSv(StatusVehicleListener listener) {
		OBDAPI.sharedStatusListener = listener;
	}

	public void lunDTC() {
	}

	/**
	 * Implemented in native code; most call sites pass its result through cipher.decrypt
	 * before use.
	 */
	public static native String getCommandByIdJNI(int paramInt);

	/**
	 * Exposes the static IOAPI set in the constructor; it is null before the first getInstance.
	 */
	public IOAPI getDataF() {
		return ioApi;
	}
}

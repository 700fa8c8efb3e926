/*
 * Turns GPS fixes from Android's LocationManager into reports. start chooses a provider, handles
 * the last known location, then registers GpsStatusListener and GpsLocationListener. Those
 * listeners call back into handleLocation and update satelliteCount. For each fix handleLocation
 * sends the speed to IOAPI and, every few fixes set by the "fre_0" preference, a pipe-separated
 * location string. It also passes a JSON copy of the fix to the callback unless the vehicle has
 * been stationary for too long. reportCounter, satelliteCount and the static stationaryCount carry
 * state from one fix to the next.
 */
package com.ixsalor.zyobd.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.ixsalor.ioobd.api.IOAPI;
import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReporter {
	protected Context context;
	// 安卓原生定位服务
	protected LocationManager locationManager;
	protected CallbackListener callback = null;
	// 坐标数据管理者
	private IOAPI ioApi = null;
	// 查询到的卫星数量
	protected int satelliteCount = 0;

	// 上报数据计数 满足个数即上报
	protected int reportCounter = 1;
	// 存储配置相关的东西
	protected SharedPreferences preferences;
	/**
	 * Static, so the count is shared by every LocationReporter instance; only a moving fix resets
	 * it.
	 */
	private static int stationaryCount = 0;
	private final int MAX_STATIONARY_COUNT = 20;
	protected final static String TAG = LocationReporter.class.getName();

	public LocationReporter(Context context, CallbackListener callback, IOAPI ioApi) {
		this.context = context;
		this.callback = callback;
		this.ioApi = ioApi;
		preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	/**
	 * Both listeners hold this instance and read locationManager, which start assigns before
	 * registering them.
	 */
	protected LocationListener locationListener = new GpsLocationListener(this);
	GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

	
	
	/****************************************************************************
	 * @work:开始定位服务
	 ****************************************************************************/
	public final void start() {
		try {
			// 初始化服务
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// 设置定位的模式 gps或网络
			Criteria criteria = new Criteria();
			// 设置精度 精确
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 是否需要速度信息
			criteria.setSpeedRequired(true);
			// 是否允许付费
			criteria.setCostAllowed(true);
			// 设置是否需要方位信息
			criteria.setBearingRequired(true);
			// 设置是否需要海拔信息
			criteria.setAltitudeRequired(true);
			// 设置电源需求(枚举值)
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 根据设置好的条件,选择位置服务
			String provider = locationManager.getBestProvider(criteria, false);
			// getBestProvider is called with enabledOnly false, so it may name a disabled provider
			// whose last location is null. A null provider makes this call throw, and that
			// exception is caught by the general branch below.
			handleLocation(locationManager.getLastKnownLocation(provider));
		} catch (SecurityException e) {
			// A SecurityException, for example when location permission is missing, returns before
			// any listener is registered.
			OBDAPI.logWriter.print("INIT END.");
			return;
		} catch (Exception e) {
			// Other exceptions are logged and listener registration still goes ahead.
			OBDAPI.logWriter.print("init end.");
		}
		// 添加卫星监听器
		locationManager.addGpsStatusListener(gpsStatusListener);
		// 监听GPS状态的更新
		// 最后参数 0 米  1000毫秒 = 1秒
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0F, locationListener);
	}

	/****************************************************************************
	 * @param:newLocation
	 * @work:定位处理器
	 ****************************************************************************/
	protected final void handleLocation(Location newLocation) {
		// A null fix takes the else branch and reports a speed of -1.
		if (newLocation != null) {
			double lat = newLocation.getLatitude();
			double lng = newLocation.getLongitude();
			double alt = newLocation.getAltitude();
			double spd = newLocation.getSpeed(); // m/s
			double bearing = newLocation.getBearing();
			double acc = newLocation.getAccuracy(); // m
			// getTime returns epoch milliseconds, stored here as a double.
			double time = newLocation.getTime(); // ms
			//封装json
			JSONObject json = new JSONObject();
			try {
				json.put("lat", lat);
				json.put("lng", lng);
				json.put("altitude", alt);
				json.put("speed", spd);
				json.put("bearing", bearing);
				json.put("accuracy", acc);
				json.put("time", time);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringBuilder resultBuilder = new StringBuilder();
			resultBuilder.append("latitude:").append(lat);
			resultBuilder.append("  lontitude:").append(lng);
			resultBuilder.append(" altitude:").append(alt);
			resultBuilder.append(" speed:").append(spd);
			resultBuilder.append(" bearing:").append(bearing);
			resultBuilder.append("  accuracy:").append(acc);
			if (ioApi != null) {
				// Speed in m/s goes to IOAPI on every fix. The full location string below is sent
				// only when reportCounter reaches the "fre_0" value, default "2". A non-numeric
				// value makes Integer.valueOf throw NumberFormatException. With the default, the
				// counter goes from 1 to 2 and reports on the first fix, then resets to 0, so
				// every second fix after that reports.
				ioApi.DataIn_SPD(spd);
				// 累计上报总次数
				reportCounter++;
				// 达到配置的次数后上报
				if (reportCounter >= Integer.valueOf(preferences.getString("fre_0", "2"))) {

					StringBuilder dataBuilder = new StringBuilder();
					// Produces, for example, "116.4|39.9||12.5|90.0|50.0|Times|8": longitude,
					// latitude, an empty field, speed, bearing, altitude, the word Times, and the
					// satelliteCount from the latest satellite status event.
					dataBuilder.append(String.valueOf(newLocation.getLongitude())).append("|"); // 经度
					dataBuilder.append(newLocation.getLatitude()).append("||"); // 纬度
					dataBuilder.append(newLocation.getSpeed()).append("|"); // 速度
					dataBuilder.append(newLocation.getBearing()).append("|"); // 方向
					dataBuilder.append(newLocation.getAltitude()).append("|"); // 高度
					dataBuilder.append("Times").append("|");
					dataBuilder.append(satelliteCount);
					// 发送到SDK 上报采集数据
					ioApi.DataIn_Loc(dataBuilder.toString());
					// Resets to 0, not to the starting value of 1, so from here on it takes the
					// full "fre_0" count of fixes to report again.
					reportCounter = 0;
				}
			}
			if (callback != null) {
				// 车辆静止不动时上报20次位置信息 然后静默
				String gpsData = json.toString();

				// 每回引起一次触发
				if (spd < 0.000001) {
					// 静止不动
					stationaryCount++;
				} else {
					// 如果车机正在移动
					stationaryCount = 0;
				}
				// A speed below 0.000001 counts as stationary. The counter is raised before this
				// check, so a stationary run sends 19 callbacks (counts 1 to 19). The 20th and
				// later stationary fixes are suppressed until a moving fix resets the count to 0.
				if (stationaryCount < MAX_STATIONARY_COUNT) {
					callback.callBack(gpsData);
				}
			}

		} else {
			// 上报 速度数据告知SDK 没有GPS信号，自己采集
			if (ioApi != null) {
				// -1 tells IOAPI that there is no GPS fix for this update.
				ioApi.DataIn_SPD(-1);
			}
		}
	}
}

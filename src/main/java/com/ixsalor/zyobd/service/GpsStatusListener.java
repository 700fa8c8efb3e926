/*
 * Logs GPS engine events for a LocationReporter. On each satellite status event it rebuilds the
 * owner's satelliteCount and a JSON array of satellite details. The array is sent as a string to
 * the owner's callback under the command "GpsSatellite". LocationReporter later appends
 * satelliteCount to its location report, so this listener and handleLocation share that field.
 */
package com.ixsalor.zyobd.service;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixsalor.zyobd.util.AppLogger;

/**
 * @work: 当GPS卫星状态发生改变时，触发此方法
 */
final class GpsStatusListener implements android.location.GpsStatus.Listener {
    final LocationReporter owner;

    GpsStatusListener(LocationReporter service) {
        owner = service;
    }

    public final void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                AppLogger.logStatus(LocationReporter.TAG, "定位启动");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                AppLogger.logStatus(LocationReporter.TAG, "定位结束");
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                AppLogger.logStatus(LocationReporter.TAG, "第一次定位");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                AppLogger.logStatus(LocationReporter.TAG, "卫星状态改变");
                // 获取当前状态
                GpsStatus gpsStatus = owner.locationManager.getGpsStatus(null);
                // 获取卫星颗数的默认最大值
                int maxSatellites = gpsStatus.getMaxSatellites();
                // 创建一个迭代器保存所有卫星
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                // 创建一个空数组 存放 卫星数据
                JSONArray array = new JSONArray();
                // 每次状态改变重新计数
                owner.satelliteCount = 0;
                // The check uses <=, so the loop stops after at most maxSatellites + 1 entries;
                // with a maximum of 32, up to 33 satellites are read.
                while (iters.hasNext() && owner.satelliteCount <= maxSatellites) {
                    GpsSatellite s = iters.next();
                    // Each entry holds usedinfix, elevation, azimuth, snr and prn. The count
                    // includes every listed satellite, not only those used in the fix.
                    JSONObject json = new JSONObject();
                    try {
                        // 用于表示星座中的卫星。查询此卫星在估计当前位置中的使用情况（GPS_EVENT_SATELLITE_STATUS 事件期间，此状态有效）。如果在当前位置评估中使用了此卫星的数据，则该方法返回
                        // true
                        json.put("usedinfix", s.usedInFix()); // 卫星是否定位
                        // 获取卫星的仰角
                        json.put("elevation", s.getElevation());
                        // 获取卫星的方位角。卫星的方位角是指从子午线北向或真北方向起始，沿着地平线度量到卫星垂直圈所经过的地平弧
                        json.put("azimuth", s.getAzimuth());
                        // 获取此GPS 卫星的信噪比 SNR ／信号噪音比 越高越好
                        json.put("snr", s.getSnr());
                        // 获取卫星的伪随机噪音（伪随机数）码 可以作为一个唯一的编号，来获取它的其他属性
                        json.put("prn", s.getPrn());
                        // 将刚刚组装好的 JSON 添加到 JSON数组
                        array.put(json);

                    } catch (JSONException e) {
                        // A satellite whose put fails is left out of the array but is still
                        // counted below, so satelliteCount can exceed the array length.
                        e.printStackTrace();
                    }
                    owner.satelliteCount = owner.satelliteCount + 1;
                }
                // 将搜索到的卫星数据交给回调
                if (owner.callback != null && array.length() > 0) {
                    // An empty array is never sent, so no callback fires when no satellites are
                    // listed.
                    owner.callback.callBackString(array.toString(), "GpsSatellite");
                }

                AppLogger.logStatus(LocationReporter.TAG, "搜索到：" + owner.satelliteCount + "颗卫星");
                break;

        }
    }

}

/*
 * Receives location events for a LocationReporter and passes fixes to its handleLocation. It logs
 * provider status changes and ignores the provider being disabled.
 */
package com.ixsalor.zyobd.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.ixsalor.zyobd.util.AppLogger;

/**
 * @work:设置监听GPS的状态的变化
 */
final class GpsLocationListener implements LocationListener {
    final LocationReporter owner;

    GpsLocationListener(LocationReporter service) {
        owner = service;
    }

    // GPS的状态变化(这个方法执行前提GPS正常)
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                AppLogger.logStatus(LocationReporter.TAG, "当前GPS状态为服务区外状态");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                AppLogger.logStatus(LocationReporter.TAG, "当前GPS状态为暂停服务状态");
                break;
            case LocationProvider.AVAILABLE:
                AppLogger.logStatus(LocationReporter.TAG, "当前GPS状态为可见状态");
                break;

        }
    }

    // 用户开启GPS
    public final void onProviderEnabled(String provider) {
        // getLastKnownLocation may return null; handleLocation treats null as having no fix and
        // reports a speed of -1 to IOAPI.
        Location location = owner.locationManager.getLastKnownLocation(provider);
        owner.handleLocation(location);
    }

    // 用户关闭了GPS
    public final void onProviderDisabled(String provider) {

    }

    // 位置变化时触发
    public final void onLocationChanged(Location location) {
        // Runs for each update requested in LocationReporter.start, which asks for the GPS
        // provider every 1000 ms with no minimum distance.
        owner.handleLocation(location);
    }

}

package com.ixsalor.robolectric;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for Android's GPS status service under Robolectric. Robolectric's SDK 35 drops
 * GpsStatus, which Android keeps for apps targeting SDK 30 or lower: this shadow keeps the
 * GpsStatus listeners, answers getGpsStatus with the latest satellites, and lets a run deliver a
 * satellite status event.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<GpsStatus.Listener>();
	private GnssStatus satellites = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(satellites, 0);
	}

	/** the satellites now in view, then GPS_EVENT_SATELLITE_STATUS to each listener */
	public void sendSatelliteStatus(GnssStatus satellites) {
		this.satellites = satellites;
		for (GpsStatus.Listener listener : gpsStatusListeners) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}

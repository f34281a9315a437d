package com.welrilia.dm;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Requests GPS and network location updates from the platform and hands each fix to the
 * callback, on the thread that called startUpdates.
 */
public class LocationProvider {

	public interface LocationCallback {
		/**
		 * fromGps tells which provider sent the fix; firstFix is true for that provider's first
		 * fix since its updates started.
		 */
		void onLocationReceived(Location location, boolean fromGps, boolean firstFix);
	}

	private static final long MIN_TIME = 30000;
	private static final float MIN_DISTANCE = 10;

	private LocationManager locationManager;
	private LocationCallback callback;
	private boolean gpsRunning = false;
	private boolean networkRunning = false;
	private boolean gpsFirstFix = true;
	private boolean networkFirstFix = true;

	private LocationListener gpsListener = new ProviderListener(true);
	private LocationListener networkListener = new ProviderListener(false);

	/**
	 * Starts updates from each enabled provider not already running. Returns 0 when GPS and
	 * network are both off, 1 when network is off, 2 when GPS is off and 3 when both are on.
	 */
	public int startUpdates(Context context, LocationCallback callback) {
		this.callback = callback;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gpsOn && !gpsRunning) {
			gpsFirstFix = true;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, gpsListener);
			gpsRunning = true;
		}
		if (networkOn && !networkRunning) {
			networkFirstFix = true;
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, networkListener);
			networkRunning = true;
		}

		if (gpsOn && networkOn) {
			return 3;
		} else if (gpsOn) {
			return 1;
		} else if (networkOn) {
			return 2;
		}
		return 0;
	}

	public void stopUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
		}
		gpsRunning = false;
		networkRunning = false;
	}

	public boolean isGpsRunning() {
		return gpsRunning;
	}

	public boolean isNetworkRunning() {
		return networkRunning;
	}

	private class ProviderListener implements LocationListener {

		private boolean fromGps;

		ProviderListener(boolean fromGps) {
			this.fromGps = fromGps;
		}

		@Override
		public void onLocationChanged(Location location) {
			boolean first;
			if (fromGps) {
				first = gpsFirstFix;
				gpsFirstFix = false;
			} else {
				first = networkFirstFix;
				networkFirstFix = false;
			}
			callback.onLocationReceived(location, fromGps, first);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}

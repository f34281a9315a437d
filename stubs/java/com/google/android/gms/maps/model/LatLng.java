// Stands in for the maps library's LatLng: a = latitude, b = longitude.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double a;
	public final double b;

	public LatLng(double latitude, double longitude) {
		this.a = latitude;
		this.b = longitude;
	}
}

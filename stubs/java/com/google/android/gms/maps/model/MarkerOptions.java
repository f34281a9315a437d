// Stands in for the maps library's MarkerOptions (shortened setters).
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions a(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions b(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions a(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}

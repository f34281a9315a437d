// Stands in for the maps library's Marker (shortened name c): a() title, b() snippet, a(LatLng) moves it.
package com.google.android.gms.maps.model;

public class c {
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public c(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String a() {
		return title;
	}

	public String b() {
		return snippet;
	}

	public void a(LatLng position) {
		this.position = position;
	}

	// For tests.
	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}

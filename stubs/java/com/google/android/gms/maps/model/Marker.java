// Stands in for the maps library's Marker.
package com.google.android.gms.maps.model;

public class Marker {
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Only stores the position; nothing on screen moves, unlike the maps library.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	// For tests.
	public BitmapDescriptor getIcon() {
		return icon;
	}
}

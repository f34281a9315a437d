// Stands in for the maps library's LatLngBounds and its builder (shortened name a).
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class a {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		// Includes a point.
		public a a(LatLng point) {
			south = Math.min(south, point.a);
			north = Math.max(north, point.a);
			west = Math.min(west, point.b);
			east = Math.max(east, point.b);
			return this;
		}

		public LatLngBounds a() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}

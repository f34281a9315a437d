// Stands in for the maps library's Projection: a fixed linear screen mapping.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private static final double PIXELS_PER_DEGREE = 100000;

	Projection() {
	}

	public Point toScreenLocation(LatLng position) {
		return new Point((int) Math.round(position.longitude * PIXELS_PER_DEGREE), (int) Math.round(-position.latitude * PIXELS_PER_DEGREE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
	}
}

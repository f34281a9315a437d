// Stands in for the maps library's Projection (shortened name f): a fixed linear screen mapping.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class f {
	private static final double PIXELS_PER_DEGREE = 100000;

	f() {
	}

	public Point a(LatLng position) {
		return new Point((int) Math.round(position.b * PIXELS_PER_DEGREE), (int) Math.round(-position.a * PIXELS_PER_DEGREE));
	}

	public LatLng a(Point point) {
		return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
	}
}

// Stands in for the maps library's CameraUpdateFactory (shortened name b).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class b {

	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}

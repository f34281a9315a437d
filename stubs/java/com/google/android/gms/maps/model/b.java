// Stands in for the maps library's BitmapDescriptorFactory (shortened name b).
package com.google.android.gms.maps.model;

public class b {

	public static BitmapDescriptor a(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

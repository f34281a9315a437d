// Stands in for the maps library's BitmapDescriptor: the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

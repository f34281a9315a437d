// Stands in for the maps library's UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControls;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}

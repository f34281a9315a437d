// Stands in for the maps library's UiSettings; a(boolean) turns the zoom controls on or off.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControls;

	public void a(boolean enabled) {
		zoomControls = enabled;
	}
}

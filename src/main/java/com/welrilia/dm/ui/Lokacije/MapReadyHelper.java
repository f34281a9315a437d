/*
 * Waits for two independent events before calling the supplied callback with the map: the map
 * fragment's view having a nonzero size, and the asynchronous GoogleMap becoming available. The
 * constructor checks the view size at once and registers a global layout listener only if the size
 * is still zero. Each event handler sets its own flag and then calls notifyIfReady, so whichever
 * event arrives last triggers the callback.
 */
package com.welrilia.dm.ui.Lokacije;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapFragment;

public class MapReadyHelper implements OnGlobalLayoutListener, OnMapReadyCallback {
	public interface MapReadyCallback {
		void onMapAndLayoutReady(GoogleMap googleMap);
	}

	private final MapReadyCallback callback;
	private final MapFragment mapFragment;
	private final View mapView;
	private boolean layoutReady;
	private GoogleMap googleMap;
	private boolean mapReady;

	public MapReadyHelper(MapFragment mapFragment, MapReadyCallback callback) {
		this.mapFragment = mapFragment;
		// The fragment's view is read here and dereferenced in awaitLayout, so the helper must be
		// created after the fragment has built its view.
		this.mapView = this.mapFragment.getView();
		this.callback = callback;
		this.layoutReady = false;
		this.mapReady = false;
		this.googleMap = null;
		awaitLayout();
	}

	private void awaitLayout() {
		// Both dimensions must be nonzero; for example, a width of 300 with a height of 0 still
		// waits for a layout pass.
		if (this.mapView.getWidth() != 0 && this.mapView.getHeight() != 0) {
			this.layoutReady = true;
		}
		else {
			// w8 for layout
			this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		// ..and simultaneously w8 for map to be async loaded
		this.mapFragment.getMapAsync(this);
	}

	private void notifyIfReady() {
		if (this.layoutReady && this.mapReady) {
			this.callback.onMapAndLayoutReady(this.googleMap);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.mapReady = true;
		notifyIfReady();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Below API 16 only the older method name exists. The listener removes itself on the first
		// layout, so this path sets layoutReady once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		else {
			this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		this.layoutReady = true;
		notifyIfReady();
	}
}

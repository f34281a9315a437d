// Stands in for the maps library's GoogleMap: keeps markers, camera bounds and listeners; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	// True when the click is consumed.
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLngBounds cameraBounds;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The real map's projection follows the camera, but this stub's fixed mapping never changes
	 * when the camera moves.
	 */
	public Projection getProjection() {
		return new Projection();
	}

	/**
	 * Only the bounds are kept, and nothing moves or redraws; the padding is dropped, unlike the
	 * maps library.
	 */
	public void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	// For tests: what the map holds.
	public List<Marker> getMarkers() {
		return markers;
	}

	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}
}

// Stands in for the maps library's GoogleMap (shortened name c): keeps markers, camera bounds and listeners; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class c {

	public interface a {
		View a(com.google.android.gms.maps.model.c marker);

		View b(com.google.android.gms.maps.model.c marker);
	}

	// Info window click.
	public interface b {
		void a(com.google.android.gms.maps.model.c marker);
	}

	// Marker click; true when consumed.
	public interface c_2 {
		boolean b(com.google.android.gms.maps.model.c marker);
	}

	// Marker drag: start, drag, end.
	public interface d {
		void c(com.google.android.gms.maps.model.c marker);

		void d(com.google.android.gms.maps.model.c marker);

		void e(com.google.android.gms.maps.model.c marker);
	}

	private final List<com.google.android.gms.maps.model.c> markers = new ArrayList<com.google.android.gms.maps.model.c>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLngBounds cameraBounds;
	private a infoWindowAdapter;
	private b infoWindowClickListener;
	private c_2 markerClickListener;
	private d markerDragListener;

	c() {
	}

	public com.google.android.gms.maps.model.c a(MarkerOptions options) {
		com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(options);
		markers.add(marker);
		return marker;
	}

	// Clears the markers.
	public void a() {
		markers.clear();
	}

	public UiSettings b() {
		return uiSettings;
	}

	public f c() {
		return new f();
	}

	public void a(CameraUpdate update) {
		cameraBounds = update.bounds;
	}

	public void a(a adapter) {
		infoWindowAdapter = adapter;
	}

	public void a(b listener) {
		infoWindowClickListener = listener;
	}

	public void a(c_2 listener) {
		markerClickListener = listener;
	}

	public void a(d listener) {
		markerDragListener = listener;
	}

	// For tests: what the map holds.
	public List<com.google.android.gms.maps.model.c> getMarkers() {
		return markers;
	}

	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}
}

/*
 * Checks that Mapa2, reached through the MARKER action, places two markers and frames the camera
 * around both. The first marker is the position saved as strings in the "Podesavnja" preferences;
 * the second is the store given by the intent's coordinate, street and city extras. The map object
 * arrives through getMapAsync, so the test drains the looper once to build the screen and again to
 * deliver the callback before reading markers and camera bounds.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welrilia.dm.ui.Lokacije.Mapa2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void mapShowsSavedPositionAndStoreWithCameraHoldingBoth() throws Exception {
		// commit writes synchronously, so the values are stored before the activity reads them.
		// Coordinates are kept as strings.
		RuntimeEnvironment.getApplication().getSharedPreferences("Podesavnja", 0).edit()
				.putString("Latituda", "44.8160").putString("Longituda", "20.4600").commit();
		Intent intent = new Intent("com.welrilia.dm.MARKER").putExtra("latituda", "45.2551").putExtra("longituda", "19.8452")
				.putExtra("ulica", "Bulevar Lipa 12").putExtra("grad", "Novi Sad");
		// Resolving the intent through the package manager confirms that the MARKER action leads
		// to Mapa2.
		assertEquals(Mapa2.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);

		Activity mapa = Robolectric.buildActivity(Mapa2.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array lets the anonymous callback store the map, because the local it
		// captures must be final.
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) mapa.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		List<Marker> markers = map[0].getMarkers();
		assertEquals(2, markers.size());
		assertEquals("Moja pozicija", markers.get(0).getTitle());
		assertEquals(44.8160, markers.get(0).getPosition().latitude, 0);
		assertEquals(20.4600, markers.get(0).getPosition().longitude, 0);
		assertEquals("Bulevar Lipa 12", markers.get(1).getTitle());
		assertEquals("Novi Sad", markers.get(1).getSnippet());
		assertEquals(45.2551, markers.get(1).getPosition().latitude, 0);
		assertEquals(19.8452, markers.get(1).getPosition().longitude, 0);
		// The bounds' corners mix both points. Southwest takes the smaller latitude, 44.8160
		// (saved), and the smaller longitude, 19.8452 (store). Northeast takes the larger
		// latitude, 45.2551 (store), and the larger longitude, 20.4600 (saved).
		LatLngBounds camera = map[0].getCameraBounds();
		assertEquals(44.8160, camera.southwest.latitude, 0);
		assertEquals(19.8452, camera.southwest.longitude, 0);
		assertEquals(45.2551, camera.northeast.latitude, 0);
		assertEquals(20.4600, camera.northeast.longitude, 0);
	}
}

/*
 * Drives the promotion detail screen under Robolectric. Each test saves a starting position,
 * enables the location providers, opens a promotion from the Promocije grid or from a hand-built
 * intent, and reads the store list row by row. A simulated fix then checks that the list is
 * re-sorted nearest first, and a row click checks the extras of the store intent. The helpers are
 * static because StoresTest reuses the same set-up, fix and row reading for the stores list.
 */
package com.welrilia.dm;

import static com.welrilia.dm.DiscountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.welrilia.dm.ui.Promocije.PromocijeDetaljno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	/** Saves the position the location screens start from, and turns GPS on. */
	static LocationManager savePositionAndEnableGps(String lat, String lng) {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the saved latitude and longitude are on disk before
		// any screen created later reads them.
		app.getSharedPreferences("Podesavnja", 0).edit().putString("Latituda", lat).putString("Longituda", lng).commit();
		// Both location permissions are granted so the screens can register for updates without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// This turns both providers on; a test that needs one of them off must switch it off after
		// calling this method.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The manager is returned so the test can later push fixes through fix().
		return lm;
	}

	/**
	 * Sends one GPS fix at the given point, stamped with the current time. Idling the main looper
	 * afterwards runs whatever the delivery queued on the main thread, so the caller reads the
	 * list only after it has been re-sorted.
	 */
	static void fix(LocationManager lm, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The streets the list shows, top to bottom, with their distance. */
	static String rows(AdapterView<?> list, int streetId, int distanceId) {
		StringBuilder s = new StringBuilder();
		// Rows come from the adapter rather than from the laid-out children, so every item is
		// read, including rows that are not on screen.
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = a.getView(i, null, list);
			// Each entry reads as street, space, distance, then "; ", for example "Bulevar Lipa 12
			// 0 m; ". The returned string therefore ends with a separator.
			s.append(text(row, streetId)).append(" ").append(text(row, distanceId)).append("; ");
		}
		return s.toString();
	}

	@Test
	public void gridOpensBrandStoresNearestFirstResortedOnFix() throws Exception {
		View root = DiscountsTest.openTab("Promocije");
		LocationManager lm = savePositionAndEnableGps("45.2551", "19.8452");
		// The first grid cell is clicked, and the started intent is captured instead of launched.
		// Robolectric only records it, so the detail screen is built from it by hand.
		OffersTest.clickRow((AdapterView<?>) root.findViewById(R.id.grid), 0);
		Intent open = shadowOf((Activity) root.getContext()).getNextStartedActivity();
		assertEquals("com.welrilia.dm.PROMO_DET", open.getAction());

		Activity detail = Robolectric.buildActivity(PromocijeDetaljno.class, open).setup().get();
		assertEquals("Nova linija nege kose u odabranim prodavnicama.", text(detail.getWindow().getDecorView(), R.id.txtPromoOpis));
		AdapterView<?> list = (AdapterView<?>) detail.findViewById(android.R.id.list);
		// The list is sorted from the saved point 45.2551, 19.8452, which is Bulevar Lipa 12
		// itself, so that store reads 0 m. The other two follow at 68.8 km and 70.5 km.
		assertEquals("Bulevar Lipa 12 0 m; Ulica Jorgovana 5 68.8 km; Trg Platana 3 70.5 km; ",
				rows(list, R.id.tvUlicaPromoLok, R.id.tvDaljinaPromoLok));

		// The fix at 44.7866, 20.4489 lands on Trg Platana 3. That store moves to the top at 0 m,
		// and Bulevar Lipa 12 drops to last at the same 70.5 km that separated the two stores
		// before.
		fix(lm, 44.7866, 20.4489);
		assertEquals("Trg Platana 3 0 m; Ulica Jorgovana 5 3.4 km; Bulevar Lipa 12 70.5 km; ",
				rows(list, R.id.tvUlicaPromoLok, R.id.tvDaljinaPromoLok));

		// Row 0 is now Trg Platana 3, so the intent carrying id 403 and that store's data shows
		// that the click follows the re-sorted order.
		OffersTest.clickRow(list, 0);
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.welrilia.dm.LOK_DET", store.getAction());
		assertEquals(403, store.getLongExtra("idLok", 0));
		assertEquals("Trg Platana 3", store.getStringExtra("ulica"));
		assertEquals("09:00-21:00h", store.getStringExtra("radVreme"));
		assertEquals("Jelena Ilić", store.getStringExtra("posl"));
	}

	@Test
	public void resortsAfterTheStoresTabStartedItsOwnUpdates() throws Exception {
		LocationManager lm = savePositionAndEnableGps("45.2551", "19.8452");
		Activity main = DiscountsTest.openMain().get();
		// The Lokacije tab is opened first so that the stores tab has already started its own
		// location updates before the detail screen starts listening.
		DiscountsTest.tab(main, "Lokacije");
		// Grid position 1 is a promotion sold in two stores.
		OffersTest.clickRow((AdapterView<?>) DiscountsTest.tab(main, "Promocije").findViewById(R.id.grid), 1);
		Activity detail = Robolectric.buildActivity(PromocijeDetaljno.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AdapterView<?> list = (AdapterView<?>) detail.findViewById(android.R.id.list);
		assertEquals("Ulica Jorgovana 5 68.8 km; Obilaznica 44 270.1 km; ", rows(list, R.id.tvUlicaPromoLok, R.id.tvDaljinaPromoLok));

		// The fix lands on Obilaznica 44, which swaps the two rows: 0 m, then 202.1 km.
		fix(lm, 43.3209, 21.8958);
		assertEquals("Obilaznica 44 0 m; Ulica Jorgovana 5 202.1 km; ", rows(list, R.id.tvUlicaPromoLok, R.id.tvDaljinaPromoLok));
	}

	static String dialogTitle() {
		// getLatestDialog keeps returning a dialog after it closes. The isShowing check turns a
		// dismissed dialog, or no dialog at all, into null.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.dialogNaslovFix) : null;
	}

	@Test
	public void networkOffAsksForSettingsUntilTheDialogIsClosed() throws Exception {
		DiscountsTest.openMain();
		LocationManager lm = savePositionAndEnableGps("45.2551", "19.8452");
		// Only the network provider is off; GPS stays on, which the final fix relies on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The detail screen is started from a hand-built intent carrying only the action and
		// idPromo 2, instead of from a grid click.
		Intent open = new Intent("com.welrilia.dm.PROMO_DET").putExtra("idPromo", 2);
		ActivityController<PromocijeDetaljno> detail = Robolectric.buildActivity(PromocijeDetaljno.class, open).setup();
		assertEquals("Mreža je isključena", dialogTitle());
		// The refresh button sends the user to the location source settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogRefresh).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail.get()).getNextStartedActivity().getAction());

		// Coming back from the settings with the network still off asks again.
		detail.pause().resume();
		assertEquals("Mreža je isključena", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogClose).performClick();
		// After Close, a further resume does not show the dialog.
		detail.pause().resume();
		assertEquals(null, dialogTitle());
		// GPS still runs: a fix re-sorts.
		fix(lm, 45.2551, 19.8452);
		assertEquals("Bulevar Lipa 12 0 m; Trg Platana 3 70.5 km; ",
				rows((AdapterView<?>) detail.get().findViewById(android.R.id.list), R.id.tvUlicaPromoLok, R.id.tvDaljinaPromoLok));
	}
}

/*
 * Drives the Lokacije tab and the store detail screen. It checks the list sorted by distance from
 * the saved position and re-sorted on a fix, the open-now checkbox, the call and map intents with
 * the stats they record, the PDF download and its stored copy, and the prompt shown when location
 * is off. Set-up and row reading come from PromotionsTest and DiscountsTest, used here with this
 * tab's street and distance view ids.
 */
package com.welrilia.dm;

import static com.welrilia.dm.DiscountsTest.text;
import static com.welrilia.dm.PromotionsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.StatsEntry;
import com.welrilia.dm.ui.Lokacije.LokacijeDetaljno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	static String streets(AdapterView<?> list) {
		// Uses the shared row reader with the stores list's street and distance views.
		return rows(list, R.id.tvUlicaLok, R.id.tvDaljinaLok);
	}

	@Test
	public void nearestFirstOpenNowFilterAndStoreDetailCallAndMap() throws Exception {
		// The saved position is Obilaznica 44's own point, so that store reads 0 m and comes
		// first.
		LocationManager lm = PromotionsTest.savePositionAndEnableGps("43.3209", "21.8958");
		View root = DiscountsTest.openTab("Lokacije");
		AdapterView<?> list = (AdapterView<?>) root.findViewById(android.R.id.list);
		assertEquals("Obilaznica 44 0 m; Trg Platana 3 199.9 km; Ulica Jorgovana 5 202.1 km; Bulevar Lipa 12 270.1 km; ",
				streets(list));

		// Obilaznica has a closed note; Jorgovana is open round the clock.
		root.findViewById(R.id.cbOtvorene).performClick();
		// With the filter on, Obilaznica 44 is dropped for its closed note, and Ulica Jorgovana 5
		// stays.
		assertTrue(streets(list).contains("Ulica Jorgovana 5"));
		assertTrue(!streets(list).contains("Obilaznica 44"));
		// A second click turns the filter off and brings back all four stores.
		root.findViewById(R.id.cbOtvorene).performClick();
		assertEquals(4, list.getAdapter().getCount());
		// The fix at Bulevar Lipa 12's point moves that store to the top and re-sorts the rest:
		// 68.8 km, 70.5 km, 270.1 km.
		PromotionsTest.fix(lm, 45.2551, 19.8452);
		assertEquals("Bulevar Lipa 12 0 m; Ulica Jorgovana 5 68.8 km; Trg Platana 3 70.5 km; Obilaznica 44 270.1 km; ",
				streets(list));

		// Row 0 is now Bulevar Lipa 12, and its detail screen is built from the recorded intent.
		OffersTest.clickRow(list, 0);
		Intent open = shadowOf((Activity) root.getContext()).getNextStartedActivity();
		assertEquals("com.welrilia.dm.LOK_DET", open.getAction());
		Activity detail = Robolectric.buildActivity(LokacijeDetaljno.class, open).setup().get();
		View d = detail.getWindow().getDecorView();
		assertEquals("Bulevar Lipa 12", text(d, R.id.ulicaIBroj));
		// Monday hours are shown with spaces around the dash and before the h.
		assertEquals("08:00 - 21:00 h", text(d, R.id.txtLokDetPon));
		assertEquals("Broj prodavnice: 101", text(d, R.id.brProdavnice));
		// This store has no closed note, so that view is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.txtNeRadi).getVisibility());

		d.findViewById(R.id.btnLokTel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent uses a tel: URI built from the store's phone number.
		assertEquals("tel:021 555 0101", call.getDataString());
		d.findViewById(R.id.btnLokMapa).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.welrilia.dm.MARKER", map.getAction());
		// The map intent carries the store's coordinates as strings; they equal the point of the
		// earlier fix.
		assertEquals("45.2551", map.getStringExtra("latituda"));
		assertEquals("19.8452", map.getStringExtra("longituda"));
		assertEquals("Bulevar Lipa 12", map.getStringExtra("ulica"));

		ShopDataSource db = new ShopDataSource(RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<StatsEntry> stats = db.getAllStats();
		db.close();
		// The detail visit leaves one stats row for store 401: one view from opening the screen,
		// plus one call and one map from the two taps.
		assertEquals(1, stats.size());
		assertEquals(401, stats.get(0).getItemId());
		assertEquals(1, stats.get(0).getViewCount());
		assertEquals(1, stats.get(0).getCallCount());
		assertEquals(1, stats.get(0).getMapCount());
	}

	@Test
	public void pdfDownloadsOnceThenOpensTheStoredFile() throws Exception {
		View root = DiscountsTest.openTab("Lokacije");
		final Activity main = (Activity) root.getContext();
		root.findViewById(R.id.btnDownload).performClick();
		// The progress dialog's endless animation would keep the looper busy.
		ShadowDialog.getLatestDialog().findViewById(R.id.viewKrugExpand).clearAnimation();
		// Waits up to 10000 ms for the download to finish and start a screen.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		// The started intent wraps the viewer intent in EXTRA_INTENT, so the pdf check is made on
		// the inner intent.
		Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		// The stored file has the same length as the stub's pdf.
		assertEquals(new File("stubs/www/pdf/radno_vreme.pdf").length(), pdf.length());
		// A successful download saves pdfId "3" in the Podesavnja preferences.
		assertEquals("3", main.getSharedPreferences("Podesavnja", 0).getString("pdfId", null));

		// The second tap shows the stored file at once, with no download.
		pdf.setLastModified(0);
		// Earlier the file's modified time was set to 0. If it still reads 0 afterwards, the
		// second tap did not rewrite the file, and its intent is started at once without any
		// waiting.
		root.findViewById(R.id.btnDownload).performClick();
		Intent again = shadowOf(main).getNextStartedActivity();
		assertNotNull(again);
		assertEquals(view.getData(), ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		assertEquals(0, pdf.lastModified());
		// Exactly one screen is started by the second tap.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pdfDownloadWithTheServerUnreachableShowsTheError() throws Exception {
		Activity main = DiscountsTest.openMain().get();
		((DM) main.getApplication()).getOption().value = "http://www.app-server.example:1/pdf/radno_vreme.pdf";
		// The tab is opened after the download option was changed to an unreachable server.
		View root = DiscountsTest.tab(main, "Lokacije");
		root.findViewById(R.id.btnDownload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.viewKrugExpand).clearAnimation();
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		// The failure shows an error toast, starts nothing and saves no pdfId. It also leaves the
		// button clickable for another try.
		assertEquals("Došlo je do greške. Pokušajte ponovo.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(main.getSharedPreferences("Podesavnja", 0).getString("pdfId", null));
		assertTrue(root.findViewById(R.id.btnDownload).isClickable());
	}

	@Test
	public void openNowTakesTodaysHoursAndTheClosedNote() throws Exception {
		Activity main = DiscountsTest.openMain().get();
		// Calendar counts Sunday as 1 and Saturday as 7; the code below relies on this.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// A one-hour slot that is not now. Before noon 13:00-14:00 is still ahead; from noon on,
		// 01:00-02:00 is already past. Either way store 401 is closed now.
		String later = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "13:00-14:00h" : "01:00-02:00h";
		for (Hairstyle s : ((DM) main.getApplication()).getHairstyles()) {
			// Store 404 gets empty hours. Store 402 is open all day, but the closed note set below
			// filters it out.
			String hours = s.id == 401 ? later : s.id == 404 ? "" : "00:00-23:59h";
			s.workingHours = s.saturdayHours = s.sundayHours = hours;
			s.closedNote = s.id == 402 ? "Zatvoreno" : "";
		}
		// 403 is open only by today's hours field.
		Hairstyle only = ((DM) main.getApplication()).getHairstyles().get(2);
		// Only today's field among weekday, Saturday and Sunday holds all-day hours for this
		// store. The filter must therefore pick the field for the current day.
		only.workingHours = day == 1 || day == 7 ? "" : "00:00-23:59h";
		only.saturdayHours = day == 7 ? "00:00-23:59h" : "";
		only.sundayHours = day == 1 ? "00:00-23:59h" : "";

		View root = DiscountsTest.tab(main, "Lokacije");
		((CheckBox) root.findViewById(R.id.cbOtvorene)).performClick();
		// The only store left is Trg Platana 3.
		assertEquals(1, ((AdapterView<?>) root.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(streets((AdapterView<?>) root.findViewById(android.R.id.list)).startsWith("Trg Platana 3 "));
	}

	@Test
	public void locationOffAsksOnceUntilClosed() throws Exception {
		LocationManager lm = PromotionsTest.savePositionAndEnableGps("43.3209", "21.8958");
		// Both providers are off, so the tab asks for location to be turned on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity main = DiscountsTest.openMain().get();
		DiscountsTest.tab(main, "Lokacije");
		assertEquals("Lociranje je isključeno", PromotionsTest.dialogTitle());
		// After Close, moving away to Popusti and back to Lokacije does not ask again.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogClose).performClick();
		assertNull(PromotionsTest.dialogTitle());
		DiscountsTest.tab(main, "Popusti");
		DiscountsTest.tab(main, "Lokacije");
		assertNull(PromotionsTest.dialogTitle());
	}

	@Test
	public void storeDetailShowsClosedNoteAndHidesCallWithoutNumber() throws Exception {
		PromotionsTest.savePositionAndEnableGps("43.3209", "21.8958");
		// Obilaznica 44 comes first, from the saved position, and its closed note is shown visibly
		// on the detail screen.
		View root = DiscountsTest.openTab("Lokacije");
		Activity main = (Activity) root.getContext();
		AdapterView<?> list = (AdapterView<?>) root.findViewById(android.R.id.list);
		OffersTest.clickRow(list, 0);
		View d = Robolectric.buildActivity(LokacijeDetaljno.class, shadowOf(main).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
		assertEquals("Zatvoreno zbog renoviranja do 10.01.2027.", text(d, R.id.txtNeRadi));
		assertEquals(View.VISIBLE, d.findViewById(R.id.txtNeRadi).getVisibility());
		// The call button's text shows the store's number.
		assertEquals("Tel: 018 555 0404", text(d, R.id.btnLokTel));
		// Row 1, Trg Platana 3, has no phone number, so its call button is gone. Sunday shows "Ne
		// radi", and Saturday shows its own hours.
		OffersTest.clickRow(list, 1);
		d = Robolectric.buildActivity(LokacijeDetaljno.class, shadowOf(main).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
		assertEquals(View.GONE, d.findViewById(R.id.btnLokTel).getVisibility());
		assertEquals("Ne radi", text(d, R.id.txtLokDetNed));
		assertEquals("09:00 - 17:00 h", text(d, R.id.txtLokDetSub));
	}
}

/*
 * Tests for the Vesti (news) tab, its detail screen AtrakcijeDetaljno, and the view statistics
 * kept in ShopDataSource. clickRow taps a news row and returns the intent that tap started; open
 * builds the detail activity from that intent, and opening it records a view. The stats tests seed
 * rows, let the main screen upload them to the stub server, find the request with upload, and wait
 * until the rows are deleted. One test holds AsyncTask's serial executor so that the reply arrives
 * after the tab has changed. The last test checks that the banner dialog opens once and that its
 * tap opens the link.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.StatsEntry;
import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ui.Vesti.AtrakcijeDetaljno;
import com.welrilia.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Opens the database, copies out every stats row, and closes it again, so the caller holds a
	 * snapshot rather than a live cursor.
	 */
	public static ArrayList<StatsEntry> stats(Context c) {
		ShopDataSource db = new ShopDataSource(c);
		db.open();
		ArrayList<StatsEntry> all = db.getAllStats();
		db.close();
		return all;
	}

	/**
	 * Builds the row with a null convertView and clicks it, passing the position as both position
	 * and id. It returns the next started activity, or null if the tap started nothing.
	 */
	private static Intent clickRow(DMMainActivity a, int position) {
		ListView list = (ListView) MainScreenTest.shown(a, "Vesti").getView().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * setup runs the whole start lifecycle, which is when the detail screen records its view in
	 * the stats.
	 */
	private static AtrakcijeDetaljno open(Intent i) {
		return Robolectric.buildActivity(AtrakcijeDetaljno.class, i).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listAndPromoFromDataRowOpensDetailAndCountsOneView() throws Exception {
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		View v = MainScreenTest.shown(a, "Vesti").getView();
		ListView list = (ListView) v.findViewById(android.R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layPromo).getVisibility());
		assertEquals("Do 30% popusta na odabrane artikle", ((TextView) v.findViewById(R.id.textPromoPrvi)).getText().toString());

		Intent i = clickRow(a, 0);
		assertEquals(AtrakcijeDetaljno.class.getName(), a.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		AtrakcijeDetaljno d = open(i);
		assertEquals("Nova prodavnica u Novom Sadu", text(d, R.id.txtNaslovAktDet));
		assertEquals("Otvorili smo novu prodavnicu u Bulevaru Lipa 12.\nPrve nedelje svaki kupac dobija poklon.",
				text(d, R.id.txtOpsAktDet));
		ImageView pic = (ImageView) d.findViewById(R.id.ivSlikaAktDet);
		// Waiting for a 320-pixel-wide bitmap ensures the large picture has loaded, not just any
		// drawable. The wait is capped at 20000 ms.
		assertTrue(TestSupport.idleUntil(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 320, 20000));
		View web = d.findViewById(R.id.btnAktWeb);
		assertEquals(View.VISIBLE, web.getVisibility());
		web.performClick();
		Intent browse = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.shop.example/vesti/nova-prodavnica/", browse.getDataString());

		// Opening item 101 once gives exactly one "AKT" row with count 1.
		ArrayList<StatsEntry> s = stats(d);
		assertEquals(1, s.size());
		assertEquals(101, s.get(0).getItemId());
		assertEquals("AKT", s.get(0).getKat());
		assertEquals(1, s.get(0).getViewCount());
	}

	@Test
	public void detailWithoutLinkHidesWebButtonAndRepeatViewsAddUp() throws Exception {
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		// Row 1's item has no link and row 2's link is empty. Both hide the web button.
		Intent noLink = clickRow(a, 1);
		Intent emptyLink = clickRow(a, 2);
		assertEquals(View.GONE, open(noLink).findViewById(R.id.btnAktWeb).getVisibility());
		assertEquals(View.GONE, open(emptyLink).findViewById(R.id.btnAktWeb).getVisibility());
		// Opening the no-link item a second time gives two rows: item 102 with count 2 and the
		// empty-link item with count 1.
		open(noLink);

		ArrayList<StatsEntry> s = stats(a);
		assertEquals(2, s.size());
		for (StatsEntry e : s) {
			assertEquals(e.getItemId() == 102 ? 2 : 1, e.getViewCount());
		}
	}

	@Test
	public void promoHeaderOpensDetailSwitchesTabOrHides() throws Exception {
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		MainScreenTest.shown(a, "Vesti").getView().findViewById(R.id.layPromo).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.welrilia.dm.ATR_DET", i.getAction());
		assertEquals("Decembarski popusti", i.getStringExtra("naslov"));
		assertEquals(100, i.getLongExtra("idAkt", 0));

		// The data stays loaded, so the next main screens show the promo as it is now.
		DM dm = (DM) a.getApplication();
		// Label "tab" makes the promo tap switch tabs instead of opening a detail; with id 2 the
		// tab ends on "Novo". The change goes into the DM application, which keeps the data for
		// later screens.
		dm.getListItem().label = "tab";
		dm.getListItem().id = 2;
		// The new screen reuses a's intent, so it starts the same way but reads the edited promo.
		DMMainActivity b = Robolectric.buildActivity(DMMainActivity.class, a.getIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainScreenTest.shown(b, "Vesti").getView().findViewById(R.id.layPromo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Novo", ((TabHost) b.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// Label "empty" hides the promo header altogether.
		dm.getListItem().label = "empty";
		DMMainActivity c = Robolectric.buildActivity(DMMainActivity.class, a.getIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, MainScreenTest.shown(c, "Vesti").getView().findViewById(R.id.layPromo).getVisibility());
	}

	@Test
	public void pendingStatsReachServerThenAreCleared() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShopDataSource db = new ShopDataSource(app);
		db.open();
		// Two views of the same id and category add up in one row, which shows as "brPrik" 2 in
		// the upload.
		db.recordDetailView(987001, "AKT");
		db.recordDetailView(987001, "AKT");
		db.close();
		MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		// The upload runs in the background, so this polls the requests the stub server has
		// received.
		assertTrue(TestSupport.idleUntil(() -> upload("987001") != null, 20000));

		// The body is "json=" followed by a JSON array. The prefix is cut off before parsing the
		// first entry.
		JSONObject sent = new JSONArray(upload("987001").body().substring("json=".length())).getJSONObject(0);
		assertEquals("AKT", sent.getString("kat"));
		assertEquals(2, sent.getInt("brPrik"));
		// Rows are deleted only once the server has answered, so this also polls.
		assertTrue(TestSupport.idleUntil(() -> stats(app).isEmpty(), 20000));
	}

	@Test
	public void statsAnsweredAfterLeavingTheNewsTabAreStillCleared() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShopDataSource db = new ShopDataSource(app);
		db.open();
		db.recordDetailView(987002, "AKT");
		db.close();
		// The upload waits behind this task until the user has moved to another tab.
		CountDownLatch later = new CountDownLatch(1);
		// The serial executor runs one task at a time. This blocking task therefore holds back
		// every AsyncTask queued after it, including the upload.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				later.await();
			} catch (InterruptedException e) {
			}
		});
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		later.countDown();
		assertTrue(TestSupport.idleUntil(() -> upload("987002") != null, 20000));
		assertTrue(TestSupport.idleUntil(() -> stats(app).isEmpty(), 20000));
	}

	@Test
	public void bannerShowsOnceADayAndItsTapOpensTheLink() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.serve();
		TestSupport.saveData(app);
		// Clearing the preferences removes any note of an earlier banner display, so a banner is
		// due.
		app.getSharedPreferences("Podesavnja", 0).edit().clear().commit();
		DMMainActivity a = Robolectric.buildActivity(DMMainActivity.class,
				new Intent("com.welrilia.dm.DMMAIN").putExtra("SPL", true)).setup().get();
		// idleFor moves the looper clock ahead by 1500 ms, so delayed posts such as the banner's
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
		Dialog banner = ShadowDialog.getLatestDialog();
		assertTrue(((BitmapDrawable) ((ImageView) banner.findViewById(R.id.imageBanner)).getDrawable()).getBitmap() != null);
		// Tapping the banner closes it and opens its link from the data.
		banner.findViewById(R.id.layoutBanner).performClick();
		assertFalse(banner.isShowing());
		assertEquals("http://www.shop.example/akcija/", shadowOf(a).getNextStartedActivity().getDataString());

		// A second start on the same day shows no new banner, so the latest dialog is still the
		// first one.
		Robolectric.buildActivity(DMMainActivity.class, a.getIntent()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The condition never holds, so this simply idles for 1000 ms to give a late banner the
		// chance to appear.
		TestSupport.idleUntil(() -> false, 1000);
		assertEquals(banner, ShadowDialog.getLatestDialog());
	}

	/**
	 * Finds the first request to "/upload_stats.php" whose body contains "\"id\":" followed by the
	 * given id. It returns null if none has arrived yet. The lock on the posts list keeps the scan
	 * consistent while the server adds entries.
	 */
	private static StubServer.Post upload(String id) {
		synchronized (StubServer.posts) {
			for (StubServer.Post p : StubServer.posts) {
				if (p.path().equals("/upload_stats.php") && p.body().contains("\"id\":" + id)) {
					return p;
				}
			}
		}
		return null;
	}
}

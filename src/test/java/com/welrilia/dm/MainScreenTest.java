/*
 * Main-screen tests, plus two helpers that NewsTest also uses. startMain prepares the stub data,
 * starts DMMainActivity with the DMMAIN action and the given extras, and drains the looper. shown
 * reports a tagged fragment only while it is attached. The tests check the data loaded into DM,
 * that switching tabs detaches and reattaches the same fragments, the two answers to the exit
 * dialog, and which tab opens first for a given set of start extras.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui.DMMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The given intent's extras are copied onto the DMMAIN intent. Draining the looper afterwards
	 * lets fragment commits and posted startup work run before the caller inspects the screen.
	 */
	public static DMMainActivity startMain(Intent extras) throws Exception {
		TestSupport.serve();
		TestSupport.saveData(RuntimeEnvironment.getApplication());
		Intent i = new Intent("com.welrilia.dm.DMMAIN").putExtras(extras);
		DMMainActivity a = Robolectric.buildActivity(DMMainActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * A fragment that is still in the manager but detached by a tab switch counts as not shown and
	 * yields null. For example, after moving to "Popusti", the "Vesti" fragment is found but is
	 * detached.
	 */
	public static Fragment shown(DMMainActivity a, String tag) {
		Fragment f = a.getFragmentManager().findFragmentByTag(tag);
		return f != null && f.isAdded() && !f.isDetached() ? f : null;
	}

	@Test
	public void savedDataFillsListsTabsSwitchAndBackYesClearsAll() throws Exception {
		DMMainActivity a = startMain(new Intent().putExtra("SPL", true));
		DM dm = (DM) a.getApplication();
		assertEquals(4, dm.getActualities().size());
		assertEquals("Nova prodavnica u Novom Sadu", dm.getActualities().get(0).title);
		assertEquals(5, dm.getDiscounts().size());
		assertEquals(4, dm.getOffers().size());
		assertEquals(4, dm.getHairstyles().size());
		assertEquals(3, dm.getGalleries().size());
		assertEquals(3, dm.getParamRecords().size());
		assertEquals(3, dm.getColorGroups().size());
		assertEquals("Decembarski popusti", dm.getListItem().title);

		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		assertEquals(9, tabs.getTabWidget().getTabCount());
		Fragment vesti = shown(a, "Vesti");
		assertTrue(vesti != null && vesti.isResumed());
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Popusti", tabs.getCurrentTabTag());
		assertTrue(shown(a, "Popusti") != null && shown(a, "Vesti") == null);
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame proves that going back to tab 0 reattaches the original Vesti fragment rather
		// than creating a new one.
		assertSame(vesti, shown(a, "Vesti"));
		assertTrue(shown(a, "Popusti") == null);

		// The promo picture is in the image cache before leaving.
		File promo = new FileCache(a, "Aktuelno").getFileFor("http://www.app-server.example/slike/vesti/promo_m.png");
		// The promo image is downloaded in the background, so this polls for up to 20000 ms. The
		// file must exist before leaving so that its later absence shows the exit removed it.
		assertTrue(TestSupport.idleUntil(promo::exists, 20000));
		// The saved data lives as ".data" inside the "Data" cache directory; it is checked after
		// the exit is confirmed.
		File data = new File(new FileCache(a, "Data").getDirectory(), ".data");

		a.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.izlaz), ((TextView) ask.findViewById(R.id.dialogNaslovFix)).getText().toString());
		// The close button only dismisses the dialog: the activity keeps running and DM keeps its
		// four news items.
		ask.findViewById(R.id.bmessageDialogClose).performClick();
		assertFalse(ask.isShowing() || a.isFinishing());
		assertEquals(4, dm.getActualities().size());

		a.onBackPressed();
		// The refresh button confirms the exit. It finishes the activity, deletes the cached
		// picture and the data file, and empties DM's lists.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogRefresh).performClick();
		assertTrue(a.isFinishing());
		assertFalse(promo.exists() || data.exists());
		assertTrue(dm.getActualities().isEmpty() && dm.getDiscounts().isEmpty() && dm.getColorGroups().isEmpty());
	}

	@Test
	public void firstTabFollowsHowTheScreenWasStarted() throws Exception {
		// With POP and SPL the screen opens on "Popusti"; with no extras at all it opens on
		// "Nokti" and that fragment is resumed.
		DMMainActivity pop = startMain(new Intent().putExtra("POP", true).putExtra("SPL", true));
		assertEquals("Popusti", ((TabHost) pop.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		DMMainActivity other = startMain(new Intent());
		assertEquals("Nokti", ((TabHost) other.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(shown(other, "Nokti").isResumed());
	}
}

/*
 * Covers three ways the splash screen can start. It can download fresh data from the stub server,
 * save it and open the main screen; it can find no network at all; or it can find data already
 * held by the application and skip the download. Dialogs are checked through their title and
 * message views, and started screens through Robolectric's record of started intents.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ui.Splash;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void splashDownloadsDataAndOpensMainScreen() throws Exception {
		TestSupport.serve();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Waits up to 30000 ms for the download to start the next screen. peek leaves the intent
		// in place for getNextStartedActivity below.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));

		Intent main = shadowOf(splash).getNextStartedActivity();
		// The intent is resolved through the package manager, so the check holds however the
		// intent names its target.
		assertEquals(DMMainActivity.class.getName(),
				splash.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		// The defaults are the opposite of the expected values, so a missing extra fails the
		// check.
		assertTrue(main.getBooleanExtra("SPL", false));
		assertFalse(main.getBooleanExtra("POP", true));
		assertTrue(splash.isFinishing());
		File saved = new File(new FileCache(splash, "Data").getDirectory(), ".data");
		// The saved copy matches the stub's data.xml line for line.
		assertEquals(Files.readAllLines(Paths.get("stubs", "www", "Data", "data.xml")), Files.readAllLines(saved.toPath()));
	}

	@Test
	public void noNetworkShowsNoConnectionDialogUntilTheNetworkIsBack() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = c.get();

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.nema_int), text(d, R.id.dialogNaslovFix));
		assertEquals(app.getString(R.string.konekcija_por), text(d, R.id.txtDialogPoruka));
		// The dialog is not cancelable, so back cannot dismiss it; only its buttons can.
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.bmessageDialogRefresh).performClick();
		assertFalse(d.isShowing());
		// Refresh closes the dialog and opens the wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

		// Back from the settings with the network still off: asked again; Close ends the app.
		c.pause().resume();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != d && again.isShowing());
		again.findViewById(R.id.bmessageDialogClose).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void loadedDataSkipsTheDownloadButOneEmptyListLoadsAgain() throws Exception {
		// The main screen is started first with SPL set, and its application object is kept. The
		// splash below finds the data there and shows no loading dialog.
		DM dm = (DM) MainScreenTest.startMain(new Intent().putExtra("SPL", true)).getApplication();
		Splash splash = Robolectric.buildActivity(Splash.class, new Intent().putExtra("POP", true)).setup().get();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// The thread starts the main screen, then finishes the splash: wait for both.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 5000));
		// The POP extra the splash was given is passed on to the main screen.
		assertTrue(shadowOf(splash).getNextStartedActivity().getBooleanExtra("POP", false));
		// Back during the wait: the main screen does not open
		Splash left = Robolectric.buildActivity(Splash.class).setup().get();
		left.onBackPressed();
		// Nothing may be started within 2000 ms after back is pressed.
		assertFalse(TestSupport.idleUntil(() -> shadowOf(left).peekNextStartedActivity() != null, 2000));

		// Emptying a single list is enough for a new splash to treat the data as missing. It shows
		// a loading dialog, which must close within 30000 ms.
		dm.getColorGroups().clear();
		Robolectric.buildActivity(Splash.class).setup();
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(TestSupport.idleUntil(() -> !loading.isShowing(), 30000));
	}
}

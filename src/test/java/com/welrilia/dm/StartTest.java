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
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.conn.scheme", shadows = StartTest.ServerDown.class)
public class StartTest {

	/** While down is set, every connection the data download opens is refused, as by a stopped server. */
	@Implements(PlainSocketFactory.class)
	public static class ServerDown {
		static volatile boolean down;
		@RealObject PlainSocketFactory real;

		@Implementation
		public Socket connectSocket(Socket s, InetSocketAddress remote, InetSocketAddress local, HttpParams p) throws IOException {
			if (down) {
				throw new ConnectException("Connection refused");
			}
			return Reflector.reflector(Real.class, real).connectSocket(s, remote, local, p);
		}

		@ForType(PlainSocketFactory.class)
		interface Real {
			@Direct
			Socket connectSocket(Socket s, InetSocketAddress remote, InetSocketAddress local, HttpParams p);
		}
	}

	@After
	public void up() {
		ServerDown.down = false;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void splashDownloadsDataAndOpensMainScreen() throws Exception {
		TestSupport.serve();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));

		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(DMMainActivity.class.getName(),
				splash.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		assertTrue(main.getBooleanExtra("SPL", false));
		assertFalse(main.getBooleanExtra("POP", true));
		assertTrue(splash.isFinishing());
		File saved = new File(new FileCache(splash, "Data").getDirectory(), ".data");
		assertEquals(Files.readAllLines(Paths.get("stubs", "www", "Data", "data.xml")), Files.readAllLines(saved.toPath()));
	}

	@Test
	public void noNetworkShowsNoConnectionDialogUntilTheNetworkIsBack() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = c.get();

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.nema_int), text(d, R.id.dialogNaslovFix));
		assertEquals(app.getString(R.string.konekcija_por), text(d, R.id.txtDialogPoruka));
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.bmessageDialogRefresh).performClick();
		assertFalse(d.isShowing());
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
	public void serverDownShowsRetryDialogAndRetryLoadsAgain() throws Exception {
		TestSupport.serve();
		ServerDown.down = true;
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(TestSupport.idleUntil(() -> !loading.isShowing(), 30000));

		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertEquals(splash.getString(R.string.scr_greska), text(retry, R.id.dialogNaslovFix));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		ServerDown.down = false;
		retry.findViewById(R.id.bmessageDialogRefresh).performClick();
		assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
		assertEquals("com.welrilia.dm.DMMAIN", shadowOf(splash).getNextStartedActivity().getAction());
	}
}

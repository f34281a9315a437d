/*
 * Checks the splash screen when every data request fails. The loading dialog gives way to an error
 * dialog, Refresh starts a new load that fails the same way, and Close finishes the splash without
 * opening another screen.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.welrilia.dm.ui.Splash;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The data server is down: every connection is refused. A class of its own, because this shadow
 * puts it in another Robolectric sandbox, which must not start StubServer (its POST list would be
 * lost to the other tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.conn.scheme", shadows = ServerDownTest.Refused.class)
public class ServerDownTest {

	@Implements(PlainSocketFactory.class)
	public static class Refused {
		@Implementation
		public Socket connectSocket(Socket s, InetSocketAddress remote, InetSocketAddress local, HttpParams p) throws IOException {
			// The exception is thrown before any socket is opened, so the HTTP client sees the
			// same error a refused port would give.
			throw new ConnectException("Connection refused");
		}
	}

	private static Dialog failedLoad(Dialog loading) throws InterruptedException {
		// Polls for up to 30000 ms until some other dialog is the latest and the given loading
		// dialog is closed. The test fails on timeout; otherwise that newer dialog is returned.
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != loading && !loading.isShowing(), 30000));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void serverDownShowsRetryDialogWhichLoadsAgainOrCloses() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The first dialog shown after setup is the loading dialog of the first attempt.
		Dialog retry = failedLoad(ShadowDialog.getShownDialogs().get(0));
		assertTrue(retry.isShowing());
		assertEquals(splash.getString(R.string.scr_greska),
				((TextView) retry.findViewById(R.id.dialogNaslovFix)).getText().toString());
		// The splash stays open while the error dialog waits for a choice.
		assertFalse(splash.isFinishing());

		retry.findViewById(R.id.bmessageDialogRefresh).performClick();
		assertFalse(retry.isShowing());
		// After Refresh the new attempt's loading dialog is the latest one, so that dialog is what
		// failedLoad waits out.
		Dialog again = failedLoad(ShadowDialog.getLatestDialog());
		assertTrue(again != retry && again.isShowing());
		again.findViewById(R.id.bmessageDialogClose).performClick();
		assertTrue(splash.isFinishing());
		// Close finishes the splash and starts no screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

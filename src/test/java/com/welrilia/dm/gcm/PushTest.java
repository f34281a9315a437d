/*
 * Robolectric tests of push messaging against StubServer. A registration id must reach
 * /register.php, with the stub's answer kept in the Registracija preferences, and a C2DM RECEIVE
 * broadcast must become notification 1 through GCMNotificationIntentServiceDm. push() drives that
 * delivery and reads notification 1 back, and sent() counts registration POSTs for one id.
 * StubServer.posts is static and this class never clears it, so counts go by the exact id rather
 * than by totals.
 */
package com.welrilia.dm.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.welrilia.dm.MainScreenTest;
import com.welrilia.dm.R;
import com.welrilia.dm.TestSupport;
import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ui.Splash;
import com.welrilia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Locks the list while iterating, since a Collections.synchronizedList guards only single
	 * calls. Only POSTs to /register.php whose decoded body is exactly regId=<id> are counted.
	 */
	private static int sent(String regId) {
		int n = 0;
		synchronized (StubServer.posts) {
			for (StubServer.Post p : StubServer.posts) {
				if (p.path().equals("/register.php") && p.body().equals("regId=" + regId)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Delivers a push as the system would: broadcast, then the service the receiver started. */
	private Notification push(Intent msg) {
		// The receiver only starts a service, so once the looper has run the broadcast, the
		// started intent is taken and onHandleIntent is called directly on this thread. The result
		// is whatever notification has id 1, or null if none is posted.
		app.sendBroadcast(msg);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildIntentService(GCMNotificationIntentServiceDm.class, service).create().get().onHandleIntent(service);
		}
		return shadowOf(nm).getNotification(1);
	}

	private static Intent message(String text) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
	}

	@Test
	public void registrationIdReachesServerAndServerResIsStored() throws Exception {
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		SharedPreferences p = a.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
		// Waits up to 20 s for the background registration to store the stub's ok answer, then
		// checks that the id was posted exactly once.
		assertTrue(TestSupport.idleUntil(() -> "ok".equals(p.getString("server_res", null)), 20000));
		assertEquals(1, sent(p.getString("regId", "")));
	}

	@Test
	public void registeredDeviceSendsNothingAndUnsentIdIsSentAgain() throws Exception {
		TestSupport.serve();
		SharedPreferences p = app.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
		new GcmRegistrar(app).checkRegistration();
		assertTrue(TestSupport.idleUntil(() -> "ok".equals(p.getString("server_res", null)), 20000));
		String id = p.getString("regId", "");

		new GcmRegistrar(app).checkRegistration();
		// Lets the looper and background threads run for about a second, so a stray second POST
		// would show up in the count below.
		TestSupport.idleUntil(() -> false, 1000);
		assertEquals(id, p.getString("regId", ""));
		assertEquals(1, sent(id));

		// A stored answer other than ok makes the next check send the same id again, which takes
		// its count from 1 to 2 without a new id.
		p.edit().putString("server_res", "error").commit();
		new GcmRegistrar(app).checkRegistration();
		assertTrue(TestSupport.idleUntil(() -> sent(id) == 2 && "ok".equals(p.getString("server_res", null)), 20000));
		assertEquals(id, p.getString("regId", ""));
	}

	@Test
	public void messagePostsNotificationWhoseTapOpensDiscountsTab() throws Exception {
		Notification n = push(message("Šamponi -20%").putExtra("title", "Akcija"));
		assertEquals("Akcija", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Šamponi -20%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// getSavedIntent gives the intent wrapped in the PendingIntent, and that intent is then
		// started as a tap would start it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
		// The stub server is started before Splash runs, and the test waits up to 30 s for Splash
		// to start the next activity, which must carry POP.
		TestSupport.serve();
		Splash splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
		assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("POP", false));

		DMMainActivity a = Robolectric.buildActivity(DMMainActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Popusti", ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(MainScreenTest.shown(a, "Popusti") != null);
	}

	@Test
	public void notificationRules() throws Exception {
		// No title: the default one; a link: the tap opens it.
		Notification n = push(message("Nova akcija").putExtra("link", "http://www.shop.example/akcija/"));
		assertEquals(app.getString(R.string.popusti_notifikacije), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://www.shop.example/akcija/", tap.getDataString());
		// push() reads notification 1 back, so this one is cancelled here; otherwise the null
		// checks below would still find it.
		nm.cancelAll();

		// Nothing for an empty message, another action or a send error.
		assertNull(push(message("")));
		assertNull(push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("message", "x")));
		assertNull(push(message("x").putExtra("message_type", "send_error")));

		// Notifications switched off in Info: none.
		DMMainActivity a = MainScreenTest.startMain(new Intent().putExtra("SPL", true));
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// Clicks the ninth tab, whose fragment is then looked up as Info, where the notifications
		// checkbox starts checked.
		tabs.getTabWidget().getChildTabViewAt(8).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox on = (CheckBox) MainScreenTest.shown(a, "Info").getView().findViewById(R.id.cbNotifikacije);
		assertTrue(on.isChecked());
		// Unchecking it must stop the next message from posting anything; notification 1 is still
		// absent because of the cancel above.
		on.performClick();
		assertFalse(on.isChecked());
		assertNull(push(message("Nova akcija")));
	}
}

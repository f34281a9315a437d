// Stand-in for a phone: starts StubServer, launches the app's MAIN/LAUNCHER activity under
// Robolectric with the manifest's permissions granted and external storage mounted, runs its looper
// and background work, follows every activity it starts, and for each screen prints the visible text and writes
// target/screens/NN-Activity.png (and NN-Activity-dialog.png for an open dialog).
// Run: mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="Popusti,Novo"
// Each tap is a view's id name or its visible text.
package com.welrilia.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private Application app;
	private File dir;
	private int screen = 0;
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Frames come at 60 per second of the clock that settle() moves on, as on a screen; by default
		// each frame moves the clock itself, and an endless animation then never lets the looper rest.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		app = RuntimeEnvironment.getApplication();
		dir = new File("target/screens");
		dir.mkdirs();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			// Unlike a phone, which asks for dangerous permissions at run time, this grants every
			// permission the manifest requests before launch, so no permission prompt ever
			// appears.
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		// Location on, by satellite and by network, as on most phones.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// External storage mounted, as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		if (!open(launch, "start")) {
			throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		}
		followStarted();

		for (String tap : System.getProperty("taps", "").split(",")) {
			tap = tap.trim();
			if (tap.isEmpty()) {
				continue;
			}
			Activity before = top();
			tap(tap);
			settle();
			if (!followStarted() && top() == before) {
				snap("tap " + tap);
			}
		}
		System.out.println("StubServer got " + StubServer.posts.size() + " posts");
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Starts the activity the intent resolves to in this app, as the phone would; false if none. */
	private boolean open(Intent intent, String why) throws Exception {
		PackageManager pm = app.getPackageManager();
		String cls = null;
		if (intent.getComponent() != null) {
			cls = intent.getComponent().getClassName();
		} else {
			// Launcher activities normally lack the DEFAULT category, so the launch intent is
			// resolved with no flags, while every other implicit intent needs MATCH_DEFAULT_ONLY,
			// as startActivity does on a phone. Unlike on a phone, an activity of another app is
			// never opened.
			ResolveInfo ri = pm.resolveActivity(intent, Intent.CATEGORY_LAUNCHER.equals(firstCategory(intent)) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
			if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
				cls = ri.activityInfo.name;
			}
		}
		if (cls == null) {
			return false;
		}
		ActivityController<? extends Activity> prev = stack.peek();
		if (prev != null) {
			prev.pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
		ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
		stack.push(next);
		if (prev != null) {
			prev.stop();
		}
		settle();
		snap(why);
		return true;
	}

	private static String firstCategory(Intent i) {
		return i.getCategories() == null || i.getCategories().isEmpty() ? null : i.getCategories().iterator().next();
	}

	/** Follows every activity started since the last call; returns whether a new screen was shown. */
	private boolean followStarted() throws Exception {
		boolean shown = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (open(next, "started by " + top().getClass().getSimpleName())) {
				shown = true;
			} else {
				System.out.println("(started outside the app, not followed: " + next + ")");
			}
			shown |= dropFinished();
		}
		return dropFinished() || shown;
	}

	/** Destroys finished activities; the one below comes back as on a phone. */
	private boolean dropFinished() throws Exception {
		boolean back = false;
		List<ActivityController<? extends Activity>> keep = new ArrayList<>();
		for (ActivityController<? extends Activity> ac : stack) {
			if (ac.get().isFinishing()) {
				if (ac == stack.peek()) {
					ac.pause().stop();
					back = true;
				}
				ac.destroy();
			} else {
				keep.add(ac);
			}
		}
		stack.clear();
		stack.addAll(keep);
		if (back && !stack.isEmpty()) {
			stack.peek().restart().resume();
			settle();
			snap("back");
			return true;
		}
		return false;
	}

	/** Runs the main looper as time passes until background work and posted work are done. */
	private void settle() throws InterruptedException {
		long from = SystemClock.uptimeMillis();
		long deadline = System.currentTimeMillis() + 30000;
		int quiet = 0;
		String busy = null;
		while (System.currentTimeMillis() < deadline) {
			// Unlike a phone, the looper clock jumps 100 ms for each 50 ms of real sleep, so
			// posted timers run ahead of background threads. settle returns only after five quiet
			// checks in a row and at least 2500 ms of that clock, which takes at least 25 passes.
			shadowMainLooper().idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			busy = busy();
			quiet = busy == null ? quiet + 1 : 0;
			if (quiet >= 5 && SystemClock.uptimeMillis() - from >= 2500) {
				return;
			}
		}
		System.out.println("(still busy after 30 s: " + busy + ")");
	}

	private String busy() {
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor p
				&& (p.getActiveCount() > 0 || !p.getQueue().isEmpty())) {
			return "AsyncTask";
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				// Any other thread with an app frame on its stack counts as busy, even one that is
				// only waiting, something a phone never waits for.
				if (f.getClassName().startsWith("com.welrilia.") && !f.getClassName().startsWith("com.welrilia.stubs.")) {
					return e.getKey().getName();
				}
			}
		}
		return shadowMainLooper().isIdle() ? null : "main looper";
	}

	private Dialog openDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || (d.getOwnerActivity() != null && d.getOwnerActivity() != top())) {
			return null;
		}
		return d;
	}

	private void snap(String why) throws Exception {
		Activity a = top();
		screen++;
		String name = String.format("%02d-%s", screen, a.getClass().getSimpleName());
		System.out.println();
		System.out.println("== " + name + " (" + why + ")");
		View decor = a.getWindow().getDecorView();
		printTexts(decor);
		png(decor, name + ".png");
		Dialog d = openDialog();
		if (d != null) {
			System.out.println("-- dialog");
			View dv = d.getWindow().getDecorView();
			printTexts(dv);
			png(dv, name + "-dialog.png");
		}
		while (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private void printTexts(View root) {
		List<View> all = new ArrayList<>();
		collect(root, all);
		for (View v : all) {
			if (!(v instanceof TextView tv) || !v.isShown() || tv.getText() == null || tv.getText().length() == 0) {
				continue;
			}
			String text = tv.getText().toString().replace('\n', ' ').trim();
			if (text.isEmpty()) {
				continue;
			}
			String check = v instanceof CompoundButton cb ? (cb.isChecked() ? "[x] " : "[ ] ") : "";
			String id = idName(v);
			System.out.println("  " + check + text + (id == null ? "" : "   #" + id));
		}
	}

	private void png(View root, String file) throws Exception {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			DisplayMetrics dm = app.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			System.out.println("(nothing to draw for " + file + ")");
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.DKGRAY);
		root.draw(canvas);
		try (FileOutputStream os = new FileOutputStream(new File(dir, file))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("  -> " + new File(dir, file).getPath());
	}

	/** Clicks the view named by id or visible text: its click handler, its list row, or its tab. */
	private void tap(String what) {
		System.out.println();
		System.out.println(">> tap " + what);
		List<View> all = new ArrayList<>();
		Dialog d = openDialog();
		if (d != null) {
			collect(d.getWindow().getDecorView(), all);
		} else {
			collect(top().getWindow().getDecorView(), all);
		}
		List<View> found = new ArrayList<>();
		for (View v : all) {
			if (v.isShown() && (what.equals(idName(v))
					|| (v instanceof TextView tv && tv.getText() != null && what.equalsIgnoreCase(tv.getText().toString().trim())))) {
				found.add(v);
			}
		}
		if (found.isEmpty()) {
			throw new AssertionError("nothing to tap for \"" + what + "\" on " + top().getClass().getSimpleName()
					+ (d != null ? " (a dialog is open: tap one of its views first)" : ""));
		}
		for (View v : found) {
			if (click(v, true)) {
				return;
			}
		}
		click(found.get(0), false);
	}

	private boolean click(View v, boolean onlyHandled) {
		// A tap is a performClick on the nearest ancestor with a click listener, or a
		// performItemClick on the row of an enclosing AdapterView, and not a touch event. Touch
		// listeners and pressed states that a phone would run are therefore skipped.
		for (View cur = v; cur != null; ) {
			ViewParent parent = cur.getParent();
			if (cur.hasOnClickListeners()) {
				cur.performClick();
				return true;
			}
			if (parent instanceof AdapterView<?> av) {
				int pos = av.getPositionForView(cur);
				av.performItemClick(cur, pos, av.getItemIdAtPosition(pos));
				return true;
			}
			cur = parent instanceof View pv ? pv : null;
		}
		if (!onlyHandled) {
			v.performClick();
		}
		return !onlyHandled;
	}
}

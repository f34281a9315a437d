package com.welrilia.dm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ZbirnoParser;
import com.welrilia.dm.ui.Frizure.FrizureBoje;
import com.welrilia.dm.ui.Frizure.FrizureKraj;
import com.welrilia.dm.ui.Frizure.FrizurePodesavanje;
import com.welrilia.dm.ui.Frizure.FrizureSnimanje;
import com.welrilia.dm.ui.Frizure.MojeFotke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HairTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File save(Bitmap b, File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private File resFile(int id, String name) throws Exception {
		return save(BitmapFactory.decodeResource(app.getResources(), id), new File(app.getFilesDir(), name));
	}

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DMMainActivity openHairTab() throws Exception {
		TestSupport.serve();
		TestSupport.saveData(app);
		DMMainActivity main = Robolectric.buildActivity(DMMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		idle();
		return main;
	}

	private static void tab(DMMainActivity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void termsDialogOnce() throws Exception {
		DMMainActivity main = openHairTab();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog terms = ShadowDialog.getLatestDialog();
		for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DLG " + d + " " + d.isShowing() + " " + d.findViewById(R.id.tvUslovi));
		assertTrue(terms.isShowing());
		assertTrue(((TextView) terms.findViewById(R.id.tvUslovi)).getText().length() > 20);
		terms.findViewById(R.id.bmessageDialogClose).performClick();
		idle();
		assertFalse(app.getSharedPreferences("Podesavnja", 0).getBoolean("PRIKAZUJ", true));
		int shown = ShadowDialog.getShownDialogs().size();
		tab(main, 5);
		tab(main, 4);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// next start of the app: the dialog again; ticked, it stays away for good
		((DM) app).setTermsShown(false);
		tab(main, 5);
		tab(main, 4);
		terms = ShadowDialog.getLatestDialog();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		((CheckBox) terms.findViewById(R.id.checkNePrikazuj)).setChecked(true);
		terms.findViewById(R.id.bmessageDialogClose).performClick();
		idle();
		assertTrue(app.getSharedPreferences("Podesavnja", 0).getBoolean("PRIKAZUJ", false));
		((DM) app).setTermsShown(false);
		tab(main, 5);
		tab(main, 4);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	/** Next clicks Dalje and returns the FRIZ_POD intent. */
	private Intent next(DMMainActivity main) {
		main.findViewById(R.id.btnSavePicture).performClick();
		Intent pod = shadowOf(main).getNextStartedActivity();
		assertEquals("com.welrilia.dm.FRIZ_POD", pod.getAction());
		return pod;
	}

	@Test
	public void sources() throws Exception {
		DMMainActivity main = openHairTab();
		View frame = main.findViewById(R.id.layoutFrizura);
		// model
		main.findViewById(R.id.btnModel).performClick();
		Intent pod = next(main);
		assertTrue(pod.getBooleanExtra("IsModel", false));
		Bitmap pic = BitmapFactory.decodeFile(pod.getStringExtra("Putanja"));
		Bitmap mask = BitmapFactory.decodeFile(pod.getStringExtra("PutanjaMaska"));
		System.out.println("PIC " + pic.getWidth() + "x" + pic.getHeight() + " MASK " + mask.getWidth() + "x" + mask.getHeight());
		System.out.println("MASK hair " + Integer.toHexString(mask.getPixel(120, 28)) + " face " + Integer.toHexString(mask.getPixel(120, 100)));
		System.out.println("PIC hair " + Integer.toHexString(pic.getPixel(120, 28)) + " face " + Integer.toHexString(pic.getPixel(120, 100)));

		// gallery
		main.findViewById(R.id.btnGetPicture).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("PICK " + pick);
		File green = save(solid(100, 100, Color.GREEN), new File(app.getFilesDir(), "g.png"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
		Dialog progress = ShadowDialog.getLatestDialog();
		long t0=System.currentTimeMillis();
		boolean ok = TestSupport.idleUntil(() -> !progress.isShowing(), 10000);
		System.out.println("WAITED " + (System.currentTimeMillis()-t0) + " " + ok + " " + progress);
		pod = next(main);
		System.out.println("GAL " + pod.getExtras() + " " + Integer.toHexString(BitmapFactory.decodeFile(pod.getStringExtra("Putanja")).getPixel(120, 140)));

		// camera
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		main.findViewById(R.id.btnTakePictire).performClick();
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		save(solid(100, 100, Color.BLUE), new File(out.getPath()));
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		pod = next(main);
		System.out.println("CAM " + pod.getExtras() + " " + Integer.toHexString(BitmapFactory.decodeFile(pod.getStringExtra("Putanja")).getPixel(120, 140)));

		// saved template
		File dir = new FileCache(app, ".MojeFotke").getDirectory();
		save(solid(100, 100, Color.RED), new File(dir, "salon_1.jpg"));
		save(solid(100, 100, Color.argb(128, 255, 0, 0)), new File(dir, "salon_1_mask.png"));
		main.findViewById(R.id.btnMoje).performClick();
		Intent moje = shadowOf(main).getNextStartedActivityForResult().intent;
		MojeFotke fotke = Robolectric.buildActivity(MojeFotke.class, new Intent(moje)).setup().get();
		GridView grid = fotke.findViewById(R.id.gridview);
		System.out.println("GRID " + grid.getCount() + " " + grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent chosen = shadowOf(fotke).getResultIntent();
		System.out.println("CHOSEN " + chosen.getExtras() + " " + fotke.isFinishing());
		shadowOf(main).receiveResult(moje, Activity.RESULT_OK, chosen);
		pod = next(main);
		System.out.println("MOJE " + pod.getExtras() + " " + Integer.toHexString(BitmapFactory.decodeFile(pod.getStringExtra("Putanja")).getPixel(120, 140)));
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void maskEditor() throws Exception {
		File photo = resFile(R.drawable.model, "photo.png");
		File mask = resFile(R.drawable.maska, "mask.png");
		Intent in = new Intent("com.welrilia.dm.FRIZ_POD").putExtra("Putanja", photo.getPath()).putExtra("PutanjaMaska", mask.getPath())
				.putExtra("ImeSnim", "").putExtra("ImeMaskSnim", "").putExtra("IsModel", false);
		FrizurePodesavanje pod = Robolectric.buildActivity(FrizurePodesavanje.class, in).setup().get();
		View sample = pod.findViewById(R.id.sample);
		System.out.println("SAMPLE " + sample.getWidth() + "x" + sample.getHeight() + " " + pod.findViewById(R.id.btnSnimi).isEnabled());
		// view point of mask point (x, y): fitCenter 300x400 in 240x280 -> scale 0.7, left 15
		touch(sample, MotionEvent.ACTION_DOWN, 15 + 150 * 0.7f, 150 * 0.7f);
		touch(sample, MotionEvent.ACTION_UP, 15 + 150 * 0.7f, 150 * 0.7f);
		((android.widget.RadioButton) pod.findViewById(R.id.rbOduzmi)).setChecked(true);
		touch(sample, MotionEvent.ACTION_DOWN, 15 + 150 * 0.7f, 60 * 0.7f);
		touch(sample, MotionEvent.ACTION_UP, 15 + 150 * 0.7f, 60 * 0.7f);
		pod.findViewById(R.id.btnSnimi).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		File dir = new FileCache(app, ".MojeFotke").getDirectory();
		for (File f : dir.listFiles()) System.out.println("FILE " + f.getName());
		pod.findViewById(R.id.btnObrisiSve).performClick();
		Dialog clear = ShadowDialog.getLatestDialog();
		clear.findViewById(R.id.bmessageDialogRefresh).performClick();
		pod.findViewById(R.id.btnDalje).performClick();
		Intent boje = shadowOf(pod).getNextStartedActivity();
		System.out.println("BOJE " + boje.getExtras() + " " + pod.isFinishing());
		Bitmap m = BitmapFactory.decodeFile(boje.getStringExtra("PutanjaMaska"));
		System.out.println("M " + m.getWidth() + "x" + m.getHeight() + " " + Integer.toHexString(m.getPixel(150, 150)) + " " + Integer.toHexString(m.getPixel(150, 60)) + " " + Integer.toHexString(m.getPixel(80, 200)));
	}

	/** The colour makers from the stub data.xml, parsed as DMMainActivity does. */
	private void parseData() throws Exception {
		DM dm = (DM) app;
		new ZbirnoParser(dm.getActualities(), dm.getDiscounts(), dm.getOffers(), dm.getHairstyles(), dm.getBannerInfo(), dm.getGalleries(),
				dm.getParamRecords(), dm.getColorGroups(), dm.getListItem(), dm.getOption(), app)
				.parse(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/www/Data/data.xml")), "UTF-8"));
	}

	private static void await(Dialog progress) throws Exception {
		assertTrue(TestSupport.idleUntil(() -> !progress.isShowing(), 10000));
	}

	private static String hex(int c) { return Integer.toHexString(c); }

	@Test
	public void colours() throws Exception {
		TestSupport.serve();
		parseData();
		File photo = resFile(R.drawable.model, "photo.png");
		File mask = resFile(R.drawable.maska, "mask.png");
		Intent in = new Intent("com.welrilia.dm.FRIZ_BOJE").putExtra("Putanja", photo.getPath()).putExtra("PutanjaMaska", mask.getPath());
		FrizureBoje boje = Robolectric.buildActivity(FrizureBoje.class, in).setup().get();
		await(ShadowDialog.getLatestDialog());
		View frame = (View) boje.findViewById(R.id.frizureSlika).getParent();
		Bitmap before = BitmapFactory.decodeFile(photo.getPath());
		Bitmap shot = shot(frame);
		// fitCenter 300x400 in 240x280: scale 0.7, left 15
		System.out.println("HAIR " + hex(before.getPixel(150, 60)) + " -> " + hex(shot.getPixel(15 + 105, 42)) + " BG " + hex(before.getPixel(20, 20)) + " -> " + hex(shot.getPixel(15 + 14, 14)) + " FACE " + hex(before.getPixel(150,150)) + " -> " + hex(shot.getPixel(120, 105)));
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) boje.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		System.out.println("STRIP " + strip.getChildCount());
		for (int i = 0; i < strip.getChildCount(); i++) System.out.println("  " + hex(((android.graphics.drawable.ColorDrawable) strip.getChildAt(i).findViewById(R.id.viewBoja).getBackground()).getColor()) + " " + strip.getChildAt(i).findViewById(R.id.ivPreporuka).getVisibility());
		boje.findViewById(R.id.btnCrvene).performClick();
		await(ShadowDialog.getLatestDialog());
		shot = shot(frame);
		System.out.println("RED HAIR " + hex(shot.getPixel(120, 42)) + " BG " + hex(shot.getPixel(29, 14)));
		boje.findViewById(R.id.btnPreporucene).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		strip = (android.view.ViewGroup) ((android.view.ViewGroup) boje.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		System.out.println("STRIP " + strip.getChildCount());
		for (int i = 0; i < strip.getChildCount(); i++) System.out.println("  " + hex(((android.graphics.drawable.ColorDrawable) strip.getChildAt(i).findViewById(R.id.viewBoja).getBackground()).getColor()));
		await(ShadowDialog.getLatestDialog());
		boje.findViewById(R.id.ivProizvodjac).performClick();
		Dialog makers = ShadowDialog.getLatestDialog();
		GridView grid = makers.findViewById(R.id.gridview);
		System.out.println("MAKERS " + grid.getCount());
		grid.performItemClick(null, 1, 1);
		await(ShadowDialog.getLatestDialog());
		strip = (android.view.ViewGroup) ((android.view.ViewGroup) boje.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		System.out.println("STRIP " + strip.getChildCount());
		strip.getChildAt(1).performClick();
		await(ShadowDialog.getLatestDialog());
		boje.findViewById(R.id.btnZavrsi).performClick();
		Intent kraj = shadowOf(boje).getNextStartedActivity();
		System.out.println("KRAJ " + kraj.getExtras() + " " + hex(kraj.getIntExtra("Boja", 0)));
	}
}

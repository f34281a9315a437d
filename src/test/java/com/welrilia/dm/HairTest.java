/*
 * Robolectric tests of the hair screens. The checks cover the source tab inside DMMainActivity,
 * the FrizurePodesavanje mask editor, the FrizureBoje colour screen, and the FrizureKraj and
 * FrizureSnimanje before/after screens. Each screen is reached by clicking its buttons, or by
 * building it straight from the intent the previous screen started, so each test follows one hop
 * of the FRIZ_POD → FRIZ_BOJE → FRIZ_KRAJ chain. Pictures go between screens as file paths in the
 * "Putanja" and "PutanjaMaska" extras. The tests compare pixels of those files, or of the drawn
 * view, at coordinates worked out from the frame's scaling. Helpers save solid or bundled bitmaps,
 * wait on the main looper and on progress dialogs, and read back colours.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.ImageEntry;
import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ZbirnoParser;
import com.welrilia.dm.ui.Frizure.FrizureBoje;
import com.welrilia.dm.ui.Frizure.FrizureKraj;
import com.welrilia.dm.ui.Frizure.FrizurePodesavanje;
import com.welrilia.dm.ui.Frizure.FrizureSnimanje;
import com.welrilia.dm.ui.Frizure.MojeFotke;
import com.welrilia.dm.ui2.ImageStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Hair: the source screen (Kosa tab), the mask editor, the colour screen and before/after. */
@RunWith(RobolectricTestRunner.class)
public class HairTest {

	/**
	 * Robolectric's application for the current test, used for resources, files, preferences and
	 * package-manager shadows.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Storage is set to mounted before each test because saving templates and pictures depends
		// on it; sourceErrors switches it to removed to reach the failure branch.
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes the bitmap as PNG and returns the same file so calls can be nested. The quality of
	 * 100 has no effect because PNG is lossless, so test colours survive exactly.
	 */
	static File save(Bitmap b, File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private File resFile(int id, String name) throws Exception {
		// Decodes a bundled drawable and copies it into the app's files directory, because the
		// screens take file paths rather than resource ids.
		return save(BitmapFactory.decodeResource(app.getResources(), id), new File(app.getFilesDir(), name));
	}

	static Bitmap solid(int w, int h, int color) {
		// Every pixel gets the same ARGB value, and alpha is kept, so a half-alpha solid serves as
		// a uniform mask.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** What the view shows. */
	private static Bitmap shot(View v) {
		// The view must already be laid out: with a width or height of 0, createBitmap throws.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Colours equal within JPEG's error. */
	static void near(int expected, int actual) {
		// Takes the largest per-channel difference and ignores alpha. For example, 0xFF102030
		// against 0xFF182838 differs by 8 in each channel and passes; a difference of 25 in any
		// one channel fails.
		int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
				Math.abs(Color.blue(expected) - Color.blue(actual))));
		assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), d <= 24);
	}

	private static void idle() {
		// Runs only the main-looper tasks that are due now, without moving the clock; tab() is
		// used where delayed posts must fire.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tab(DMMainActivity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Advancing the clock by two seconds lets posts delayed after a tab change run, such as
		// the terms dialog that termsDialogOnce expects on the hair tab.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private DMMainActivity openHairTab() throws Exception {
		// The stub server and saved data come before the activity starts, so its setup finds its
		// data ready.
		TestSupport.serve();
		TestSupport.saveData(app);
		// setup() takes the activity through create, start and resume before the tab index is
		// changed to 4, the hair tab.
		DMMainActivity main = Robolectric.buildActivity(DMMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		idle();
		return main;
	}

	/** The terms dialogs shown so far; the banner dialog may come in between at any time. */
	private static List<Dialog> termsDialogs() {
		// Counts only dialogs containing tvUslovi. Plain ShadowDialog counts would also include
		// any banner dialog and make the numbers unreliable.
		List<Dialog> terms = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.tvUslovi) != null) {
				terms.add(d);
			}
		}
		return terms;
	}

	@Test
	public void termsDialogOnce() throws Exception {
		// Index 5 is another tab and 4 is the hair tab. Because tab() idles two seconds after each
		// switch, leaving at once tests that the delayed dialog is not shown over the other tab.
		DMMainActivity main = openHairTab();
		// left within the second: no dialog over the other tab; back on the tab, it comes
		tab(main, 5);
		assertEquals(0, termsDialogs().size());
		tab(main, 4);
		assertEquals(1, termsDialogs().size());
		Dialog terms = termsDialogs().get(0);
		assertTrue(terms.isShowing());
		assertTrue(((TextView) terms.findViewById(R.id.tvUslovi)).getText().length() > 20);
		// Closed without ticking the box: the preference read on the next line is asserted to be
		// false, yet a later session still shows the dialog.
		terms.findViewById(R.id.bmessageDialogClose).performClick();
		idle();
		assertFalse(app.getSharedPreferences("Podesavnja", 0).getBoolean("PRIKAZUJ", true));
		tab(main, 5);
		tab(main, 4);
		// Same session: the count stays at 1, so switching tabs alone does not show it again.
		assertEquals(1, termsDialogs().size());
		// a new start of the app shows it again; ticked, it stays away
		((DM) app).setTermsShown(false);
		tab(main, 5);
		tab(main, 4);
		// After setTermsShown(false) the dialog appears a second time, so the count reaches 2.
		assertEquals(2, termsDialogs().size());
		terms = termsDialogs().get(1);
		((CheckBox) terms.findViewById(R.id.checkNePrikazuj)).setChecked(true);
		terms.findViewById(R.id.bmessageDialogClose).performClick();
		idle();
		((DM) app).setTermsShown(false);
		tab(main, 5);
		tab(main, 4);
		// With checkNePrikazuj ticked, the count stays at 2 even after the shown flag is reset.
		assertEquals(2, termsDialogs().size());
	}

	/** Clicks Dalje: the FRIZ_POD intent, and checks the picture handed on at its middle. */
	private static Intent next(DMMainActivity main, int middle) {
		// getNextStartedActivity consumes the intent, so each call checks the activity started by
		// this very click.
		main.findViewById(R.id.btnSavePicture).performClick();
		Intent pod = shadowOf(main).getNextStartedActivity();
		assertEquals("com.welrilia.dm.FRIZ_POD", pod.getAction());
		// Point (120, 140) is the middle of the 240x280 frame; the saved picture is decoded and
		// compared within near()'s tolerance.
		near(middle, BitmapFactory.decodeFile(pod.getStringExtra("Putanja")).getPixel(120, 140));
		return pod;
	}

	/** A device with a camera app: Slikaj starts it and returns its intent. */
	private Intent takePhoto(DMMainActivity main) {
		// Both the camera feature and an activity that resolves ACTION_IMAGE_CAPTURE are
		// registered. Without them, the Slikaj click shows the no-camera toast, as sourceErrors
		// checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		main.findViewById(R.id.btnTakePictire).performClick();
		// Returns the started intent so callers can read its EXTRA_OUTPUT uri or feed it back
		// through receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void sources() throws Exception {
		// The model picture is 300 px wide, so it is scaled by 0.8 to 240 and shifted up 20. Model
		// pixel (150, 200) lands on (120, 140), and (150, 60) lands on (120, 48 − 20 = 28).
		DMMainActivity main = openHairTab();
		// model: picture and its mask, as laid out in the 240x280 frame (scaled to 240 wide, 20 px cut at the top)
		main.findViewById(R.id.btnModel).performClick();
		Bitmap model = BitmapFactory.decodeResource(app.getResources(), R.drawable.model);
		// next() clicks the save button and returns the FRIZ_POD intent, checking the model's
		// middle pixel on the way.
		Intent pod = next(main, model.getPixel(150, 200));
		assertTrue(pod.getBooleanExtra("IsModel", false));
		near(model.getPixel(150, 60), BitmapFactory.decodeFile(pod.getStringExtra("Putanja")).getPixel(120, 28));
		Bitmap mask = BitmapFactory.decodeFile(pod.getStringExtra("PutanjaMaska"));
		// The mask carries 0x80 alpha on hair and 0 elsewhere; (120, 28) is hair and (120, 100) is
		// not.
		assertEquals(0x80, Color.alpha(mask.getPixel(120, 28)));
		assertEquals(0, Color.alpha(mask.getPixel(120, 100)));
		// dragged 60 px to the right: the picture's left edge is at 60, and the mask goes along
		// (the face's hole is at 180, the left hair at 120)
		View picture = main.findViewById(R.id.send);
		// A down, move and up sequence shifts the picture by the 60 px difference between x 100
		// and x 160.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 100, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 100, 0));
		// With the left edge at 60, model x 75 maps to 60 + 75 × 0.8 = 120, so the frame's middle
		// now shows model pixel (75, 200).
		pod = next(main, model.getPixel(75, 200));
		Bitmap moved = BitmapFactory.decodeFile(pod.getStringExtra("Putanja"));
		// Model (0, 150) maps to (60, 100), so (64, 100) just inside the left edge matches it,
		// while (56, 100) is outside the picture and must differ.
		near(model.getPixel(0, 150), moved.getPixel(64, 100));
		assertNotEquals(model.getPixel(0, 150), moved.getPixel(56, 100));
		mask = BitmapFactory.decodeFile(pod.getStringExtra("PutanjaMaska"));
		// The mask moves with the picture: mask column 150 is now at 60 + 120 = 180.
		assertEquals(0, Color.alpha(mask.getPixel(180, 100)));
		assertEquals(0x80, Color.alpha(mask.getPixel(120, 100)));

		// gallery
		main.findViewById(R.id.btnGetPicture).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File green = save(solid(100, 100, Color.GREEN), new File(app.getFilesDir(), "g.png"));
		// A file uri for a green PNG is handed back as the gallery result; loading runs behind a
		// progress dialog, which is waited for with a ten-second limit.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.idleUntil(() -> !progress.isShowing(), 10000));
		pod = next(main, Color.GREEN);
		assertFalse(pod.getBooleanExtra("IsModel", true));
		// Gallery pictures carry no mask: the extra is an empty string and IsModel is false.
		assertEquals("", pod.getStringExtra("PutanjaMaska"));

		// camera
		Intent capture = takePhoto(main);
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the path the camera intent asked for, and the result comes
		// back with null data.
		save(solid(100, 100, Color.BLUE), new File(out.getPath()));
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		next(main, Color.BLUE);

		// saved template: MojeFotke lists the photos (not the masks) and hands back the pair
		File dir = new FileCache(app, ".MojeFotke").getDirectory();
		// A template is a photo and a _mask.png of the same base name in the .MojeFotke cache
		// directory; only the photo counts as a grid item.
		save(solid(100, 100, Color.RED), new File(dir, "salon.1.jpg"));
		save(solid(100, 100, Color.argb(128, 255, 0, 0)), new File(dir, "salon.1_mask.png"));
		main.findViewById(R.id.btnMoje).performClick();
		Intent moje = shadowOf(main).getNextStartedActivityForResult().intent;
		// MojeFotke is built from a copy of the started intent; its result intent is then passed
		// back to the main activity by hand.
		MojeFotke fotke = Robolectric.buildActivity(MojeFotke.class, new Intent(moje)).setup().get();
		GridView grid = fotke.findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());
		assertEquals(View.INVISIBLE, fotke.findViewById(R.id.nemaSablona).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Clicking an item finishes the list with a result.
		assertTrue(fotke.isFinishing());
		shadowOf(main).receiveResult(moje, Activity.RESULT_OK, shadowOf(fotke).getResultIntent());
		pod = next(main, Color.RED);
		assertTrue(pod.getBooleanExtra("IsMoje", false));
		assertEquals("salon.1.jpg", pod.getStringExtra("ImeSnim"));
		assertEquals("salon.1_mask.png", pod.getStringExtra("ImeMaskSnim"));
		// The template mask's uniform alpha of 128 reaches the editor unchanged.
		assertEquals(128, Color.alpha(BitmapFactory.decodeFile(pod.getStringExtra("PutanjaMaska")).getPixel(120, 140)));
		// back from another tab the model is shown again, and goes on as the model with its mask
		tab(main, 5);
		tab(main, 4);
		// After leaving the tab and returning, the model comes back, and the earlier template
		// flags are no longer set.
		pod = next(main, model.getPixel(150, 200));
		assertTrue(pod.getBooleanExtra("IsModel", false));
		assertFalse(pod.getBooleanExtra("IsMoje", true));
		assertEquals(0x80, Color.alpha(BitmapFactory.decodeFile(pod.getStringExtra("PutanjaMaska")).getPixel(120, 28)));
	}

	@Test
	public void sourceErrors() throws Exception {
		DMMainActivity main = openHairTab();
		String cannot = app.getString(R.string.ne_moze_slika);
		// no templates yet: the list says so
		main.findViewById(R.id.btnMoje).performClick();
		// With no template files present, the grid is empty and the nemaSablona message becomes
		// visible.
		MojeFotke fotke = Robolectric.buildActivity(MojeFotke.class, new Intent(shadowOf(main).getNextStartedActivityForResult().intent)).setup().get();
		assertEquals(0, ((GridView) fotke.findViewById(R.id.gridview)).getCount());
		assertEquals(View.VISIBLE, fotke.findViewById(R.id.nemaSablona).getVisibility());
		// No camera feature has been registered in this test yet, so a toast is shown instead of
		// an intent being started.
		main.findViewById(R.id.btnTakePictire).performClick();
		assertEquals(app.getString(R.string.uredjaj_nema_kameru), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btnGetPicture).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// A gallery result with null data produces the ne_moze_slika toast.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(cannot, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// the camera gave no picture
		shadowOf(main).receiveResult(takePhoto(main), Activity.RESULT_OK, null);
		assertEquals(cannot, ShadowToast.getTextOfLatestToast());
		// a provider that has no file path for the picked picture: it is shown all the same
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Here the content uri is backed only by an input stream, and a cursor with a DATA column
		// but no rows; the picture must still load from the stream.
		byte[] png = Files.readAllBytes(save(solid(100, 100, Color.GREEN), new File(app.getFilesDir(), "g.png")).toPath());
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
		RoboCursor noRows = new RoboCursor();
		noRows.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noRows.setResults(new Object[0][]);
		shadowOf(app.getContentResolver()).setCursor(picked, noRows);
		main.findViewById(R.id.btnGetPicture).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.idleUntil(() -> !progress.isShowing(), 10000));
		next(main, Color.GREEN);
		// no storage: nothing is saved and the editor does not open
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.btnSavePicture).performClick();
		assertEquals(app.getString(R.string.slika_nije_sacuvana_), ShadowToast.getTextOfLatestToast());
		// The next started intent is still the capture intent and not FRIZ_POD, which shows the
		// editor was not opened.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
	}

	private static void touch(View v, float x, float y) {
		// A down and an up at the same point make a single tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private FrizurePodesavanje editor(String photo, String mask, String name, boolean isModel) {
		// Builds the intent the source tab would send. The mask file name is derived from the
		// photo name by replacing .jpg with _mask.png; with an empty name both names are empty.
		Intent in = new Intent("com.welrilia.dm.FRIZ_POD").putExtra("Putanja", photo).putExtra("PutanjaMaska", mask)
				.putExtra("ImeSnim", name).putExtra("ImeMaskSnim", name.replace(".jpg", "_mask.png")).putExtra("IsModel", isModel);
		return Robolectric.buildActivity(FrizurePodesavanje.class, in).setup().get();
	}

	private static int alpha(File png, int x, int y) {
		// Decodes the whole file for each call; the coordinates are in the file's own pixels, not
		// the frame's.
		return Color.alpha(BitmapFactory.decodeFile(png.getPath()).getPixel(x, y));
	}

	@Test
	public void maskEditor() throws Exception {
		File photo = resFile(R.drawable.model, "photo.png");
		// An empty name and IsModel false make this a new template, so saving creates new files.
		FrizurePodesavanje pod = editor(photo.getPath(), resFile(R.drawable.maska, "mask.png").getPath(), "", false);
		View sample = pod.findViewById(R.id.sample);
		// the 300x400 mask shown fitCenter in 240x280: scale 0.7, 15 px in from the left
		touch(sample, 15 + 150 * 0.7f, 150 * 0.7f);
		((RadioButton) pod.findViewById(R.id.rbOduzmi)).setChecked(true);
		touch(sample, 15 + 150 * 0.7f, 60 * 0.7f);
		pod.findViewById(R.id.btnSnimi).performClick();
		assertEquals(app.getString(R.string.sablon_je_kreiran), ShadowToast.getTextOfLatestToast());
		// A new template is saved as a salon_ pair in .MojeFotke.
		File[] saved = new FileCache(app, ".MojeFotke").getDirectory().listFiles((d, n) -> n.startsWith("salon_"));
		// Sorting puts the photo first: after the shared base name, the '.' of ".jpg" sorts before
		// the '_' of "_mask.png".
		java.util.Arrays.sort(saved);
		assertEquals(2, saved.length);
		assertEquals(saved[0].getName().replace(".jpg", "_mask.png"), saved[1].getName());
		// The photo is saved at its full 300 px width, not at frame size.
		assertEquals(300, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals(128, alpha(saved[1], 150, 150));
		assertEquals(0, alpha(saved[1], 150, 60));
		// Point (80, 200) keeps the alpha of the bundled mask, since neither tap touched it.
		assertEquals(128, alpha(saved[1], 80, 200));
		pod.findViewById(R.id.btnObrisiSve).performClick();
		// Confirming btnObrisiSve through the dialog's refresh button clears the whole mask, so
		// the mask handed on has 0 alpha at (80, 200).
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogRefresh).performClick();
		pod.findViewById(R.id.btnDalje).performClick();
		Intent boje = shadowOf(pod).getNextStartedActivity();
		assertEquals("com.welrilia.dm.FRIZ_BOJE", boje.getAction());
		// The photo path is passed through unchanged; only the mask file is new.
		assertEquals(photo.getPath(), boje.getStringExtra("Putanja"));
		assertEquals(0, alpha(new File(boje.getStringExtra("PutanjaMaska")), 80, 200));
		assertTrue(pod.isFinishing());
	}

	@Test
	public void maskEditorRules() throws Exception {
		File photo = resFile(R.drawable.model, "photo.png");
		// the bundled model is no template to keep
		assertFalse(editor(photo.getPath(), resFile(R.drawable.maska, "mask.png").getPath(), "", true).findViewById(R.id.btnSnimi).isEnabled());
		// a gallery or camera picture comes without a mask: painting starts on an empty one
		FrizurePodesavanje pod = editor(photo.getPath(), "", "", false);
		// On a fresh empty mask, the tap must leave alpha 128 at (120, 140) and nothing at (20,
		// 20).
		touch(pod.findViewById(R.id.sample), 120, 140);
		pod.findViewById(R.id.btnDalje).performClick();
		File mask = new File(shadowOf(pod).getNextStartedActivity().getStringExtra("PutanjaMaska"));
		assertEquals(128, alpha(mask, 120, 140));
		assertEquals(0, alpha(mask, 20, 20));
		// an opened template is saved again under its own names
		File dir = new FileCache(app, ".MojeFotke").getDirectory();
		File tpl = save(solid(100, 100, Color.RED), new File(dir, "salon_1.jpg"));
		File tplMask = save(solid(100, 100, 0), new File(dir, "salon_1_mask.png"));
		// The template names are passed in, so saving has to overwrite these two files rather than
		// add a pair.
		pod = editor(tpl.getPath(), tplMask.getPath(), "salon_1.jpg", false);
		touch(pod.findViewById(R.id.sample), 120, 140);
		pod.findViewById(R.id.btnSnimi).performClick();
		assertEquals(2, dir.listFiles((d, n) -> n.startsWith("salon_")).length);
		// A 100x100 picture in 240x280 is scaled by 2.4 to 240x240 and offset 20 from the top, so
		// the tap at (120, 140) lands on pixel (50, 50) of the template mask.
		assertEquals(128, alpha(tplMask, 50, 50));
	}

	/** The hair-colour makers of the stub data.xml, parsed as DMMainActivity parses them. */
	private void parseData() throws Exception {
		// Fills the app's lists in the same way the main activity's parse does; the path is
		// relative to the test working directory.
		DM dm = (DM) app;
		new ZbirnoParser(dm.getActualities(), dm.getDiscounts(), dm.getOffers(), dm.getHairstyles(), dm.getBannerInfo(), dm.getGalleries(),
				dm.getParamRecords(), dm.getColorGroups(), dm.getListItem(), dm.getOption(), app)
				.parse(new String(Files.readAllBytes(Paths.get("stubs", "www", "Data", "data.xml")), "UTF-8"));
	}

	/** Waits for the colouring started by the last action. */
	private static void coloured() throws Exception {
		// Takes the newest dialog to be the progress of the last action and waits up to ten
		// seconds for it to close.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.idleUntil(() -> !progress.isShowing(), 10000));
	}

	private static int[] swatches(Activity a) {
		// The first child of scrollViewFriz holds one view per swatch. Each swatch's viewBoja
		// background is expected to be a ColorDrawable, otherwise the cast fails.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		int[] colours = new int[strip.getChildCount()];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = ((ColorDrawable) strip.getChildAt(i).findViewById(R.id.viewBoja).getBackground()).getColor();
		}
		return colours;
	}

	private FrizureBoje colourScreen(File photo, File mask) {
		// Only the two path extras are set; the colour screen reads the maker data from the app.
		Intent in = new Intent("com.welrilia.dm.FRIZ_BOJE").putExtra("Putanja", photo.getPath()).putExtra("PutanjaMaska", mask.getPath());
		return Robolectric.buildActivity(FrizureBoje.class, in).setup().get();
	}

	@Test
	public void colours() throws Exception {
		TestSupport.serve();
		parseData();
		File photo = resFile(R.drawable.model, "photo.png");
		FrizureBoje boje = colourScreen(photo, resFile(R.drawable.maska, "mask.png"));
		// The screen starts colouring as soon as it opens, so the test waits before reading
		// swatches.
		coloured();
		// the first maker's blonde colours, brightest first; the hair (inside the mask) turns light, the rest stays
		assertArrayEquals(new int[] { 0xFFF3E5AB, 0xFFD4B483 }, swatches(boje));
		View frame = (View) boje.findViewById(R.id.frizureSlika).getParent();
		Bitmap before = BitmapFactory.decodeFile(photo.getPath());
		Bitmap shot = shot(frame);
		// the 300x400 photo fitCenter in 240x280: scale 0.7, 15 px in from the left
		int blonde = shot.getPixel(120, 42);
		assertTrue(FrizureBoje.brightnessOf(blonde) > FrizureBoje.brightnessOf(before.getPixel(150, 60)) + 60);
		// Photo (20, 20) maps to (29, 14), outside the mask, where the pixel must match exactly.
		assertEquals(before.getPixel(20, 20), shot.getPixel(29, 14));
		assertEquals(before.getPixel(150, 150), shot.getPixel(120, 105));

		boje.findViewById(R.id.btnCrvene).performClick();
		coloured();
		assertArrayEquals(new int[] { 0xFFB03A2E, 0xFF8E2430 }, swatches(boje));
		int red = shot(frame).getPixel(120, 42);
		// Red compared with green rises by more than 30 over the blonde result.
		assertTrue(Color.red(red) - Color.green(red) > Color.red(blonde) - Color.green(blonde) + 30);

		// the brown hair is tone 2: recommended are the maker's tone-2 colours, brightest first
		boje.findViewById(R.id.btnPreporucene).performClick();
		coloured();
		assertArrayEquals(new int[] { 0xFF8B5A2B, 0xFFB03A2E, 0xFF8E2430 }, swatches(boje));

		boje.findViewById(R.id.ivProizvodjac).performClick();
		GridView makers = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Choosing item 1 in the maker grid selects that maker, and its id is later passed on as
		// ProizvodjId 1.
		assertEquals(3, makers.getCount());
		makers.performItemClick(null, 1, 1);
		coloured();
		assertArrayEquals(new int[] { 0xFFFAF0BE, 0xFFC8A165 }, swatches(boje));
		ViewGroup strip = (ViewGroup) ((ViewGroup) boje.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		// Swatch 1 of the second maker is 0xFFC8A165, which is what FRIZ_KRAJ receives as Boja.
		strip.getChildAt(1).performClick();
		coloured();
		int chosen = shot(frame).getPixel(120, 42);

		boje.findViewById(R.id.btnZavrsi).performClick();
		Intent kraj = shadowOf(boje).getNextStartedActivity();
		assertEquals("com.welrilia.dm.FRIZ_KRAJ", kraj.getAction());
		assertEquals(photo.getPath(), kraj.getStringExtra("Putanja"));
		assertEquals(1, kraj.getIntExtra("ProizvodjId", -1));
		assertEquals(0xFFC8A165, kraj.getIntExtra("Boja", 0));
		assertEquals("Med plava", kraj.getStringExtra("NazivBoje"));
		Bitmap result = BitmapFactory.decodeFile(kraj.getStringExtra("PutanjaMaska"));
		// The mask handed on is the coloured hair layer: transparent away from the hair.
		assertEquals(0, Color.alpha(result.getPixel(20, 20)));
		Bitmap over = solid(1, 1, before.getPixel(150, 60));
		// Drawing at −150, −60 puts the layer's pixel (150, 60) over a 1x1 copy of the original
		// pixel, which rebuilds the coloured pixel shown on screen.
		new Canvas(over).drawBitmap(result, -150, -60, null);
		near(chosen, over.getPixel(0, 0));

		// before/after: the hair as it was left of the middle (Pre), in the chosen colour right of it (Posle)
		FrizureKraj after = Robolectric.buildActivity(FrizureKraj.class, kraj).setup().get();
		Bitmap shown = shot((View) after.findViewById(R.id.frizureSlika).getParent());
		// Left of the 120 px middle, (106, 42) is photo (130, 60) unchanged; right of it, (134,
		// 42) is photo (170, 60) in the chosen colour.
		near(before.getPixel(130, 60), shown.getPixel(106, 42));
		near(chosen, shown.getPixel(134, 42));
	}

	private static ImageEntry colour(int color, String name, String tone) {
		// Sets only colour, name and tone, the fields these tests need.
		ImageEntry e = new ImageEntry();
		e.color = color;
		e.name = name;
		e.tone = tone;
		return e;
	}

	@Test
	public void colourRules() throws Exception {
		// one maker, no blonde colours; a light grey head of hair is tone 4
		ColorGroup maker = new ColorGroup();
		maker.title = "Solo";
		maker.description = "slike/proizvodjaci/kosa1.png";
		// The tones are strings; the tone matched against the grey head is "4".
		ImageEntry light = colour(0xFFF0A0A0, "Roze", "2");
		ImageEntry dark = colour(0xFF802020, "Bordo", "4");
		maker.redColors.add(light);
		maker.redColors.add(dark);
		maker.referencedColors.add(light);
		maker.referencedColors.add(dark);
		((DM) app).getColorGroups().add(maker);
		// The photo is a light grey 100x100, with a mask of alpha 128 over all of it.
		File photo = save(solid(100, 100, 0xFFD0D0D0), new File(app.getFilesDir(), "grey.png"));
		FrizureBoje boje = colourScreen(photo, save(solid(100, 100, Color.argb(128, 255, 0, 0)), new File(app.getFilesDir(), "m.png")));
		coloured();
		// the reds are shown, the tone's colour first and marked
		assertArrayEquals(new int[] { 0xFF802020, 0xFFF0A0A0 }, swatches(boje));
		ViewGroup strip = (ViewGroup) ((ViewGroup) boje.findViewById(R.id.scrollViewFriz)).getChildAt(0);
		assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.ivPreporuka).getVisibility());
		assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.ivPreporuka).getVisibility());
		boje.findViewById(R.id.btnPreporucene).performClick();
		coloured();
		// Recommended keeps only the swatch with the tone-4 colour.
		assertArrayEquals(new int[] { 0xFF802020 }, swatches(boje));
		boje.findViewById(R.id.btnPlave).performClick();
		// With no blonde colours and only one maker, both buttons answer with a toast instead of
		// opening anything.
		assertEquals(app.getString(R.string.ne_postoje_plave_boje_), ShadowToast.getTextOfLatestToast());
		boje.findViewById(R.id.ivProizvodjac).performClick();
		assertEquals(app.getString(R.string.ne_postoje_drugi_kosa), ShadowToast.getTextOfLatestToast());

		// closed while a colour is at work: its dialog goes with the screen
		Intent in = new Intent("com.welrilia.dm.FRIZ_BOJE").putExtra("Putanja", photo.getPath())
				.putExtra("PutanjaMaska", new File(app.getFilesDir(), "m.png").getPath());
		// The controller is kept so that the screen can be taken through pause, stop and destroy
		// after a swatch click starts work.
		ActivityController<FrizureBoje> screen = Robolectric.buildActivity(FrizureBoje.class, in).setup();
		coloured();
		((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.scrollViewFriz)).getChildAt(0)).getChildAt(1).performClick();
		Dialog working = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		// The progress dialog must be dismissed with the screen and not left showing.
		assertFalse(working.isShowing());
	}

	@Test
	public void beforeAfterSavesAndShares() throws Exception {
		TestSupport.serve();
		parseData();
		File photo = resFile(R.drawable.model, "photo.png");
		// A FRIZ_KRAJ intent built by hand with maker 0 and colour 0xFFD4B483; the mask is the
		// bundled hair mask itself.
		Intent in = new Intent("com.welrilia.dm.FRIZ_KRAJ").putExtra("Putanja", photo.getPath())
				.putExtra("PutanjaMaska", resFile(R.drawable.maska, "mask.png").getPath())
				.putExtra("ProizvodjId", 0).putExtra("Boja", 0xFFD4B483).putExtra("NazivBoje", "Zlatna plava");
		FrizureKraj kraj = Robolectric.buildActivity(FrizureKraj.class, in).setup().get();
		// the photo with the coloured mask over its right half: red-tinted hair there, the rest as it was
		Bitmap shown = shot((View) kraj.findViewById(R.id.frizureSlika).getParent());
		Bitmap before = BitmapFactory.decodeFile(photo.getPath());
		int hair = shown.getPixel(134, 42);
		// Right of the middle, the red channel must rise by more than 40 over the original photo
		// pixel (170, 60).
		assertTrue(Color.red(hair) > Color.red(before.getPixel(170, 60)) + 40);
		near(before.getPixel(130, 60), shown.getPixel(106, 42));
		assertEquals(before.getPixel(20, 20), shown.getPixel(29, 14));

		kraj.findViewById(R.id.btnSnimi).performClick();
		Intent snim = shadowOf(kraj).getNextStartedActivity();
		assertTrue(snim.getBooleanExtra("isSnimi", false));
		// FrizureSnimanje is built from the intent btnSnimi started; isSnimi true marks this as a
		// save rather than a share.
		FrizureSnimanje saving = Robolectric.buildActivity(FrizureSnimanje.class, snim).setup().get();
		assertEquals("Zlatna plava", ((TextView) saving.findViewById(R.id.tvNazivBoje)).getText().toString());
		// A one-element array lets the waiting lambda pass out the file it found.
		File[] saved = new File[1];
		assertTrue(TestSupport.idleUntil(() -> {
			// Polls up to ten seconds for a salon_app_ JPEG in ImageStorage.picturesDir.
			File[] files = ImageStorage.picturesDir.listFiles((d, n) -> n.startsWith("salon_app_") && n.endsWith(".jpg"));
			saved[0] = files != null && files.length > 0 ? files[0] : null;
			return saved[0] != null;
		}, 10000));
		// the saved picture is coloured on both halves
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		near(hair, picture.getPixel(134, 46));
		// Unlike the screen, the saved picture is coloured on both sides of the middle, so both
		// points match the coloured hair within JPEG tolerance.
		near(hair, picture.getPixel(106, 46));

		kraj.findViewById(R.id.btnPodeli).performClick();
		FrizureSnimanje sharing = Robolectric.buildActivity(FrizureSnimanje.class, shadowOf(kraj).getNextStartedActivity()).setup().get();
		// Sharing starts its activity asynchronously, so the test waits until one is queued.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(sharing).peekNextStartedActivity() != null, 10000));
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent's
		// EXTRA_STREAM uri points to a file whose middle pixel is coloured.
		Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		near(hair, BitmapFactory.decodeFile(stream.getPath()).getPixel(120, 46));

		kraj.findViewById(R.id.btnNazad).performClick();
		// Nazad only finishes this screen.
		assertTrue(kraj.isFinishing());
	}
}

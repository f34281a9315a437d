/*
 * Before each test, setUp reports external storage as mounted, starts the stub server and saves
 * the data. colour reads a view's plain background colour, and swatch picks the i-th colour cell
 * in the scroll view's inner row. The first test walks one session of the tab, restarts it to show
 * that favourites persist in the "omiljeni" preferences under "OMILJ", then removes makers to
 * reach the single-maker case. The second test builds NoktiKraj directly: once just to show a
 * colour, and once in share mode, where it starts a chooser carrying a picture.
 */
package com.welrilia.dm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.dm.ui.DMMainActivity;
import com.welrilia.dm.ui.Nokti.NoktiKraj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nails: the Nokti tab (makers, colours, favourites, share) and the colour screen NoktiKraj. */
@RunWith(RobolectricTestRunner.class)
public class NailsTest {

	/**
	 * ARGB of the third colour of the first maker, named "Ruža" in the data. It serves both as an
	 * expected value and as the "Boja" extra handed to NoktiKraj.
	 */
	private static final int RUZA = 0xFFF8BBD0;
	/**
	 * Set in setUp; it supplies strings and preferences, and is cast to DM to reach the shared
	 * lists.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// ShadowEnvironment makes Environment.getExternalStorageState report mounted for the rest
		// of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.serve();
		TestSupport.saveData(app);
	}

	private static int colour(View v) {
		// The cast throws ClassCastException if a view's background is not a plain ColorDrawable,
		// so a view drawn any other way fails the test.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static View swatch(DMMainActivity main, int i) {
		// The scroll view holds one layout whose children are the swatches, indexed from 0.
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollView)).getChildAt(0)).getChildAt(i);
	}

	/** The main screen opens on the Nokti tab when not started from Splash. */
	private static ActivityController<DMMainActivity> start() {
		ActivityController<DMMainActivity> c = Robolectric.buildActivity(DMMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void makersColoursFavouritesShare() throws Exception {
		ActivityController<DMMainActivity> c = start();
		DMMainActivity main = c.get();
		View nail = main.findViewById(R.id.viewNokti);
		Button fav = main.findViewById(R.id.btnDodajOmiljene);
		// first maker, first colour; a swatch shows its colour
		assertEquals(0xFFC2185B, colour(nail));
		// The first maker's row holds four swatches.
		assertEquals(4, ((ViewGroup) swatch(main, 0).getParent()).getChildCount());
		swatch(main, 2).performClick();
		assertEquals(RUZA, colour(nail));
		assertEquals(app.getString(R.string.dodaj_u_omiljene_nok), fav.getText().toString());
		fav.performClick();
		assertEquals(app.getString(R.string.ukloni_iz_omiljenih_nok), fav.getText().toString());
		assertTrue(app.getSharedPreferences("omiljeni", 0).getString("OMILJ", "").contains("Ruža"));

		main.findViewById(R.id.btnPodeli).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals("com.welrilia.dm.NOK_KRAJ", share.getAction());
		assertEquals(RUZA, share.getIntExtra("Boja", 0));
		assertEquals("Ruža", share.getStringExtra("NazivBoje"));
		assertEquals("slike/proizvodjaci/nokti1.png", share.getStringExtra("Logo"));
		assertTrue(share.getBooleanExtra("isShare", false));

		main.findViewById(R.id.ivProizvodjac).performClick();
		Dialog makers = ShadowDialog.getLatestDialog();
		GridView grid = makers.findViewById(R.id.gridview);
		assertEquals(3, grid.getCount());
		// A null view at position 2 picks the third maker. The nail switches to that maker's first
		// colour, 0xFF1E88E5, and the dialog closes.
		grid.performItemClick(null, 2, 2);
		assertEquals(0xFF1E88E5, colour(nail));
		assertFalse(makers.isShowing());
		// Running the full lifecycle to destroy means the next start is a new instance, which must
		// load favourites from preferences.
		c.pause().stop().destroy();

		// the next start knows the favourite
		main = start().get();
		fav = main.findViewById(R.id.btnDodajOmiljene);
		swatch(main, 2).performClick();
		assertEquals(app.getString(R.string.ukloni_iz_omiljenih_nok), fav.getText().toString());
		main.findViewById(R.id.btnOmiljeni).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ruža", ((TextView) row.findViewById(R.id.tvNazivBojeOmiljena)).getText().toString());
		// Opening a favourite starts NoktiKraj with "isShare" false, which differs from the share
		// button.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RUZA, open.getIntExtra("Boja", 0));
		assertFalse(open.getBooleanExtra("isShare", true));
		fav.performClick();
		assertEquals(app.getString(R.string.dodaj_u_omiljene_nok), fav.getText().toString());
		// After removing the only favourite the stored value is an empty array "[]", not a missing
		// key.
		assertEquals("[]", app.getSharedPreferences("omiljeni", 0).getString("OMILJ", ""));
		main.findViewById(R.id.btnOmiljeni).performClick();
		assertEquals(app.getString(R.string.lista_omilj_prazna), ShadowToast.getTextOfLatestToast());
		// with one maker left there is nothing to choose
		((DM) app).getGalleries().subList(1, 3).clear();
		main.findViewById(R.id.ivProizvodjac).performClick();
		assertEquals(app.getString(R.string.ne_postoje_drugi_nokti), ShadowToast.getTextOfLatestToast());
	}

	private static NoktiKraj kraj(boolean share) {
		// The extras match what the tab's share button sends, so NoktiKraj can be tested on its
		// own.
		Intent in = new Intent("com.welrilia.dm.NOK_KRAJ").putExtra("Logo", "slike/proizvodjaci/nokti1.png").putExtra("Boja", RUZA)
				.putExtra("NazivBoje", "Ruža").putExtra("isShare", share);
		return Robolectric.buildActivity(NoktiKraj.class, in).setup().get();
	}

	@Test
	public void colourScreenShares() throws Exception {
		NoktiKraj shown = kraj(false);
		assertEquals(RUZA, colour(shown.findViewById(R.id.viewNoktiKraj)));
		assertEquals("Ruža", ((TextView) shown.findViewById(R.id.tvNazivBoje)).getText().toString());
		ImageView logo = shown.findViewById(R.id.ivProizvodjac);
		// The logo is loaded asynchronously from the relative path, so this polls for up to 10000
		// ms.
		assertTrue(TestSupport.idleUntil(() -> logo.getDrawable() != null, 10000));
		assertNull(shadowOf(shown).getNextStartedActivity());

		NoktiKraj sharing = kraj(true);
		// In share mode the chooser starts only after the picture is ready. peek waits without
		// using up the intent, which is then taken with getNextStartedActivity.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(sharing).peekNextStartedActivity() != null, 10000));
		assertEquals(View.VISIBLE, sharing.findViewById(R.id.ivWater).getVisibility());
		Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// the shared picture is the screen's card: the colour swatch below the 8 px padding
		HairTest.near(RUZA, BitmapFactory.decodeFile(stream.getPath()).getPixel(108, 108));
	}
}

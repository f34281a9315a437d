/*
 * Robolectric tests drive the discounts tab of the main screen. Each test starts DMMainActivity on
 * data saved by TestSupport and switches to the "Popusti" tab. It then checks what the flipper
 * cards show as the buttons, swipes and add button move through five discounts. The shopping list
 * is read straight from ShopDataSource to see what the add button stored. Three flipper cards are
 * reused for five discounts, so the displayed child index is not the discount's position; each
 * test maps it back through that card's own view ids.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.ui.DMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiscountsTest {

	/** Starts the main screen on the saved data. */
	static ActivityController<DMMainActivity> openMain() throws Exception {
		// Both helpers run before the activity is built, so their effects are in place when setup
		// takes the screen through create, start and resume.
		TestSupport.serve();
		TestSupport.saveData(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMMainActivity.class).putExtra("SPL", true);
		return Robolectric.buildActivity(DMMainActivity.class, intent).setup();
	}

	/** Switches the main screen to the tab; returns the tab's view. */
	static View tab(Activity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling the main looper lets the tab's fragment attach and create its view before it is
		// looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	static View openTab(String tag) throws Exception {
		return tab(openMain().get(), tag);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ArrayList<CartItem> shoppingList() {
		// A fresh ShopDataSource is opened on the same application each time, so it reads what the
		// screen wrote, and it is closed before any assertion runs.
		ShopDataSource db = new ShopDataSource(RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<CartItem> items = db.getAllShopItems();
		db.close();
		return items;
	}

	@Test
	public void cardsWrapBothWaysAndAddPutsTheShownOneOnTheList() throws Exception {
		View root = openTab("Popusti");
		ViewFlipper flipper = (ViewFlipper) root.findViewById(R.id.ViewFlipper01);
		assertEquals("Lavanda", text(root, R.id.tvProizvodjac1));
		assertEquals("Šampon za suvu kosu", text(root, R.id.tvNaziv1));
		assertEquals("1 od 5", text(root, R.id.tvPopustBroj));
		final ImageView picture = (ImageView) root.findViewById(R.id.ivPop1);
		// Polls until the first card's picture is a bitmap 200 pixels wide, failing after 10000
		// ms.
		assertTrue(TestSupport.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200, 10000));

		// Back from the first wraps to the last (five discounts).
		root.findViewById(R.id.Button02).performClick();
		// The flipper cycles its three children, so going back from child 0 lands on child 2,
		// which now holds the fifth discount, Zora.
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("Zora", text(root, R.id.tvProizvodjac3));
		// Forward from the last wraps to the first.
		root.findViewById(R.id.Button01).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("Lavanda", text(root, R.id.tvProizvodjac1));
		root.findViewById(R.id.Button01).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Sunčica", text(root, R.id.tvProizvodjac2));

		root.findViewById(R.id.btnAddPop).performClick();
		ArrayList<CartItem> list = shoppingList();
		assertEquals(1, list.size());
		// The stored row holds the shown discount's id and the category "POP", and its name joins
		// maker and product with " - ".
		assertEquals(202, list.get(0).productId);
		assertEquals("POP", list.get(0).katProShop);
		assertEquals("Sunčica - Krema za ruke", list.get(0).name);
		assertEquals("149,99", list.get(0).price);
	}

	static void assertCard(View root, int card, String fields) {
		// There is one row per card, with columns in the order of the expected string; column 8 is
		// the brand badge, which has no text and is written as "marka" when visible.
		int[][] ids = {
				{R.id.tvProizvodjac1, R.id.tvKolicina1, R.id.tvCenaPre1, R.id.tvNovaCena1, R.id.tvCenaRaz1, R.id.tvUstaeda1, R.id.tvRef1, R.id.tvPopust1, R.id.viewDmMarka1, R.id.tvVazi1},
				{R.id.tvProizvodjac2, R.id.tvKolicina2, R.id.tvCenaPre2, R.id.tvNovaCena2, R.id.tvCenaRaz2, R.id.tvUstaeda2, R.id.tvRef2, R.id.tvPopust2, R.id.viewDmMarka2, R.id.tvVazi2},
				{R.id.tvProizvodjac3, R.id.tvKolicina3, R.id.tvCenaPre3, R.id.tvNovaCena3, R.id.tvCenaRaz3, R.id.tvUstaeda3, R.id.tvRef3, R.id.tvPopust3, R.id.viewDmMarka3, R.id.tvVazi3}};
		StringBuilder shown = new StringBuilder();
		for (int id : ids[card - 1]) {
			View v = root.findViewById(id);
			CharSequence value = id == ids[card - 1][8] ? "marka" : ((TextView) v).getText();
			// Each field appears as its text when visible, "-" when gone and "_" when invisible,
			// so the expected strings tell the three states apart.
			shown.append(v.getVisibility() == View.VISIBLE ? value : v.getVisibility() == View.GONE ? "-" : "_").append("|");
		}
		assertEquals(fields, shown.toString());
	}

	@Test
	public void cardsShowPricesBadgesAndValidityOfEachDiscount() throws Exception {
		View root = openTab("Popusti");
		// The new price is split over two views, "279" and "99".
		assertCard(root, 1, "Lavanda|250 ml|Pre: 349,99 RSD|279|99|Ušteda: 70 RSD|-|-20%|marka|Važi do: 31.12.2026.|");
		// Zora: no quantity, old price or savings, discount "0"
		root.findViewById(R.id.Button02).performClick();
		// Unlike the gone fields, the badge for a "0" discount is invisible, so the layout keeps
		// its space.
		assertCard(root, 3, "Zora|-|-|99|99|-|-|_|marka|Važi do: 15.01.2027.|");
		root.findViewById(R.id.Button01).performClick();
		root.findViewById(R.id.Button01).performClick();
		// Two steps forward from child 2 pass child 0 (Lavanda) and land on child 1, Sunčica,
		// which has a reference and no brand badge.
		assertCard(root, 2, "Sunčica|75 ml|Pre: 199,99 RSD|149|99|Ušteda: 50 RSD|Ref. 1024|-25%|_|Važi do: 31.12.2026.|");
		// Card 3 again, now with a discount that has every field.
		root.findViewById(R.id.Button01).performClick();
		// Card 3 held Zora before, so none of Zora's hidden fields may stay hidden once Bistra
		// fills it.
		assertCard(root, 3, "Bistra|400 ml|Pre: 429,99 RSD|299|99|Ušteda: 130 RSD|-|-30%|marka|Važi do: 05.01.2027.|");
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The swipe is a down, one move at the midpoint and an up at y=300 within 100 ms; fromX
		// greater than toX is a leftward swipe, which the test counts as a step forward.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void swipesStepAndWrapLikeTheButtons() throws Exception {
		View root = openTab("Popusti");
		View flipper = root.findViewById(R.id.ViewFlipper01);
		String[] makers = {"Lavanda", "Sunčica", "Bistra", "Neven", "Zora"};
		int[] cards = {R.id.tvProizvodjac1, R.id.tvProizvodjac2, R.id.tvProizvodjac3};
		// The steps go three back, six forward and two back, crossing the wrap both ways: 0 to 4,
		// 3, 2, then 3, 4, 0, 1, 2, 3, and finally 2 and 1, ending on Sunčica.
		int[] steps = {-1, -1, -1, 1, 1, 1, 1, 1, 1, -1, -1};
		int position = 0;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] > 0) {
				swipe(flipper, 600, 100);
			} else {
				swipe(flipper, 100, 600);
			}
			// Adding 5 keeps the value non-negative before the modulo, because Java's -1 % 5 is
			// -1.
			position = (position + steps[i] + 5) % 5;
			int child = ((ViewFlipper) flipper).getDisplayedChild();
			assertEquals("step " + i, makers[position], text(root, cards[child]));
		}
		root.findViewById(R.id.btnAddPop).performClick();
		assertEquals("Sunčica - Krema za ruke", shoppingList().get(0).name);
	}

	@Test
	public void afterPauseAndResumeAddPutsTheShownOne() throws Exception {
		ActivityController<DMMainActivity> main = openMain();
		View root = tab(main.get(), "Popusti");
		ViewFlipper flipper = (ViewFlipper) root.findViewById(R.id.ViewFlipper01);
		root.findViewById(R.id.Button02).performClick();
		// Pausing and resuming must not lose which discount is shown: the displayed card, the
		// counter and what add stores have to agree.
		main.pause().resume();
		int[] cards = {R.id.tvNaziv1, R.id.tvNaziv2, R.id.tvNaziv3};
		String shown = text(root, cards[flipper.getDisplayedChild()]);
		root.findViewById(R.id.btnAddPop).performClick();
		// List names are "maker - product", so the part after " - " must equal the product on the
		// displayed card.
		assertEquals(shown, shoppingList().get(0).name.split(" - ")[1]);
		// The products are listed in discount order, so index plus one is the counter's number;
		// the test checks agreement, not a fixed position.
		int index = Arrays.asList("Šampon za suvu kosu", "Krema za ruke", "Micelarna voda", "Dečiji losion", "Pasta za zube").indexOf(shown);
		assertEquals((index + 1) + " od 5", text(root, R.id.tvPopustBroj));
	}

	@Test
	public void noDiscountsShowsTheNoteAndHidesTheCard() throws Exception {
		ActivityController<DMMainActivity> main = openMain();
		// The list is copied first, because getDiscounts returns the list that is cleared in place
		// here and refilled later.
		ArrayList<Discount> all = new ArrayList<>(((DM) main.get().getApplication()).getDiscounts());
		((DM) main.get().getApplication()).getDiscounts().clear();
		View root = tab(main.get(), "Popusti");
		assertEquals(View.VISIBLE, root.findViewById(R.id.tvPopustNema).getVisibility());
		for (int id : new int[] {R.id.Button01, R.id.Button02, R.id.btnAddPop, R.id.tvPopustBroj, R.id.tvProizvodjac1, R.id.tvVazi1, R.id.viewDmMarka1}) {
			// The card and its controls are INVISIBLE rather than GONE, so the layout keeps their
			// space.
			assertEquals(View.INVISIBLE, root.findViewById(id).getVisibility());
		}
		// performClick still fires on invisible views, so these taps check that nothing steps or
		// gets added while no discount exists.
		root.findViewById(R.id.Button01).performClick();
		root.findViewById(R.id.btnAddPop).performClick();
		assertEquals(0, shoppingList().size());
		// discounts come in later: the first card shows all of its fields again
		((DM) main.get().getApplication()).getDiscounts().addAll(all);
		// The tab is expected to pick up the refilled list on resume, and card 1 must show
		// Lavanda's full field set with nothing left hidden from the empty state.
		main.pause().resume();
		assertCard(root, 1, "Lavanda|250 ml|Pre: 349,99 RSD|279|99|Ušteda: 70 RSD|-|-20%|marka|Važi do: 31.12.2026.|");
	}
}

package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.ui.DMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiscountsTest {

	/** Starts the main screen on the saved data. */
	static Activity openMain() throws Exception {
		TestSupport.serve();
		TestSupport.saveData(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMMainActivity.class).putExtra("SPL", true);
		return Robolectric.buildActivity(DMMainActivity.class, intent).setup().get();
	}

	/** Switches the main screen to the tab; returns the tab's view. */
	static View tab(Activity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	static View openTab(String tag) throws Exception {
		return tab(openMain(), tag);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ArrayList<CartItem> shoppingList() {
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

		// Back from the first wraps to the last (five discounts).
		root.findViewById(R.id.Button02).performClick();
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
		assertEquals(202, list.get(0).productId);
		assertEquals("POP", list.get(0).katProShop);
		assertEquals("Sunčica - Krema za ruke", list.get(0).name);
		assertEquals("149,99", list.get(0).price);
	}
}

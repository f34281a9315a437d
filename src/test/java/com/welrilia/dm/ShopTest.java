/*
 * Drives the Shop tab of the main screen. Items are typed into the add form or inserted directly
 * through ShopDataSource, rows are tapped to open their dialog, and the two totals under the list
 * are checked. Tests that insert directly do so before calling openShop, so the rows are already
 * stored when the screen is built.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.ui.DMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private DMMainActivity activity;

	/**
	 * Starts the stub server and saves the data through TestSupport before building the main
	 * screen. It then switches to the Shop tab and idles the main looper so work queued by the
	 * switch has run.
	 */
	private void openShop() throws Exception {
		TestSupport.serve();
		TestSupport.saveData(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(DMMainActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Shop");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private String row(int position) {
		ListView list = list();
		// A fresh row is built for the position, and its name, quantity and price views are joined
		// with spaces, for example "Sapun 2 x 50 RSD".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvNazivStavke)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tvKolicinaStavke)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tvCenaStavke)).getText();
	}

	private void add(String name, String price, String quantity) {
		type(R.id.editTextNaziv, name);
		type(R.id.editTextCenaKom, price);
		type(R.id.editTextBrKom, quantity);
		activity.findViewById(R.id.btnDodaj).performClick();
	}

	/** Opens a row's dialog and taps one of its buttons. */
	private Dialog tapRow(int position, int buttonId) {
		// An item click with a null view and id 0 reaches the list's click listener the way a tap
		// does. The dialog it opens is then the latest one.
		list().performItemClick(null, position, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void assertTotals(String total, String basket) {
		// The first view holds the total of all rows, the second only the rows in the basket.
		assertEquals(total, text(R.id.textCenaUkupno));
		assertEquals(basket, text(R.id.textCenaKorpa));
	}

	@Test
	public void addEditDeleteBasketAndClearAll() throws Exception {
		openShop();
		// An empty price is refused with a message dialog, and nothing is added.
		add("Sapun", "", "2");
		Dialog missing = ShadowDialog.getLatestDialog();
		assertTrue(missing.isShowing());
		assertEquals(activity.getString(R.string.sva_polja_msg),
				((TextView) missing.findViewById(R.id.txtDialogPoruka)).getText().toString());
		assertEquals(0, list().getCount());

		// Totals: 2 × 50 + 1 × 100 = 200.00 RSD. The basket is still empty, and the form is
		// cleared after each add.
		add("Sapun", "50", "2");
		add("Krema", "100", "1");
		assertEquals(2, list().getCount());
		assertEquals("Sapun 2 x 50 RSD", row(0));
		assertEquals("", text(R.id.editTextNaziv));
		assertTotals("200.00 RSD", "0.00 RSD");

		// Putting Sapun in the basket counts its 2 × 50 = 100.00 RSD there.
		tapRow(0, R.id.bmessageDialogKorpa);
		assertTotals("200.00 RSD", "100.00 RSD");
		assertEquals(activity.getString(R.string.ubacen), ShadowToast.getTextOfLatestToast());
		list().performItemClick(null, 0, 0);
		Dialog inBasket = ShadowDialog.getLatestDialog();
		// A row already in the basket hides the basket button, and the Izbaci button takes it back
		// out.
		assertEquals(View.INVISIBLE, inBasket.findViewById(R.id.bmessageDialogKorpa).getVisibility());
		inBasket.findViewById(R.id.bmessageDialogKorpaIzbaci).performClick();
		assertTotals("200.00 RSD", "0.00 RSD");

		// Editing Krema to quantity 3 makes the total 3 × 100 + 2 × 50 = 400.00 RSD.
		list().performItemClick(null, 1, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editTextNazivD)).setText("Krema za ruke");
		((EditText) edit.findViewById(R.id.editTextBrKomD)).setText("3");
		edit.findViewById(R.id.bmessageDialogIzmeni).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Krema za ruke 3 x 100 RSD", row(1));
		assertTotals("400.00 RSD", "0.00 RSD");

		// Deleting Sapun leaves 3 × 100 = 300.00 RSD.
		tapRow(0, R.id.bmessageDialogObrisi);
		assertEquals(1, list().getCount());
		assertTotals("300.00 RSD", "0.00 RSD");

		// Clear all asks for confirmation, and its refresh button confirms. The emptied totals
		// then read plain "0", not "0.00 RSD".
		activity.findViewById(R.id.btnObrisi).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogRefresh).performClick();
		assertEquals(0, list().getCount());
		assertTotals("0", "0");
		// The rows are gone from the database as well, not only from the list.
		ShopDataSource store = new ShopDataSource(activity);
		store.open();
		assertEquals(0, store.getAllShopItems().size());
		store.close();
	}

	@Test
	public void totalsParseStoredPricesAndCountOnlyBasketItems() throws Exception {
		ShopDataSource store = new ShopDataSource(RuntimeEnvironment.getApplication());
		store.open();
		// Worked totals: "-12,50" × 3 adds 37.50, not -37.50, and the comma is read as a decimal
		// point. "2.25" × 2 adds 4.50, and 1000 × 1 adds 1000. "dvesta" and the empty price add
		// nothing, which gives 1042.00 RSD.
		store.insertManualItem("Minus i zarez", "-12,50", 3, 1);
		store.insertManualItem("Tacka", "2.25", 2, 0);
		store.insertManualItem("Nije broj", "dvesta", 1, 1);
		store.insertManualItem("Prazno", "", 4, 1);
		// Only flag 1 counts toward the basket, so this flag 2 item stays out. The basket is the
		// 37.50 of the first row.
		store.insertManualItem("Zastavica 2", "1000", 1, 2);
		openShop();
		store.close();
		assertEquals(5, list().getCount());
		assertTotals("1042.00 RSD", "37.50 RSD");
	}

	@Test
	public void editKeepsOldPriceAndQuantityWhenLeftEmptyAndKeepsBasketFlag() throws Exception {
		ShopDataSource store = new ShopDataSource(RuntimeEnvironment.getApplication());
		store.open();
		store.insertManualItem("Sapun", "12,50", 2, 1);
		openShop();
		list().performItemClick(null, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		// The stored "12,50" is shown in the dialog as "12.50".
		assertEquals("12.50", ((EditText) edit.findViewById(R.id.editTextCenaKomD)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextNazivD)).setText("");
		((EditText) edit.findViewById(R.id.editTextCenaKomD)).setText("");
		((EditText) edit.findViewById(R.id.editTextBrKomD)).setText("");
		// With all fields blank, the name is saved as empty while the old price and quantity are
		// kept. The price is now stored in its dot form, the basket flag stays 1, and both totals
		// read 2 × 12.50 = 25.00 RSD.
		edit.findViewById(R.id.bmessageDialogIzmeni).performClick();

		ArrayList<CartItem> items = store.getAllShopItems();
		assertEquals("", items.get(0).name);
		assertEquals("12.50", items.get(0).price);
		assertEquals(2, items.get(0).quantity);
		assertEquals(1, items.get(0).inBasket);
		assertTotals("25.00 RSD", "25.00 RSD");
		store.close();
	}
}

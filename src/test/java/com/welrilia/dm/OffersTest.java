/*
 * Tests for the Novo (offers) tab and its detail screen PonudeDetalji, built from DiscountsTest's
 * helpers for opening a tab, reading text and reading the shopping list. Tapping a row starts the
 * PON_DET intent, which is then used to build the detail activity directly. The first test checks
 * the detail texts, adding the offer to the shopping list, and sharing its link. The second checks
 * rows whose link hides sharing.
 */
package com.welrilia.dm;

import static com.welrilia.dm.DiscountsTest.shoppingList;
import static com.welrilia.dm.DiscountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welrilia.dm.ui.Novo.PonudeDetalji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	/**
	 * Builds the row with a null convertView and clicks it, with the position used as the id as
	 * well. It is package-private so other tests can reuse it.
	 */
	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listOpensDetailAddPutsItOnTheListAndLinkShares() throws Exception {
		View root = DiscountsTest.openTab("Novo");
		AdapterView<?> list = (AdapterView<?>) root.findViewById(android.R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		clickRow(list, 0);
		// The tab's root view belongs to the main activity, so that activity's shadow records the
		// started intent.
		Intent open = shadowOf((Activity) root.getContext()).getNextStartedActivity();
		assertEquals("com.welrilia.dm.PON_DET", open.getAction());

		Activity detail = Robolectric.buildActivity(PonudeDetalji.class, open).setup().get();
		View d = detail.getWindow().getDecorView();
		assertEquals("Gel za tuširanje sa medom", text(d, R.id.tvNaslovPon));
		assertEquals("Nežan gel sa mirisom meda.\nZa sve tipove kože.", text(d, R.id.tvOpisPon));
		// The price "189,99" is split at the comma: the whole part goes in tvCenaPon and the
		// decimals in tvCenaRaz.
		assertEquals("189", text(d, R.id.tvCenaPon));
		assertEquals("99", text(d, R.id.tvCenaRaz));
		assertEquals(View.VISIBLE, d.findViewById(R.id.viewDmNovo).getVisibility());

		// Adding stores offer 301 under category "PON", with its name and its price as written in
		// the data, "189,99".
		d.findViewById(R.id.btnAddPon).performClick();
		assertEquals(1, shoppingList().size());
		assertEquals(301, shoppingList().get(0).productId);
		assertEquals("PON", shoppingList().get(0).katProShop);
		assertEquals("Gel za tuširanje sa medom", shoppingList().get(0).name);
		assertEquals("189,99", shoppingList().get(0).price);

		d.findViewById(R.id.btnPodeli).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the offer's link exactly as stored, with no scheme added.
		assertEquals("www.shop.example/novo/gel-med/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareIsHiddenForALinkOfZeroOrEmpty() throws Exception {
		View root = DiscountsTest.openTab("Novo");
		AdapterView<?> list = (AdapterView<?>) root.findViewById(android.R.id.list);
		// Rows 1 and 3 carry a link of "0" or empty, which hides sharing. The viewDmNovo marker
		// shows for row 1 and is invisible, not gone, for row 3.
		for (int position : new int[] {1, 3}) {
			clickRow(list, position);
			Intent open = shadowOf((Activity) root.getContext()).getNextStartedActivity();
			Activity detail = Robolectric.buildActivity(PonudeDetalji.class, open).setup().get();
			assertEquals(View.GONE, detail.findViewById(R.id.btnPodeli).getVisibility());
			assertEquals(position == 1 ? View.VISIBLE : View.INVISIBLE,
					detail.findViewById(R.id.viewDmNovo).getVisibility());
		}
	}
}

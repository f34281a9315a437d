/*
 * Exercises ShopDataSource directly against the app's SQLite database. It covers the shopping-list
 * table, with each item's basket flag, and the stats table, which holds counters per item, kat and
 * date. Each test opens the source in @Before and closes it in @After, so every call in between
 * uses one open connection.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrilia.dm.database.DbHelper;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.StatsEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopDataSourceTest {

	private ShopDataSource store;

	@Before
	public void open() {
		store = new ShopDataSource(RuntimeEnvironment.getApplication());
		store.open();
	}

	@After
	public void close() {
		store.close();
	}

	/** One stats row as item, kat, views, adds, calls, maps, katPro, cart, date. */
	private static List<Object> row(StatsEntry s) {
		return Arrays.asList(s.getItemId(), s.getKat(), s.getViewCount(), s.getAddToListCount(), s.getCallCount(),
				s.getMapCount(), s.getKatPro(), s.getCartCount(), s.getDatum());
	}

	private static String today() {
		// Uses the same pattern, trailing dot included, as the dates the counters store, so rows
		// made today compare equal.
		return new SimpleDateFormat("dd.MM.yyyy.").format(new Date());
	}

	@Test
	public void basketFlagCountsCartStatsForCatalogItemsOnly() {
		// Rows get ids 1 to 4 in insert order, and the updateActivation calls below address them
		// by those ids.
		store.insertShopItem(55, "POP", "Krema", "149,99", 1, 0);
		store.insertManualItem("Sapun", "50", 2, 0);
		store.insertShopItem(0, "NOV", "Gel", "189,99", 1, 0);
		store.insertShopItem(56, "PON", "Balzam", "129,99", 1, 0);
		// Item 1 is set to 1 twice, then 0, then 2. It ends with flag 2, yet the day holds a
		// single stats row for it with a cart count of 1.
		store.updateActivation(1, 1);
		store.updateActivation(1, 1);
		store.updateActivation(1, 0);
		store.updateActivation(1, 2);
		// Item 2 is a manual entry, so flagging it adds no stats row. Item 3 has catalog id 0 and
		// still gets one; item 4, set to 0, gets none.
		store.updateActivation(2, 1);
		store.updateActivation(3, 1);
		store.updateActivation(4, 0);

		assertEquals(2, store.getShopItem(1).inBasket);
		assertEquals(1, store.getShopItem(2).inBasket);
		// Stats rows use kat "SHOP" and keep the item's own category (POP, NOV) in the katPro
		// column.
		assertEquals(Arrays.asList(
				Arrays.asList(55L, "SHOP", 0, 0, 0, 0, "POP", 1, today()),
				Arrays.asList(0L, "SHOP", 0, 0, 0, 0, "NOV", 1, today())),
				Arrays.asList(row(store.getAllStats().get(0)), row(store.getAllStats().get(1))));
		assertEquals(2, store.getAllStats().size());
		// a row that is gone (deleted meanwhile): no item, no stats
		store.updateActivation(99, 1);
		// Flagging id 99, which has no row, creates neither an item nor stats.
		assertNull(store.getShopItem(99));
		assertEquals(2, store.getAllStats().size());
	}

	@Test
	public void eachCounterRaisesItsOwnColumnOfTheDaysRow() {
		// Each record call raises one column of the (7, AKT) row for today: views 2, list adds 1,
		// calls 1, maps 3. The LOK call opens a second row.
		store.recordDetailView(7, "AKT");
		store.recordDetailView(7, "AKT");
		store.recordAddToList(7, "AKT");
		store.recordCall(7, "AKT");
		store.recordMapView(7, "AKT");
		store.recordMapView(7, "AKT");
		store.recordMapView(7, "AKT");
		store.recordCall(7, "LOK");
		// A row dated in the past for the same item and kat is inserted, with 5 views.
		store.insertStats(7, "AKT", 5, 0, 0, 0, "0", 0, "01.01.2020.");
		// This view lands on today's row, raising it to 3, and leaves the old row at 5. Rows are
		// therefore kept per date as well as per item and kat.
		store.recordDetailView(7, "AKT");

		assertEquals(3, store.getAllStats().size());
		assertEquals(Arrays.asList(7L, "AKT", 3, 1, 1, 3, "0", 0, today()), row(store.getAllStats().get(0)));
		assertEquals(Arrays.asList(7L, "LOK", 0, 0, 1, 0, "0", 0, today()), row(store.getAllStats().get(1)));
		assertEquals(5, store.getAllStats().get(2).getViewCount());
	}

	@Test
	public void clearingOneTableLeavesTheOtherAndUpgradeEmptiesBoth() {
		store.insertManualItem("Sapun", "50", 2, 0);
		store.recordCall(7, "LOK");
		// Clearing the stats leaves the one shop item.
		store.clearStatsTable();
		assertEquals(Arrays.asList(1, 0), Arrays.asList(store.getAllShopItems().size(), store.getAllStats().size()));
		store.recordCall(7, "LOK");
		// Clearing the shop table leaves the new stats row.
		store.clearShopTable();
		assertEquals(Arrays.asList(0, 1), Arrays.asList(store.getAllShopItems().size(), store.getAllStats().size()));

		store.insertManualItem("Sapun", "50", 2, 0);
		// A second helper on the same app database runs the upgrade from 1 to 2, which empties
		// both tables.
		DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(Arrays.asList(0, 0), Arrays.asList(store.getAllShopItems().size(), store.getAllStats().size()));
		helper.close();
	}
}

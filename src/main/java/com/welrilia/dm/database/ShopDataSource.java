/*
 * Wraps the database behind DbHelper for two jobs: a list of CartItem rows in the shop table and
 * per-day event counters in the stats table. A caller constructs it, calls open() to get the
 * writable database, uses the methods, and calls close() at the end. Every data method goes
 * through the database field that open() sets. The counting methods share one pattern: take
 * today's date string, look up the row for that item, category and date, then either insert a row
 * with one counter set or rewrite the whole row with one counter changed. updateActivation ties
 * the tables together by turning activation changes of catalog items into cart counter changes.
 */
package com.welrilia.dm.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.model.StatsEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShopDataSource {

	/**
	 * Null until open() runs. Every data method dereferences it, so all of them must be called
	 * after open().
	 */
	private SQLiteDatabase database;
	private DbHelper dbHelper;

	// Kolone tabele
	private String[] shopColumns = { DbHelper.SHOP_COLUMN_ID,
			DbHelper.SHOP_COLUMN_PROID, DbHelper.SHOP_COLUMN_PROKAT,
			DbHelper.SHOP_COLUMN_PRONAME, DbHelper.SHOP_COLUMN_PROPRICE,
			DbHelper.SHOP_COLUMN_PROKOLICINA, DbHelper.SHOP_COLUMN_ACTIVE };

	/**
	 * The order of this array fixes the indices readStatsItem reads: 3 to 6 are the detail, list,
	 * call and map counters, 7 is the product category, 8 the cart counter and 9 the date.
	 */
	private String[] statsColumns = { DbHelper.STATS_COLUMN_ID,
			DbHelper.STATS_COLUMN_ITEM_ID, DbHelper.STATS_COLUMN_ITEM_KATEGORIJA,
			DbHelper.STATS_COLUMN_BROJ_PRIKAZA_DETALJA,
			DbHelper.STATS_COLUMN_BROJ_DODAVANJA_U_LISTU,
			DbHelper.STATS_COLUMN_BROJ_POZIVA,
			DbHelper.STATS_COLUMN_BROJ_PRIKAZA_MAPE,
			DbHelper.STATS_COLUMN_PRODUCT_KATEGORIJA,
			DbHelper.STATS_COLUMN_BROJ_UBACIVANJA_U_KORPU,
			DbHelper.STATS_COLUMN_DATUM};

	public ShopDataSource(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * On first use getWritableDatabase runs DbHelper.onCreate. If the stored version is older, it
	 * runs onUpgrade first.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * A nonzero idProizvoda or a katProShop other than "0" marks the row as a catalog item, and
	 * updateActivation counts cart statistics only for such rows. The id returned by insert is not
	 * used.
	 */
	public void insertShopItem(long idProizvoda, String katProShop,
			String imePro, String cenaPro, int kolicina, int aktivan) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.SHOP_COLUMN_PROID, idProizvoda);
		values.put(DbHelper.SHOP_COLUMN_PROKAT, katProShop);
		values.put(DbHelper.SHOP_COLUMN_PRONAME, imePro);
		values.put(DbHelper.SHOP_COLUMN_PROPRICE, cenaPro);
		values.put(DbHelper.SHOP_COLUMN_PROKOLICINA, kolicina);
		values.put(DbHelper.SHOP_COLUMN_ACTIVE, aktivan);
		database.insert(DbHelper.SHOP_TABLE, null, values);
	}

	public void insertManualItem(String imePro, String cenaPro, int kolicina,
			int aktivan) {
		ContentValues values = new ContentValues();
		// The string "0" goes into an integer column, and SQLite's integer affinity stores it as
		// 0. The row then reads back with productId 0 and katProShop "0", so updateActivation
		// skips its statistics.
		values.put(DbHelper.SHOP_COLUMN_PROID, "0");
		values.put(DbHelper.SHOP_COLUMN_PROKAT, "0");
		values.put(DbHelper.SHOP_COLUMN_PRONAME, imePro);
		values.put(DbHelper.SHOP_COLUMN_PROPRICE, cenaPro);
		values.put(DbHelper.SHOP_COLUMN_PROKOLICINA, kolicina);
		values.put(DbHelper.SHOP_COLUMN_ACTIVE, aktivan);
		database.insert(DbHelper.SHOP_TABLE, null, values);
	}

	/**
	 * Writes the flag, then reloads the row to update statistics. For example, activating catalog
	 * row 7 with product 12 and category "A" sets aktivan to 1 and then calls addToCart(12,
	 * "SHOP", "A", true).
	 */
	public void updateActivation(int idListe, int aktivno) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.SHOP_COLUMN_ACTIVE, aktivno);
		System.out.println("Azuriram tabelu: " + idListe);
		database.update(DbHelper.SHOP_TABLE, values, DbHelper.SHOP_COLUMN_ID
				+ " = " + idListe, null);

		// kada ukljucim proizvod ili ga iskljucim ubacim u statistiku koliko
		// puta je restoran ubacavao u korpu
		CartItem item = getShopItem(idListe);
		if(item != null) {
			// A row passes if either field is set, so only rows with both product id 0 and
			// category "0" are skipped.
			if (item.productId != 0
					|| item.katProShop.compareTo("0") != 0) {
				
				// Values other than 0 and 1 change the column but record nothing.
				if (aktivno == 0) { // DELETE CART
					// Cart rows written from this path always carry the category "SHOP" and the
					// item's katProShop as the product category.
					addToCart(item.productId, "SHOP",
							item.katProShop, false);
				} else if (aktivno == 1) { // ADD TO CART
					addToCart(item.productId, "SHOP",
							item.katProShop, true);
				}
			}
		}
	}

	/**
	 * Unlike updateActivation, this rewrites the active flag without touching the stats table. It
	 * leaves the product id and category unchanged.
	 */
	public void updateShopItem(int idListe, String imePro, String cenaPro,
			int kolicina, int aktivno) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.SHOP_COLUMN_PRONAME, imePro);
		values.put(DbHelper.SHOP_COLUMN_PROPRICE, cenaPro);
		values.put(DbHelper.SHOP_COLUMN_PROKOLICINA, kolicina);
		values.put(DbHelper.SHOP_COLUMN_ACTIVE, aktivno);
		System.out.println("Azuriram tabelu: " + idListe);
		database.update(DbHelper.SHOP_TABLE, values, DbHelper.SHOP_COLUMN_ID
				+ " = " + idListe, null);
	}

	public void deleteShopItem(int idListe) {
		database.delete(DbHelper.SHOP_TABLE, DbHelper.SHOP_COLUMN_ID + " = "
				+ idListe, null);
		System.out.println("Obrisao tabelu: " + idListe);
	}

	public void clearShopTable() {
		// A null where clause deletes every row. AUTOINCREMENT still does not reuse the old ids.
		database.delete(DbHelper.SHOP_TABLE, null, null);
		System.out.println("Obrisao kompletnu tabelu");
	}
	
	public void clearStatsTable() {
		database.delete(DbHelper.STATS_TABLE, null, null);
		System.out.println("Obrisao kompletnu tabelu statistika");
	}

	public ArrayList<CartItem> getAllShopItems() {
		ArrayList<CartItem> itemList = new ArrayList<CartItem>();

		// There is no ORDER BY, so the list comes in whatever order SQLite returns.
		Cursor cursor = database.query(DbHelper.SHOP_TABLE, shopColumns, null,
				null, null, null, null);

		// On an empty table isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			CartItem item = readShopItem(cursor);
			itemList.add(item);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return itemList;
	}

	private CartItem readShopItem(Cursor cursor) {
		// Cursor positions follow shopColumns. Reordering that array without changing these
		// indices would mix up the fields.
		CartItem shopItem = new CartItem(cursor.getInt(0), cursor.getLong(1),
				cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
		return shopItem;
	}
	
	/**
	 * idListe is the primary key, so at most one row matches. Returns null when none does.
	 */
	public CartItem getShopItem(int idListe) {
		Cursor cursor = database.query(DbHelper.SHOP_TABLE, shopColumns,
				DbHelper.SHOP_COLUMN_ID + " = " + idListe, null, null, null,
				null);
		CartItem shopItem = null;
		if (cursor.moveToFirst()) {
			shopItem = readShopItem(cursor);
		}
		cursor.close();
		return shopItem;
	}
	
	public StatsEntry findStats(long itemId, String kategorija, String datum) {
        StatsEntry selection = null;
		// Item id and date are matched but the product category is not, and the first matching row
		// is returned. A null kategorija or datum becomes the literal text "null" through
		// String.valueOf.
		Cursor cursor = database.query(DbHelper.STATS_TABLE,
				statsColumns, DbHelper.STATS_COLUMN_ITEM_ID
						+ " = " + itemId + " AND " + DbHelper.STATS_COLUMN_ITEM_KATEGORIJA
						+ " = ?" + " AND " + DbHelper.STATS_COLUMN_DATUM
						+ " = ?", new String[] { String.valueOf(kategorija),
						String.valueOf(datum) }, null, null, null);
		// The count check keeps readStatsItem from running on an empty cursor, and null then tells
		// callers to insert.
		if (cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        selection = readStatsItem(cursor);
	      }
	      cursor.close();
	      return selection;
	}
	
	/**
	 * Adds the product category to the match, so addToCart keeps a separate counter row for each
	 * product category of the same item and day.
	 */
	public StatsEntry findStatsWithProduct(long itemId, String kategorija,
			String katPro, String datum) {
		StatsEntry selection = null;
		Cursor cursor = database.query(DbHelper.STATS_TABLE,
				statsColumns, DbHelper.STATS_COLUMN_ITEM_ID + " = " + itemId
				+ " AND " + DbHelper.STATS_COLUMN_ITEM_KATEGORIJA + " = ?"
				+ " AND " + DbHelper.STATS_COLUMN_PRODUCT_KATEGORIJA + " = ?"
				+ " AND " + DbHelper.STATS_COLUMN_DATUM
				+ " = ?", new String[] { String.valueOf(kategorija),
				String.valueOf(katPro), String.valueOf(datum) }, null, null, null);
		if (cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        selection = readStatsItem(cursor);
	      }
	      cursor.close();
	      return selection;
	}

	/**
	 * The first view of an item today inserts a row with the detail counter at 1, the other
	 * counters at 0 and product category "0". Later views read the row and write it back with that
	 * counter raised, for example 3 becomes 4.
	 */
	public void recordDetailView(long itemId, String kategorija) {
		String datum = todayDate();
		StatsEntry entry = findStats(itemId, kategorija, datum);
		if (entry == null) {
			insertStats(itemId, kategorija, 1, 0, 0, 0, "0", 0, datum);
			Log.d("ShopDataSource", "Baza - Kreiram novi item prikaza detalja");
		} else {
			// IF IT ALREADY EXIST INCREMENT THE COUNT
			int brPrik = entry.getViewCount() + 1; // Increment count
			// updateStats rewrites every column, so each unchanged field is passed back from the
			// entry it was read from.
			updateStats(entry.getIdStat(), entry.getItemId(), entry.getKat(),
					brPrik, entry.getAddToListCount(), entry.getCallCount(),
					entry.getMapCount(), entry.getKatPro(), entry.getCartCount(),
					entry.getDatum());
			Log.d("ShopDataSource", "Baza - Azuriram item prikaza detalja");
		}
	}

	/**
	 * Same pattern as recordDetailView for the add-to-list counter, which is the second counter
	 * argument of insertStats.
	 */
	public void recordAddToList(long itemId, String kategorija) {
		String datum = todayDate();
		StatsEntry entry = findStats(itemId, kategorija, datum);
		if (entry == null) {
			insertStats(itemId, kategorija, 0, 1, 0, 0, "0", 0, datum);
			Log.d("ShopDataSource", "Baza - Kreiram novi item dodavanja u listu");
		} else {
			// IF IT ALREADY EXIST INCREMENT THE COUNT
			int brDod = entry.getAddToListCount() + 1; // Increment count
			updateStats(entry.getIdStat(), entry.getItemId(), entry.getKat(),
					entry.getViewCount(), brDod, entry.getCallCount(),
					entry.getMapCount(), entry.getKatPro(),
					entry.getCartCount(), entry.getDatum());
			Log.d("ShopDataSource", "Baza - Azuriram item dodavanja u listu");
		}
	}
	
	/**
	 * uvecaj true adds one to the cart counter of the item, category, product category and date
	 * row, and false subtracts one.
	 */
	public void addToCart(long itemId, String kategorija, String katPro,
			boolean uvecaj) {
		String datum = todayDate();
		StatsEntry entry = findStatsWithProduct(itemId, kategorija,
				katPro, datum);
		if (entry == null) {
			// With no row yet, a decrement writes nothing, so a new row only ever starts at 1.
			if(uvecaj == false) {
				// NE UVECAVA SE
				// korpa bude -1
				Log.d("ShopDataSource", "Baza - Ne kreiram novi item ubacivanja u korpu uvecaj = false");
			} else {
				// UVECAVA SE
				insertStats(itemId, kategorija, 0, 0, 0, 0, katPro, 1, datum);
				Log.d("ShopDataSource", "Baza - Kreiram novi item ubacivanja u korpu");
			}
		} else {
			// IF IT ALREADY EXIST INCREMENT OR DECREMENT THE COUNT
			int korpa = entry.getCartCount();
			// For example, a stored counter of 2 becomes 3 when uvecaj is true and 1 when it is
			// false. Nothing stops the value from going below zero.
			if (uvecaj == true) {
				// UVECAVA SE
				korpa = korpa + 1;
			} else if (uvecaj == false){
				// NE UVECAVA SE umanji korpu
				korpa = korpa - 1;
			}
			
			updateStats(entry.getIdStat(), entry.getItemId(),
					entry.getKat(), entry.getViewCount(),
					entry.getAddToListCount(), entry.getCallCount(),
					entry.getMapCount(), entry.getKatPro(), korpa,
					entry.getDatum());

			Log.d("ShopDataSource", "Baza - Azuriram item ubacivanja u korpu");
		}

	}

	/**
	 * Same pattern as recordDetailView for the call counter, the third counter argument of
	 * insertStats.
	 */
	public void recordCall(long itemId, String kategorija) {
		String datum = todayDate();
		StatsEntry entry = findStats(itemId, kategorija, datum);
		if (entry == null) {
			insertStats(itemId, kategorija, 0, 0, 1, 0, "0", 0, datum);
			Log.d("ShopDataSource", "Baza - Kreiram novi item telefoniranja");
		} else {
			// IF IT ALREADY EXIST INCREMENT THE COUNT
			int brTel = entry.getCallCount() + 1; // Increment count
			updateStats(entry.getIdStat(), entry.getItemId(), entry.getKat(),
					entry.getViewCount(), entry.getAddToListCount(), brTel,
					entry.getMapCount(), entry.getKatPro(),
					entry.getCartCount(), entry.getDatum());
			Log.d("ShopDataSource", "Baza - Azuriram item telefoniranja");
		}
	}

	/**
	 * Same pattern as recordDetailView for the map counter, the fourth counter argument of
	 * insertStats.
	 */
	public void recordMapView(long itemId, String kategorija) {
		String datum = todayDate();
		StatsEntry entry = findStats(itemId, kategorija, datum);
		if (entry == null) {
			insertStats(itemId, kategorija, 0, 0, 0, 1, "0", 0, datum);
			Log.d("ShopDataSource", "Baza - Kreiram novi item prikaza mape");
		} else {
			// IF IT ALREADY EXIST INCREMENT THE COUNT
			int brMap = entry.getMapCount() + 1; // Increment count
			updateStats(entry.getIdStat(), entry.getItemId(), entry.getKat(),
					entry.getViewCount(), entry.getAddToListCount(),
					entry.getCallCount(), brMap, entry.getKatPro(),
					entry.getCartCount(), entry.getDatum());

			Log.d("ShopDataSource", "Baza - Azuriram item prikaza mape");
		}
	}

	/**
	 * The counter arguments go in the order detail, list, call, map, then the product category,
	 * then the cart counter. The record methods pass "0" as the product category.
	 */
	public void insertStats(long itemId, String kategorija, int brPrik,
			int brDod, int brTel, int brMap, String katPro, int korpa,
			String datum) {
		ContentValues values = new ContentValues();
		
		values.put(DbHelper.STATS_COLUMN_ITEM_ID, itemId);
		values.put(DbHelper.STATS_COLUMN_ITEM_KATEGORIJA, kategorija);
		values.put(DbHelper.STATS_COLUMN_BROJ_PRIKAZA_DETALJA, brPrik);
		values.put(DbHelper.STATS_COLUMN_BROJ_DODAVANJA_U_LISTU, brDod);
		values.put(DbHelper.STATS_COLUMN_BROJ_POZIVA, brTel);
		values.put(DbHelper.STATS_COLUMN_BROJ_PRIKAZA_MAPE, brMap);
		values.put(DbHelper.STATS_COLUMN_PRODUCT_KATEGORIJA, katPro);
		values.put(DbHelper.STATS_COLUMN_BROJ_UBACIVANJA_U_KORPU, korpa);
		values.put(DbHelper.STATS_COLUMN_DATUM, datum);
		database.insert(DbHelper.STATS_TABLE, null, values);
	}

	/**
	 * Matches the row only by idStat and overwrites all its other columns with the given values.
	 */
	public void updateStats(long idStat, long itemId, String kategorija,
			int brPrik, int brDod, int brTel, int brMap, String katPro, int korpa,
			String datum) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.STATS_COLUMN_ITEM_ID, itemId);
		values.put(DbHelper.STATS_COLUMN_ITEM_KATEGORIJA, kategorija);
		values.put(DbHelper.STATS_COLUMN_BROJ_PRIKAZA_DETALJA, brPrik);
		values.put(DbHelper.STATS_COLUMN_BROJ_DODAVANJA_U_LISTU, brDod);
		values.put(DbHelper.STATS_COLUMN_BROJ_POZIVA, brTel);
		values.put(DbHelper.STATS_COLUMN_BROJ_PRIKAZA_MAPE, brMap);
		values.put(DbHelper.STATS_COLUMN_PRODUCT_KATEGORIJA, katPro);
		values.put(DbHelper.STATS_COLUMN_BROJ_UBACIVANJA_U_KORPU, korpa);
		values.put(DbHelper.STATS_COLUMN_DATUM, datum);
		System.out.println("Azuriram tabelu: " + idStat);
		database.update(DbHelper.STATS_TABLE, values, DbHelper.STATS_COLUMN_ID
				+ " = " + idStat, null);
	}
	
	private StatsEntry readStatsItem(Cursor cursor) {
		// Positions follow statsColumns, so both must change together.
		StatsEntry statsItem = new StatsEntry(cursor.getLong(0),
				cursor.getLong(1), cursor.getString(2), cursor.getInt(3),
				cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
				cursor.getString(7), cursor.getInt(8), cursor.getString(9));
		return statsItem;
	}
	
	public ArrayList<StatsEntry> getAllStats() {
		ArrayList<StatsEntry> statList = new ArrayList<StatsEntry>();

		Cursor cursor = database.query(DbHelper.STATS_TABLE, statsColumns,
				null, null, null, null, null);

		// As in getAllShopItems, an empty table gives an empty list.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			StatsEntry stat = readStatsItem(cursor);
			statList.add(stat);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return statList;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String todayDate() {
		String dateToStr = null;
		Date dt = new Date(System.currentTimeMillis());
		// The output is a two-digit day, a dot, a two-digit month, a dot, a four-digit year and a
		// trailing dot, taken from the device's local time. Stats rows are found by exact string
		// match on this text, so changing the pattern starts new rows.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy.");
		dateToStr = dateFormat.format(dt);
		return dateToStr;
	}

}

/*
 * Defines the SQLite schema of the app's local database and lets Android's SQLiteOpenHelper create
 * or rebuild it. On first open onCreate builds the shop and stats tables. When the stored schema
 * version is older than DATABASE_VERSION, onUpgrade drops both tables and builds them again. The
 * public column constants are the names the data layer uses in its queries.
 */
package com.welrilia.dm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
	private final static String DATABASE_NAME = "dm.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * deletes every shop and stats row.
	 */
	private final static int DATABASE_VERSION = 2;
	
	// Databases static values
	public static final String SHOP_TABLE = "shop";
	/**
	 * Primary key with AUTOINCREMENT. ShopDataSource passes it around as idListe to update, delete
	 * and look up one row.
	 */
	public static final String SHOP_COLUMN_ID = "idListe";
	public static final String SHOP_COLUMN_PROID = "idProizvoda";
	public static final String SHOP_COLUMN_PROKAT = "katProShop";
	public static final String SHOP_COLUMN_PRONAME = "imePro";
	public static final String SHOP_COLUMN_PROPRICE = "cenaPro";
	public static final String SHOP_COLUMN_PROKOLICINA = "kolicina";
	/**
	 * Stored as an integer. ShopDataSource.updateActivation records cart statistics only for the
	 * values 0 and 1.
	 */
	public static final String SHOP_COLUMN_ACTIVE = "aktivan";
	
	/**
	 * Holds one row per item, category and day, and each counter column counts a kind of event.
	 */
	public static final String STATS_TABLE = "stats";
	public static final String STATS_COLUMN_ID = "idStat";
	public static final String STATS_COLUMN_ITEM_ID = "id";
	public static final String STATS_COLUMN_ITEM_KATEGORIJA = "kat";
	public static final String STATS_COLUMN_BROJ_PRIKAZA_DETALJA = "brprik";
	public static final String STATS_COLUMN_BROJ_POZIVA = "brtel";
	public static final String STATS_COLUMN_BROJ_PRIKAZA_MAPE = "brmap";
	public static final String STATS_COLUMN_BROJ_DODAVANJA_U_LISTU = "brdod";
	public static final String STATS_COLUMN_BROJ_UBACIVANJA_U_KORPU = "korpa";
	public static final String STATS_COLUMN_PRODUCT_KATEGORIJA = "katPro";
	public static final String STATS_COLUMN_DATUM = "datum";
	
	// Database creation sql statements
	private static final String CREATE_TABLE_SHOP = "create table "
			+ SHOP_TABLE + "( "
			+ SHOP_COLUMN_ID + " integer primary key autoincrement, " 
			+ SHOP_COLUMN_PROID + " integer not null, " 
			+ SHOP_COLUMN_PROKAT + " text not null, " 
			+ SHOP_COLUMN_PRONAME + " text not null, "
            + SHOP_COLUMN_PROPRICE + " text not null, "
            + SHOP_COLUMN_PROKOLICINA + " integer not null, "
			+ SHOP_COLUMN_ACTIVE + " integer not null);";
	
	/**
	 * Column order here does not matter to reads, because ShopDataSource always queries with an
	 * explicit column array.
	 */
	private static final String CREATE_TABLE_STATISTIKA = "create table "
			+ STATS_TABLE + "( " 
			+ STATS_COLUMN_ID + " integer primary key autoincrement, " 
			+ STATS_COLUMN_ITEM_ID + " integer not null, "
			+ STATS_COLUMN_ITEM_KATEGORIJA + " text not null, "
			+ STATS_COLUMN_BROJ_PRIKAZA_DETALJA + " integer not null, "
			+ STATS_COLUMN_BROJ_DODAVANJA_U_LISTU + " integer not null, "
			+ STATS_COLUMN_BROJ_POZIVA + " integer not null, "
			+ STATS_COLUMN_BROJ_PRIKAZA_MAPE + " integer not null, "
			+ STATS_COLUMN_PRODUCT_KATEGORIJA + " text not null, "
			+ STATS_COLUMN_BROJ_UBACIVANJA_U_KORPU + " integer not null, "
			+ STATS_COLUMN_DATUM + " text not null);";
	
	/**
	 * A null cursor factory gives the default cursors. The file is opened only when a readable or
	 * writable database is first requested.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Both tables are created in the same onCreate call, so a fresh database always has both.
		database.execSQL(CREATE_TABLE_SHOP);
		database.execSQL(CREATE_TABLE_STATISTIKA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(DbHelper.class.getName(),
	        "Update bazu iz verzije " + oldVersion + " u "
	            + newVersion + ", koja ce unistiti sve stare podatke");
	      // IF EXISTS keeps the upgrade from failing when a table is already gone.
	      db.execSQL("DROP TABLE IF EXISTS " + SHOP_TABLE);
	      db.execSQL("DROP TABLE IF EXISTS " + STATS_TABLE);
	      // Reusing onCreate keeps the rebuilt schema identical to a fresh install.
	      onCreate(db);
	}

}

/*
 * An immutable stats row: the constructor takes all ten columns once and the getters only read
 * them back, so a changed count means building a new entry.
 */
package com.welrilia.dm.model;

/**
 * One stats row, in ShopDataSource's projection order.
 */
public class StatsEntry {
	private long idStat;
	private long itemId;
	private String kat;
	private int viewCount;
	private int addToListCount;
	private int callCount;
	private int mapCount;
	private String katPro;
	private int cartCount;
	private String datum;

	/**
	 * Several arguments are ints in a row, so passing them out of projection order still compiles
	 * but files the numbers under the wrong getter.
	 */
	public StatsEntry(long idStat, long itemId, String kat, int viewCount,
			int addToListCount, int callCount, int mapCount, String katPro,
			int cartCount, String datum) {
		this.idStat = idStat;
		this.itemId = itemId;
		this.kat = kat;
		this.viewCount = viewCount;
		this.addToListCount = addToListCount;
		this.callCount = callCount;
		this.mapCount = mapCount;
		this.katPro = katPro;
		this.cartCount = cartCount;
		this.datum = datum;
	}

	public long getIdStat() {
		return idStat;
	}
	public long getItemId() {
		return itemId;
	}
	public String getKat() {
		return kat;
	}
	public int getViewCount() {
		return viewCount;
	}
	public int getAddToListCount() {
		return addToListCount;
	}
	public int getCallCount() {
		return callCount;
	}
	public int getMapCount() {
		return mapCount;
	}
	public String getKatPro() {
		return katPro;
	}
	public int getCartCount() {
		return cartCount;
	}
	public String getDatum() {
		return datum;
	}
}

/*
 * A plain holder: the constructor copies its seven arguments into the public fields in the same
 * order, and nothing else reads or changes them here.
 */
package com.welrilia.dm.model;

/**
 * One shopping list row, in ShopDataSource's column order.
 */
public class CartItem {
	public int id;
	public long productId;
	public String katProShop;
	public String name;
	/**
	 * Kept as text, such as "149,99" with a decimal comma.
	 */
	public String price;
	public int quantity;
	public int inBasket;

	public CartItem(int id, long productId, String katProShop, String name,
			String price, int quantity, int inBasket) {
		this.id = id;
		this.productId = productId;
		this.katProShop = katProShop;
		this.name = name;
		this.price = price;
		this.quantity = quantity;
		this.inBasket = inBasket;
	}
}

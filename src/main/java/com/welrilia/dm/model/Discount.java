/*
 * A serializable holder of public fields with no behaviour; prices, quantities and dates are all
 * Strings, kept as they are shown.
 */
package com.welrilia.dm.model;

import java.io.Serializable;

/**
 * One discount ("popust"); ZbirnoParser fills the public fields.
 */
public class Discount implements Serializable {
	public long id;
	public String manufacturer;
	public String name;
	public String description;
	public String quantity;
	public String oldPrice;
	public String newPrice;
	public String savings;
	/**
	 * In the test, a discount of "0" leaves the card's percentage badge invisible.
	 */
	public String discount;
	public String validUntil;
	public String imagePath;
	public String reference;
	public boolean isDmBrand;
}

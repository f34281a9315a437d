/*
 * A serializable holder of one offer's public fields with no behaviour; price, quantity and times
 * are Strings.
 */
package com.welrilia.dm.model;

import java.io.Serializable;

/**
 * One offer ("ponuda"); ZbirnoParser fills the public fields.
 */
public class Offer implements Serializable {
	public long id;
	public String title;
	public String description;
	public String detailedDescription;
	public String price;
	public String quantity;
	public String time;
	public String validity;
	public String imageLarge;
	public String imageSmall;
	public String link;
	public boolean isNew;
}

package com.welrilia.dm.model;

import java.io.Serializable;

/**
 * One news item ("aktuelnost"); ZbirnoParser fills the public fields.
 */
public class Actuality implements Serializable {
	public long id;
	public String title;
	public String description;
	public String detailedDescription;
	public String time;
	public String validity;
	public String imageLarge;
	public String imageSmall;
	public String link;
}

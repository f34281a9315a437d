package com.welrilia.dm.model;

import java.io.Serializable;

/**
 * Serializable colour record held in Gallery.images and the ColorGroup lists; no field is validated.
 */
public class ImageEntry implements Serializable{
	public int color;
	public String name;
	public String tone;
}

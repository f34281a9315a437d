package com.welrilia.dm.model;

import java.io.Serializable;

/**
 * Serializable image record held in Gallery.images; no field is validated.
 */
public class ImageEntry implements Serializable{
	public int id;
	public String url;
	public String caption;
}

/*
 * Titled list of ImageEntry records that starts as an empty list.
 */
package com.welrilia.dm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Gallery extends BaseItem implements Serializable{
	public ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
}

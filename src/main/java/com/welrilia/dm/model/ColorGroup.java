package com.welrilia.dm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hair-colour maker ("bPro"): title is the maker's name, description its logo path.
 */
public class ColorGroup extends BaseItem implements Serializable {
	public ArrayList<ImageEntry> blondeColors = new ArrayList<ImageEntry>();
	public ArrayList<ImageEntry> redColors = new ArrayList<ImageEntry>();
	public ArrayList<ImageEntry> brownColors = new ArrayList<ImageEntry>();
	public ArrayList<ImageEntry> blackColors = new ArrayList<ImageEntry>();
	/**
	 * The colours whose reference (tone) is not "0", from every family.
	 */
	public ArrayList<ImageEntry> referencedColors = new ArrayList<ImageEntry>();
}

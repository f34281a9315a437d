/*
 * Adds a public label string to Actuality.
 */
package com.welrilia.dm.model;

public class ListItem extends Actuality {
	public String label;
}

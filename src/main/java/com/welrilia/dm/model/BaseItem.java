/*
 * Serializable title and description that DetailItem and Gallery inherit.
 */
package com.welrilia.dm.model;

import java.io.Serializable;

public class BaseItem implements Serializable {
	public String title;
	public String description;
}

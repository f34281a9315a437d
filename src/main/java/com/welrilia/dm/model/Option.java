/*
 * Serializable name and value pair of strings.
 */
package com.welrilia.dm.model;

import java.io.Serializable;

public class Option implements Serializable {
	public String name;
	public String value;
}

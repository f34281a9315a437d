/*
 * Named item with a count; the copy constructor copies all four fields, inherited ones included.
 */
package com.welrilia.dm.model;

public class DetailItem extends BaseItem {
	public String name;
	public int count;
	
	public DetailItem() {
		
	}
	
	public  DetailItem(DetailItem src) {
		this.name = src.name;
		this.title = src.title;
		this.count = src.count;
		this.description = src.description;
	}
}

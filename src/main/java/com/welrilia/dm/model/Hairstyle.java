package com.welrilia.dm.model;

import android.location.Location;

import java.io.Serializable;

/**
 * One store location ("lokacija"); ZbirnoParser fills the public fields.
 */
public class Hairstyle implements Serializable {
	public long id;
	public String street;
	public String city;
	public String phone;
	public String workingHours;
	public String latitude;
	public String longitude;
	public String saturdayHours;
	public String sundayHours;
	public String workingDays;
	public String storeNumber;
	public String closedNote;
	public String services;

	/**
	 * latitude and longitude must parse as doubles.
	 */
	public Location getLocation() {
		Location location = new Location("");
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		return location;
	}
}

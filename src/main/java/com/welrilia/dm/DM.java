package com.welrilia.dm;

import android.app.Application;

import com.welrilia.dm.model.Actuality;
import com.welrilia.dm.model.BannerInfo;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.model.Gallery;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ListItem;
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.model.Option;
import com.welrilia.dm.model.ParamRecord;

import java.util.ArrayList;

/**
 * Holds the data the screens share: the parsed lists and objects, filled in place by ZbirnoParser,
 * and the session flags of the location screens.
 */
public class DM extends Application {

	private ArrayList<Actuality> actualities = new ArrayList<Actuality>();
	private ArrayList<Discount> discounts = new ArrayList<Discount>();
	private ArrayList<Offer> offers = new ArrayList<Offer>();
	private ArrayList<Hairstyle> hairstyles = new ArrayList<Hairstyle>();
	private ArrayList<Gallery> galleries = new ArrayList<Gallery>();
	private ArrayList<ParamRecord> paramRecords = new ArrayList<ParamRecord>();
	private ArrayList<ColorGroup> colorGroups = new ArrayList<ColorGroup>();
	private BannerInfo bannerInfo = new BannerInfo();
	private ListItem listItem = new ListItem();
	private Option option = new Option();

	private boolean termsShown = false;
	private boolean locationDialogDismissed = false;
	private boolean gpsActive = false;
	private boolean networkActive = false;
	private boolean promoDetailsOpen = false;
	private boolean gpsFixReceived = false;
	private boolean networkFixReceived = false;
	private boolean locationsFragmentActive = false;

	public ArrayList<Actuality> getActualities() {
		return actualities;
	}

	public ArrayList<Discount> getDiscounts() {
		return discounts;
	}

	public ArrayList<Offer> getOffers() {
		return offers;
	}

	/**
	 * The store locations.
	 */
	public ArrayList<Hairstyle> getHairstyles() {
		return hairstyles;
	}

	/**
	 * The nail polish makers.
	 */
	public ArrayList<Gallery> getGalleries() {
		return galleries;
	}

	/**
	 * The promotion brands.
	 */
	public ArrayList<ParamRecord> getParamRecords() {
		return paramRecords;
	}

	/**
	 * The hair colour makers.
	 */
	public ArrayList<ColorGroup> getColorGroups() {
		return colorGroups;
	}

	public BannerInfo getBannerInfo() {
		return bannerInfo;
	}

	/**
	 * The main promo shown above the news list.
	 */
	public ListItem getListItem() {
		return listItem;
	}

	/**
	 * The pdf of store hours: name is its id, value its url.
	 */
	public Option getOption() {
		return option;
	}

	/**
	 * Empties the lists and replaces the banner, main promo and pdf with empty ones, so the next
	 * start loads and parses everything again.
	 */
	public void clearData() {
		actualities.clear();
		discounts.clear();
		offers.clear();
		hairstyles.clear();
		galleries.clear();
		paramRecords.clear();
		colorGroups.clear();
		bannerInfo = new BannerInfo();
		listItem = new ListItem();
		option = new Option();
	}

	public boolean isTermsShown() {
		return termsShown;
	}

	public void setTermsShown(boolean termsShown) {
		this.termsShown = termsShown;
	}

	public boolean isLocationDialogDismissed() {
		return locationDialogDismissed;
	}

	public void setLocationDialogDismissed(boolean locationDialogDismissed) {
		this.locationDialogDismissed = locationDialogDismissed;
	}

	public boolean isGpsActive() {
		return gpsActive;
	}

	public void setGpsActive(boolean gpsActive) {
		this.gpsActive = gpsActive;
	}

	public boolean isNetworkActive() {
		return networkActive;
	}

	public void setNetworkActive(boolean networkActive) {
		this.networkActive = networkActive;
	}

	public boolean isPromoDetailsOpen() {
		return promoDetailsOpen;
	}

	public void setPromoDetailsOpen(boolean promoDetailsOpen) {
		this.promoDetailsOpen = promoDetailsOpen;
	}

	public boolean isGpsFixReceived() {
		return gpsFixReceived;
	}

	public void setGpsFixReceived(boolean gpsFixReceived) {
		this.gpsFixReceived = gpsFixReceived;
	}

	public boolean isNetworkFixReceived() {
		return networkFixReceived;
	}

	public void setNetworkFixReceived(boolean networkFixReceived) {
		this.networkFixReceived = networkFixReceived;
	}

	public boolean isLocationsFragmentActive() {
		return locationsFragmentActive;
	}

	public void setLocationsFragmentActive(boolean locationsFragmentActive) {
		this.locationsFragmentActive = locationsFragmentActive;
	}
}

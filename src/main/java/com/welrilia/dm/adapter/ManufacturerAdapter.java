/*
 * Serves a grid from either maker list the screen passes, reading only the BaseItem fields title
 * and description. The list is read live, so count and items follow the caller's list. Positions
 * double as ids.
 */
package com.welrilia.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.model.BaseItem;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Grid of makers (Gallery or ColorGroup): logo from description, name from title. Logos load into
 * the cache named cacheDir, the one the calling screen uses.
 */
public class ManufacturerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The wildcard lets one adapter take a list of any BaseItem subtype. The adapter only reads
	 * from it and never adds to it.
	 */
	private ArrayList<? extends BaseItem> makers;
	private DiscountImageLoader imageLoader;

	public ManufacturerAdapter(Context context, ArrayList<? extends BaseItem> makers, String cacheDir) {
		this.context = context;
		this.makers = makers;
		FileCache cache = new FileCache(context.getApplicationContext(), cacheDir);
		imageLoader = new DiscountImageLoader(context.getApplicationContext(), cache, true, R.drawable.dm_stub_prom);
	}

	@Override
	public int getCount() {
		return makers.size();
	}

	@Override
	public Object getItem(int position) {
		return makers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because the position is the id, an id stays tied to a maker only while the list keeps
		// its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled cell is rebound in full below.
			row = LayoutInflater.from(context).inflate(R.layout.row_manufacturer, parent, false);
		}
		ImageView ivLogo = (ImageView) row.findViewById(R.id.ivLogoProizvodjaca);
		TextView tvNaziv = (TextView) row.findViewById(R.id.tvNazivProizvodjaca);

		BaseItem maker = makers.get(position);
		tvNaziv.setText(maker.title);
		tvNaziv.setTypeface(FontLoader.getFont(0));
		// description is a path under the catalog host. With the stub on, a failed logo leaves the
		// stub drawable in place.
		imageLoader.displayImage("http://www.catalog.example/" + maker.description, ivLogo);
		return row;
	}
}

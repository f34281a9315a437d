/*
 * Builds each grid cell from the ParamRecord at the same position, setting the header as the name.
 * Each cell's logo loads through this adapter's own loader, bound to the screen's cache directory.
 */
package com.welrilia.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.model.ParamRecord;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Promotion grid cell: the logo (url) and the name (header), in the order of the list, since
 * PromocijeDetaljno takes the tapped position as the promotion index.
 */
public class PromoGridAdapter extends ArrayAdapter<ParamRecord> {

	private Context context;
	private ArrayList<ParamRecord> promos;
	private DiscountImageLoader imageLoader;

	public PromoGridAdapter(Context context, ArrayList<ParamRecord> promos, String cacheDir) {
		super(context, R.layout.row_promo, promos);
		this.context = context;
		this.promos = promos;
		FileCache cache = new FileCache(context.getApplicationContext(), cacheDir);
		// With true, the stub shows until a logo arrives and stays if the download fails.
		imageLoader = new DiscountImageLoader(context.getApplicationContext(), cache, true, R.drawable.dm_stub_prom);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled cell keeps its old logo and name until both are set again below.
			row = LayoutInflater.from(context).inflate(R.layout.row_promo, parent, false);
		}
		ImageView ivLogo = (ImageView) row.findViewById(R.id.ivLogoPromo);
		TextView tvNaziv = (TextView) row.findViewById(R.id.tvNazivPromo);

		ParamRecord promo = promos.get(position);
		tvNaziv.setText(promo.header);
		tvNaziv.setTypeface(FontLoader.getFont(0));
		// url is a path under the app-content host, not a full address. The loader ignores a
		// result whose url the cell no longer waits for.
		imageLoader.displayImage("http://www.app-content.example/" + promo.url, ivLogo);
		return row;
	}
}

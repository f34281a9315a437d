/*
 * Fills each row from the favourite colour at the same position in the caller's list. ArrayAdapter
 * keeps that same list, so changes the caller makes show after notifyDataSetChanged. Each adapter
 * builds its own logo loader, which reads from and fills the on-disk cache named by cacheDir.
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
import com.welrilia.dm.model.DetailItem;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Favourite colours: a swatch of the colour int (count), the colour name and the maker logo
 * (description), as NoktiFragment fills them.
 */
public class FavoritesAdapter extends ArrayAdapter<DetailItem> {

	private Context context;
	private ArrayList<DetailItem> favorites;
	private DiscountImageLoader imageLoader;

	public FavoritesAdapter(Context context, ArrayList<DetailItem> favorites, String cacheDir) {
		super(context, R.layout.row_favorite, favorites);
		this.context = context;
		this.favorites = favorites;
		FileCache cache = new FileCache(context.getApplicationContext(), cacheDir);
		// With true, each row shows the stub drawable until its logo arrives, and keeps the stub
		// if the download fails.
		imageLoader = new DiscountImageLoader(context.getApplicationContext(), cache, true, R.drawable.dm_stub_prom);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is, so every view below is set again for each position
		// and nothing is left from the row's earlier item.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.row_favorite, parent, false);
		}
		View viewBoja = row.findViewById(R.id.viewBojaOmiljena);
		TextView tvNazivBoje = (TextView) row.findViewById(R.id.tvNazivBojeOmiljena);
		ImageView ivLogo = (ImageView) row.findViewById(R.id.ivLogoOmiljena);

		DetailItem item = favorites.get(position);
		// count holds a packed ARGB colour int, not a number of items.
		viewBoja.setBackgroundColor(item.count);
		tvNazivBoje.setText(item.name);
		tvNazivBoje.setTypeface(FontLoader.getFont(0));
		// description is a path under the catalog host. If the row is recycled before an older
		// logo arrives, the loader shows only the newest url set on the view.
		imageLoader.displayImage("http://www.catalog.example/" + item.description, ivLogo);
		return row;
	}
}

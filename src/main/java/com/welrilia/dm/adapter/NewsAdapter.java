/*
 * Turns each Actuality of the caller's list into a news row. The small picture loads through a
 * loader bound to the cache directory the screen names, with the news stub.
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
import com.welrilia.dm.model.Actuality;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * News row: the small picture, the title and the short text. Rows follow the list's order, which
 * AktuelnoFragment's click handler relies on.
 */
public class NewsAdapter extends ArrayAdapter<Actuality> {

	private Context context;
	private ArrayList<Actuality> items;
	private DiscountImageLoader imageLoader;

	public NewsAdapter(Context context, ArrayList<Actuality> items, String cacheDir) {
		super(context, R.layout.row_news, items);
		this.context = context;
		this.items = items;
		FileCache cache = new FileCache(context.getApplicationContext(), cacheDir);
		// The news stub shows while a picture loads and stays if the download fails.
		imageLoader = new DiscountImageLoader(context.getApplicationContext(), cache, true, R.drawable.dm_aktuelno_stub);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled row gets its title, text and picture set again below.
			row = LayoutInflater.from(context).inflate(R.layout.row_news, parent, false);
		}
		ImageView ivSlika = (ImageView) row.findViewById(R.id.ivSlikaAkt);
		TextView tvNaslov = (TextView) row.findViewById(R.id.tvNaslovAkt);
		TextView tvOpis = (TextView) row.findViewById(R.id.tvOpisAkt);

		// getView reads items.get(position) with no filtering or sorting, so a row's position
		// equals its index in the list.
		Actuality item = items.get(position);
		tvNaslov.setText(item.title);
		tvOpis.setText(item.description);
		tvNaslov.setTypeface(FontLoader.getFont(1));
		tvOpis.setTypeface(FontLoader.getFont(0));
		// imageSmall is a path under the app-server host. The file is downloaded once, and later
		// loads read it from the cache.
		imageLoader.displayImage("http://www.app-server.example/" + item.imageSmall, ivSlika);
		return row;
	}
}

/*
 * Each ScoredItem pairs a store with its weight in metres. The distance text comes from
 * LocationAdapter.formatDistance, so both store lists format distances the same way.
 */
package com.welrilia.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ScoredItem;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Store row: street, city and the distance, which is the item's weight in metres.
 */
public class LocationAdapter2 extends ArrayAdapter<ScoredItem> {

	private Context context;
	private ArrayList<ScoredItem> stores;

	public LocationAdapter2(Context context, ArrayList<ScoredItem> stores) {
		super(context, R.layout.row_store, stores);
		this.context = context;
		this.stores = stores;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled row keeps its old texts until the lines below overwrite all three.
			row = LayoutInflater.from(context).inflate(R.layout.row_store, parent, false);
		}
		TextView tvUlica = (TextView) row.findViewById(R.id.tvUlicaLok);
		TextView tvGrad = (TextView) row.findViewById(R.id.tvGradLok);
		TextView tvDaljina = (TextView) row.findViewById(R.id.tvDaljinaLok);

		Hairstyle store = stores.get(position).getItem();
		tvUlica.setText(store.street);
		tvGrad.setText(store.city);
		// A weight of 2345 gives "2.3 km", and 80 gives "80 m".
		tvDaljina.setText(LocationAdapter.formatDistance(stores.get(position).getWeight()));
		tvUlica.setTypeface(FontLoader.getFont(1));
		tvGrad.setTypeface(FontLoader.getFont(0));
		tvDaljina.setTypeface(FontLoader.getFont(0));
		return row;
	}
}

/*
 * Lists the stores where a promotion runs. Each ScoredLabel wraps a tag that pairs a store with
 * its date label, and its weight is the distance in metres. formatDistance turns that weight into
 * text and is package-private so that LocationAdapter2 uses it too.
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
import com.welrilia.dm.model.ScoredLabel;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row of a store carrying a promotion: street, city, the promotion's date for that store (the
 * label) and the distance, which is the weight in metres.
 */
public class LocationAdapter extends ArrayAdapter<ScoredLabel> {

	private Context context;
	private ArrayList<ScoredLabel> stores;

	public LocationAdapter(Context context, ArrayList<ScoredLabel> stores) {
		super(context, R.layout.row_promo_store, stores);
		this.context = context;
		this.stores = stores;
	}

	/**
	 * 350.4 gives "350 m", 1530 gives "1.5 km".
	 */
	static String formatDistance(float meters) {
		// Below 1000 the float is cast, which truncates, so 999.9 gives "999 m", not "1000 m".
		if (meters < 1000) {
			return String.format(Locale.ENGLISH, "%d m", (int) meters);
		}
		return String.format(Locale.ENGLISH, "%.1f km", meters / 1000);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Recycled rows are rebound in full below, so no text is left from an earlier store.
			row = LayoutInflater.from(context).inflate(R.layout.row_promo_store, parent, false);
		}
		TextView tvUlica = (TextView) row.findViewById(R.id.tvUlicaPromoLok);
		TextView tvGrad = (TextView) row.findViewById(R.id.tvGradPromoLok);
		TextView tvDatum = (TextView) row.findViewById(R.id.tvDatumPromoLok);
		TextView tvDaljina = (TextView) row.findViewById(R.id.tvDaljinaPromoLok);

		// The tag holds both the store and the date label read below.
		Hairstyle store = stores.get(position).getTag().getItem();
		tvUlica.setText(store.street);
		tvGrad.setText(store.city);
		tvDatum.setText(stores.get(position).getTag().getLabel());
		tvDaljina.setText(formatDistance(stores.get(position).getWeight()));
		tvUlica.setTypeface(FontLoader.getFont(1));
		tvGrad.setTypeface(FontLoader.getFont(0));
		tvDatum.setTypeface(FontLoader.getFont(0));
		tvDaljina.setTypeface(FontLoader.getFont(0));
		return row;
	}
}

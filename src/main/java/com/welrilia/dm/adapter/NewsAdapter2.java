/*
 * Builds offer rows from the caller's list. Title and quantity are shown as text, the price is
 * split over three views by TextViewHelper.setSplitText, and the small picture is fetched through
 * the cache named by cacheDir. Until a picture arrives, or if it fails, the row shows this
 * adapter's stub.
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
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.TextViewHelper;

import java.util.ArrayList;

/**
 * Offer row: the small picture, the title, the quantity and the price split as PonudeDetalji shows
 * it. Rows follow the list's order, which PonudaListFragment's click handler relies on.
 */
public class NewsAdapter2 extends ArrayAdapter<Offer> {

	private Context context;
	private ArrayList<Offer> offers;
	private DiscountImageLoader imageLoader;

	public NewsAdapter2(Context context, ArrayList<Offer> offers, String cacheDir) {
		super(context, R.layout.row_offer, offers);
		this.context = context;
		this.offers = offers;
		FileCache cache = new FileCache(context.getApplicationContext(), cacheDir);
		// This stub differs from the ones the news and maker adapters use. It stays in place when
		// a download fails.
		imageLoader = new DiscountImageLoader(context.getApplicationContext(), cache, true, R.drawable.poz_prazno_popusti);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled row is rebound in full below, so no price or picture is left from the
			// previous offer.
			row = LayoutInflater.from(context).inflate(R.layout.row_offer, parent, false);
		}
		ImageView ivSlika = (ImageView) row.findViewById(R.id.ivSlikaPon);
		TextView tvNaslov = (TextView) row.findViewById(R.id.tvNaslovPonRed);
		TextView tvKolicina = (TextView) row.findViewById(R.id.tvKolicinaPonRed);
		TextView tvCena = (TextView) row.findViewById(R.id.tvCenaPonRed);
		TextView tvCenaRaz = (TextView) row.findViewById(R.id.tvCenaRazPonRed);
		TextView tvValuta = (TextView) row.findViewById(R.id.tvValutaPonRed);

		Offer offer = offers.get(position);
		tvNaslov.setText(offer.title);
		tvKolicina.setText(offer.quantity);
		// One call fills tvCena, tvCenaRaz and tvValuta together, with "RSD" as the currency, so
		// the three views always show the same offer.
		TextViewHelper.setSplitText(tvCena, tvCenaRaz, tvValuta, offer.price, "RSD", true);
		tvNaslov.setTypeface(FontLoader.getFont(1));
		tvKolicina.setTypeface(FontLoader.getFont(0));
		tvCena.setTypeface(FontLoader.getFont(2));
		tvCenaRaz.setTypeface(FontLoader.getFont(2));
		tvValuta.setTypeface(FontLoader.getFont(2));
		// imageSmall is a path under the app-content host. The loader drops a finished download
		// whose url the view no longer waits for, so a recycled row shows only its own offer's
		// picture.
		imageLoader.displayImage("http://www.app-content.example/" + offer.imageSmall, ivSlika);
		return row;
	}
}

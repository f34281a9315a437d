/*
 * Shows one chosen color: paints a view with the color from the intent extras, shows its name, and
 * loads the logo image once the laySnimi layout has been laid out. When started with isShare true,
 * it reveals the watermark after the image loads. It then captures the whole layout through its
 * drawing cache and passes the bitmap to ImageStorage.shareBitmap.
 */
package com.welrilia.dm.ui.Nokti;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.discount.ImageLoadListener;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui.Frizure.HairstyleFragment;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;

public class NoktiKraj extends Activity {
	private String colorName = "";
	private String logo = "";
	private int color = 0;
	private boolean isShare = false;

	/**
	 * With no extras at all, every field takes its default. With extras but a missing key, Bundle
	 * returns null for strings, 0 for the int and false for the boolean.
	 */
	private void loadExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			logo = extras.getString("Logo");
			color = extras.getInt("Boja");
			colorName = extras.getString("NazivBoje");
			isShare = extras.getBoolean("isShare");
		}
		else {
			logo = "";
			colorName = "";
			color = 0;
			isShare = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nokti_kraj);
		loadExtras();
		View boja = findViewById(R.id.viewNoktiKraj);
		final ImageView ivLogo = (ImageView) findViewById(R.id.ivProizvodjac);
		final ImageView waterMark = (ImageView) findViewById(R.id.ivWater);
		// INVISIBLE keeps the watermark's space in the layout, so showing it later does not shift
		// the captured layout.
		waterMark.setVisibility(View.INVISIBLE);
		final TextView tvNazivBoje = (TextView) findViewById(R.id.tvNazivBoje);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setTypeface(FontLoader.getFont(1));
		tvNazivBoje.setTypeface(FontLoader.getFont(0));
		// A color of 0 is treated as unset and leaves the layout's own background.
		if (color != 0) {
			boja.setBackgroundColor(color);
		}
		tvNazivBoje.setText(colorName);
		FileCache fileCache = new FileCache(this, "Nokti");
		final DiscountImageLoader imageLoader = new DiscountImageLoader(NoktiKraj.this, fileCache, false, R.drawable.dm_stub_prom);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.laySnimi);
		// The logo is requested only after the first layout pass, and the listener removes itself
		// so the image is requested once.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				HairstyleFragment.removeLayoutListener(layout, this);
				imageLoader.displayImage("http://www.catalog.example/" + logo, ivLogo);
			}
		});
		// Layout callbacks come after onCreate returns, so this listener is in place before
		// displayImage runs.
		imageLoader.setListener(new ImageLoadListener() {
			@Override
			public void onImageLoaded(boolean result) {
				if (isShare) {
					waterMark.setVisibility(View.VISIBLE);
					// The bitmap is created while the drawing cache is enabled, and the cache is
					// switched off right after.
					layout.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
					layout.setDrawingCacheEnabled(false);
					ImageStorage.shareBitmap(NoktiKraj.this, bitmap, getString(R.string.nail_pic_name), "Nokti");
				}
			}
		});
	}
}

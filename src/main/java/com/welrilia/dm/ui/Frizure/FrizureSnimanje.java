/*
 * Builds the final composed picture and then either saves or shares it. The intent supplies the
 * photo and mask paths, a position in the application's color group list and a color name. The
 * photo and mask are decoded into two image views, and the selected group's image is loaded into a
 * third once the layout has been measured. When that load reports back, the whole layoutSnimi
 * container is rendered to one bitmap, which is passed to ImageStorage.saveToPictures when isSnimi
 * was true and to ImageStorage.shareBitmap otherwise.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.discount.ImageLoadListener;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;

/**
 * Aktivnost u kojoj se snima ili deli hairstyle
 */
public class FrizureSnimanje extends Activity {
	
	private String photoPath = "";			// da li ima fotografije
	private String maskPath = "";			// da li ima prozirne maske
	/**
	 * -1 means no color group was chosen, and it skips the lookup in onCreate.
	 */
	private int producerIndex = -1;				// pozicija odabranog proizvodjaca
	/**
	 * true saves the picture and false shares it; this comes from isSnimi in the intent.
	 */
	private boolean saveMode = false;		// snimi ili podeli

	private String colorName = "";
	/**
	 * This stays null when no group was chosen or the list is empty, and that suppresses both the
	 * color name and the image load.
	 */
	private ColorGroup manufacturer  = null;
	
	//-----------------------------------------------------------------------------------------
	private void loadExtras() {
		// The color id extra that is sent with the intent is not read here; only the name is
		// shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			photoPath = extras.getString("Putanja");
			maskPath = extras.getString("PutanjaMaska");
			producerIndex = extras.getInt("ProizvodjId");
			colorName = extras.getString("NazivBoje");
			saveMode = extras.getBoolean("isSnimi");
		} else {
			photoPath = "";
			maskPath = "";
			producerIndex = -1;
			colorName = "";
			saveMode = false;
		}
	}
	
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frizure_snimanje);
		
		loadExtras();
		if (producerIndex != -1) {					
			// producerIndex is used as a position in the application's color group list. The lookup
			// runs only when that list has entries.
			if(((DM) getApplication()).getColorGroups().size() > 0){
			// uzimamo informaciju o svim potrebnim podacima
			manufacturer = ((DM) getApplication()).getColorGroups().get(producerIndex);
			}
		} 
		
		ImageView photo = (ImageView) findViewById(R.id.frizureSlika);
		ImageView mask = (ImageView) findViewById(R.id.frizureMaska);
		
		if (photoPath.compareTo("") != 0) {
			photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		}
		if (maskPath.compareTo("") != 0) {
			mask.setImageBitmap(BitmapFactory.decodeFile(maskPath));
		}
		
		ImageView ivZaSnimanje = (ImageView) findViewById(R.id.ivProizvodjac);
		TextView tvColorName = (TextView) findViewById(R.id.tvNazivBoje); // cuvamo reference
		
		// Downloaded images are cached in the Kamera directory, and the stub drawable is shown
		// until the real image arrives.
		FileCache fc = new FileCache(FrizureSnimanje.this,"Kamera");
		DiscountImageLoader imageLoader = new DiscountImageLoader(FrizureSnimanje.this, 
				fc, false, R.drawable.dm_stub_prom);
		
			// The color name is shown only when a group was found, so without one the text view
			// keeps its layout text.
			if(manufacturer != null){
				tvColorName.setText(colorName);
			}
		RelativeLayout snimiLayout = (RelativeLayout) findViewById(R.id.layoutSnimi);
    	// Loading waits for the first layout pass so the container has its final size before it is
    	// later captured. The listener removes itself on the first call, so the load starts at
    	// most once.
    	snimiLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {		
		@Override
		public void onGlobalLayout() {
			HairstyleFragment.removeLayoutListener(snimiLayout, this);
			if(manufacturer != null)
				imageLoader.displayImage("http://media.example/" + manufacturer.description, ivZaSnimanje);
		}
		});
		
		imageLoader.setListener(new ImageLoadListener() // postavljanje slusaoca
		{
	    @Override
	    public void onImageLoaded(boolean status) {
	    	// The status flag is not checked, so capture happens after both successful and failed
	    	// loads. The drawing cache is copied with createBitmap because disabling the cache on
	    	// the next line discards it.
	    	snimiLayout.setDrawingCacheEnabled(true);
	    	Bitmap bm = Bitmap.createBitmap(snimiLayout.getDrawingCache());
	    	//kesiramo layout u bitmapu
	    	snimiLayout.setDrawingCacheEnabled(false);
			
 			if (saveMode) {
				// The file name is salon_app_ followed by the current time in milliseconds, which
				// keeps each saved picture distinct.
				String name = "salon_app_" + Long.toString(System.currentTimeMillis());
				ImageStorage.saveToPictures(FrizureSnimanje.this, bm, name, false);
			} else {
				// The share title comes from a string resource, and Frizure is passed to
				// ImageStorage as the directory argument.
				String hairony = FrizureSnimanje.this.getString(R.string.hair_pic_name);
				ImageStorage.shareBitmap(FrizureSnimanje.this, bm, hairony, "Frizure");
			}
	    	
	    }		
		});					

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontLoader.getFont(1));
		tvColorName.setTypeface(FontLoader.getFont(0));
	}
	
}

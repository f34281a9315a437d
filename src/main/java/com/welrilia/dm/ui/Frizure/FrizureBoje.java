/*
 * Previews a hair colour on a photo. It cuts the hair out of the photo with a mask, turns it grey,
 * measures its average brightness and then re-colours it with a chosen dye colour. onCreate reads
 * the photo and mask paths from the starting intent and computes the hair tone, which fills
 * recommendedColors and sets toneCategory. It then sorts every colour group so colours of that
 * tone come first and shows the first non-empty group in a scrolling gallery. Each pick from the
 * gallery, a group button or the producer dialog starts a ColorApplyTask: its background
 * applyColor rebuilds resultBitmap, and its UI-thread end shows that bitmap in maskView above the
 * photo. resultBitmap, colorId, colorName and producerIndex are shared by all handlers and are
 * what the finish button hands to the next screen.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.ManufacturerAdapter;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.discount.ImageLoadListener;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.ImageEntry;
import com.welrilia.dm.ui2.BitmapScaler;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;
import com.welrilia.gestures.CenterLockHorizontalScrollview;
import com.welrilia.gestures.ColorFilters;
import com.welrilia.gestures.ColorGalleryAdapter;
import com.welrilia.gestures.ColorGalleryAdapter.ColorClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrizureBoje extends Activity{
	
	/**
	 * Scrolling strip that hosts the current ColorGalleryAdapter; showColorGallery and the group
	 * buttons re-attach it with a new adapter each time.
	 */
	private CenterLockHorizontalScrollview galleryScroll;
	/**
	 * hairView shows the scaled photo, maskView shows resultBitmap drawn over it, and producerView
	 * shows the current producer's image loaded by imageLoader.
	 */
	private ImageView hairView, producerView, maskView;
	/**
	 * Photo file path from the intent extra "Putanja"; it stays empty when the intent has no
	 * extras, and the finish button passes it on unchanged.
	 */
	private String imagePath = "";
	/**
	 * Colour groups from the application object; each holds the blonde, red, brown, black and
	 * referenced colour lists used below.
	 */
	private ArrayList<ColorGroup> producers = null;
	/**
	 * Start position for the gallery; every path that builds an adapter resets it to 0 first.
	 */
	private int scrollPosition = 0;
	private Button brownButton;
	private Button blackButton;
	private Button blondeButton;
	private Button redButton;
	private Button finishButton;
	private Button recommendedButton;
	/**
	 * photoBitmap is the scaled photo, originalBitmap the decoded mask that gives the tint its
	 * shape, maskBitmap the copy used to cut out the hair, and resultBitmap the latest preview
	 * that every applyColor call rebuilds.
	 */
	private Bitmap originalBitmap = null, maskBitmap = null, resultBitmap = null, photoBitmap = null;
	private DiscountImageLoader imageLoader;
	/**
	 * Mask file path from the intent extra "PutanjaMaska".
	 */
	private String maskPath = "";
	/**
	 * Index into producers of the group being shown; only the producer dialog sets it, and the
	 * finish button sends it as "ProizvodjId".
	 */
	private int producerIndex = 0;
	private ColorGalleryAdapter colorAdapter;
	//za prosledjivanje
	private int colorId = -1;
	/**
	 * colorId holds the color value of the picked ImageEntry (-1 until one is picked) and
	 * colorName its name; both are set whenever a task is started for a pick, and the finish
	 * button sends them.
	 */
	private String colorName = "";
	/**
	 * Average perceived brightness (0 to 255) of the grey hair cut-out, set by computeHairTone; it
	 * drives both the tone bands in filterByTone and the hue shift in applyColor.
	 */
	private int hairLightness = 0;
	/**
	 * The current producer's referenced colours whose tone equals the hair tone, lightest first;
	 * filterByTone rebuilds it and the recommended button shows it.
	 */
	private ArrayList<ImageEntry> recommendedColors = null;
	/**
	 * Hair tone band "1" to "4" from computeHairTone; sortByCurrentTone moves colours of this tone
	 * to the front.
	 */
	private String toneCategory = "1";
	// The last colour task started; onDestroy cancels it while it still runs.
	private ColorApplyTask colorTask = null;
	
	/**
	 * Runs applyColor off the UI thread with the parameters (colour, alpha, initColor) while a
	 * full-screen overlay with a spinning icon covers the screen, then shows the result.
	 */
	private class ColorApplyTask extends AsyncTask<Integer, Void, Void>
	{
		/**
		 * Created in onPreExecute; onPostExecute, onCancelled and onDestroy all dismiss it.
		 */
		private Dialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registering here, on the UI thread, lets onDestroy reach the newest task; an older
			// task that is still running is no longer referenced.
			colorTask = this;
						
			// The overlay is non-cancelable, undimmed and pinned top-left, so the photo stays
			// visible while Back can't close it before the task ends.
			progressDialog = new Dialog(FrizureBoje.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			progressDialog.setContentView(R.layout.procesing_image);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().getAttributes().gravity = Gravity.TOP|Gravity.LEFT;
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			progressDialog.findViewById(R.id.loading_icon).startAnimation(AnimationUtils.loadAnimation(FrizureBoje.this, R.anim.rotate360));
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			
			// params[2] is initColor: 0 makes applyColor rebuild the grey cut-out from the photo
			// first, and any other value colours the resultBitmap left by the previous step.
			applyColor(params[0], params[1], params[2]);
			//ako je 1 to je na ucitavanju ekrana kada se bira prva boja iz kategorije
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Guard so maskView keeps its current image when no result bitmap exists.
			if (resultBitmap != null)
			{
				maskView.setImageBitmap(resultBitmap);
			}
			progressDialog.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			// Without this the non-cancelable overlay would stay on screen after cancellation.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Perceived brightness is the square root of the weighted squared RGB channels; the weights
	 * sum to 1, so the result runs from 0 to 255 and is truncated to a whole number. Alpha is
	 * ignored, except that a colour equal to transparent 0 gives 0. Example: opaque red 255,0,0
	 * gives sqrt(65025 × 0.241) ≈ 125.18, returned as 125.
	 */
	public static float brightnessOf(int color)
	{
		if (Color.TRANSPARENT == color) {
			return 0.0f;
		}

		final int[] argb = { Color.red(color), Color.green(color), Color.blue(color) };

		return (int) Math.sqrt(argb[0] * argb[0] * 0.241
				+ argb[1] * argb[1] * 0.691 + argb[2] * argb[2]
						* 0.068);
	}
	
	/**
	 * Mean of brightnessOf over the pixels whose alpha is not 0, so the area cut away by the mask
	 * doesn't pull the mean down; it returns 0 when every pixel is transparent. The long sum keeps
	 * large images from overflowing an int.
	 */
	private int averageLuminance(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		long sum = 0;
		int nr = 0;
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int pixel = pixels[y * width + x];
				if (Color.alpha(pixel) != 0) {
					sum += brightnessOf(pixel);
					nr++;
				}
			}
		}

		return nr > 0 ? (int) (sum / nr) : 0;
	}
	
	/**
	 * Fills orig's shape with one colour: extractAlpha keeps only the alpha channel, and drawing
	 * that with a coloured paint gives each pixel the colour at the source pixel's alpha.
	 */
	private Bitmap tintBitmap(Bitmap orig, int color) {
		Bitmap dest = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Forces full opacity so the output's transparency comes only from orig's alpha, whatever
		// alpha the caller passed in.
		color = Color
				.argb(255, Color.red(color), Color.green(color),
						Color.blue(color));
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawBitmap(orig.extractAlpha(), 0, 0, paint);
		return dest;
	}
	
	/**
	 * Runs on the background thread from ColorApplyTask. It writes resultBitmap, which is shared
	 * by every task and by the finish button.
	 */
	private void applyColor(int color, int alpha, final int initColor) 
	{
		//ova sekcija sluzi za ubacivanje maske na sivu photo sliku da bi se dobijena svetla slika kasnije prosledila dalje
		if(initColor == 0)
		{
			// Scaling alpha by 2 (clamped to 255) makes the mask's half-transparent edges more
			// opaque: alpha 100 becomes 200, and any alpha of 128 or more becomes fully opaque.
			ColorMatrix cm = new ColorMatrix();
			cm.setScale(1f, 1f, 1f, 2f);
			
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			
			Bitmap transparentMask = filterBitmap(maskBitmap, filter);
			
			// Keeps only the photo pixels covered by the mask.
			resultBitmap = maskBitmapWith(photoBitmap, transparentMask);
			
			ColorMatrix colorMatrix = new ColorMatrix();
			// Saturation 0 turns the cut-out grey, so the later hue and tint steps start from
			// brightness alone.
			colorMatrix.setSaturation(0f);
			
			resultBitmap = filterBitmap(resultBitmap, new ColorMatrixColorFilter(colorMatrix));
		}
		
		// tintBitmap later replaces this alpha with 255.
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	    		
		// Brightness 0 to 255 of the picked colour; it sets the target lightness, the tint's alpha
		// scale and the final brightness below.
		float currentBrightness = brightnessOf(color);
		
		//compute hue
		float maxHueValue = 138;
		// The hue starts at 138 for black hair and falls by about 1.058 per brightness step,
		// reaching about -131.7 for the lightest hair (255); the picked colour then adds a shift
		// from -30 to +30.
		float maxLightness = 30;
		float minLightness = -30;
		float hueShift = 0;
		float lightnessShift = 0;
		
		float currentHue = maxHueValue + (-1.05769f)*hairLightness;
		
		// Maps colour brightness 0..255 linearly onto -30..30. Example: brightness 125 gives -30 +
		// 60/255 × 125 ≈ -0.59.
		float targetBrightness = minLightness + (float)(maxLightness - minLightness)/255 * (float)currentBrightness;
		
		// Example: hair lightness 100 gives a hue of 138 - 105.77 ≈ 32.23, and adding -0.59 gives
		// 31.64, which is under 100, so that sum becomes the single hue shift. Hair lightness 20
		// gives 116.85 and a sum of 116.26, which is not under 100, so the hue and the colour's
		// shift are applied as two passes.
		if (Math.abs(currentHue + targetBrightness) < 100)
		{
			hueShift = currentHue + targetBrightness;
		}
		else
		{
			hueShift = currentHue;
			lightnessShift = targetBrightness;
		}

		// The size of the hue shift is also passed as the brightness filter's value.
		float hrange = (float) Math.abs(hueShift); 

		resultBitmap = filterBitmap(resultBitmap, ColorFilters.hueFilter(hueShift));
		resultBitmap = filterBitmap(resultBitmap, ColorFilters.brightnessFilter(hrange));
		
		// Only the else branch above sets lightnessShift, so this second pass runs only for large
		// hue values, and not when the colour's shift is exactly 0.
		if(lightnessShift!=0)
		{
			resultBitmap = filterBitmap(resultBitmap, ColorFilters.hueFilter(lightnessShift));
			resultBitmap = filterBitmap(resultBitmap, ColorFilters.brightnessFilter(Math.abs(lightnessShift)));
		}
		
		// The tinted mask is this call's own, so every call with initColor 0 cuts the photo with
		// the mask decoded in onCreate.
		Bitmap tintedMask = tintBitmap(originalBitmap, color);
		
	    // The tint's alpha scale falls linearly from 1.5 for black colours to 0.95 for white, so
	    // darker dyes get a more opaque overlay. Example: brightness 125 gives 1.5 - 0.55/255 ×
	    // 125 ≈ 1.23.
	    float maxBrightness = 255;

	    float minVal = (float) 1.5;
	    float maxVal = (float) 0.95;
	    float brighterColorAlpha = (maxVal - minVal) / maxBrightness * currentBrightness + minVal;
	    
	    ColorMatrix colorMatrix2 = new ColorMatrix();
	    colorMatrix2.setScale(1f, 1f, 1f, brighterColorAlpha);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix2);

	    tintedMask = filterBitmap(tintedMask, filter);
	    
	    // The scaled tint is drawn over the filtered cut-out, both at the origin; overlayBitmap
	    // sizes the result to resultBitmap.
	    resultBitmap = overlayBitmap(resultBitmap, tintedMask);
	    
	    // The final brightness value drops from 110 for black colours to about 20.75 for white;
	    // brightness 125 gives 66.25.
	    float newAlpha = (float) (110 + (-0.35 * currentBrightness));
	    
	    resultBitmap = filterBitmap(resultBitmap, ColorFilters.brightnessFilter(newAlpha));
	}

	/**
	 * Resets the gallery to the current producer's first non-empty group, checked in the order
	 * blonde, red, brown, black, then applies that group's first colour and records it as the
	 * pick. Only the blonde branch forwards initColor; the others pass 0 and so rebuild the
	 * cut-out. When all four groups are empty, an adapter over the empty blonde list is attached
	 * and no task starts. Each call also binds the five group buttons, replacing the listeners
	 * from any earlier call.
	 */
	private void showColorGallery(final int initColor, final String tone)
	{		
		scrollPosition = 0;
		
		galleryScroll.clearSelection();
		
		// With no producers nothing is attached, though the buttons below are still bound and
		// check the size again on each tap.
		if(producers.size() > 0)
		{
			if(producers.get(producerIndex).blondeColors.size() > 0)
			{
				if(producers.get(producerIndex).blondeColors.size() > 0)
				{
					// The pick is recorded along with the task, so the finish button sends it even
					// without a gallery tap.
					new ColorApplyTask().execute(producers.get(producerIndex).blondeColors.get(0).color, 128, initColor);
					colorId = producers.get(producerIndex).blondeColors.get(0).color;
					colorName = producers.get(producerIndex).blondeColors.get(0).name;
				}
				
				colorAdapter = new ColorGalleryAdapter(this, producers.get(producerIndex).blondeColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
				// Each gallery tap records the colour and starts a new task with initColor 0,
				// which rebuilds the cut-out from photoBitmap and maskBitmap.
				colorAdapter.setClickListener(new ColorClickListener() {
					
					@Override
					public void onColorClick(int colorId, String colorName) {
						Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
						
						FrizureBoje.this.colorId = colorId;
						FrizureBoje.this.colorName = colorName;
						
						new ColorApplyTask().execute(colorId, 128, 0);
						
					}
				});
				
				galleryScroll.attach(FrizureBoje.this, colorAdapter);
				
				galleryScroll.scrollToPosition(scrollPosition, true);
				
				Log.d("FrizureBoje", "Proizvodjac: " + producers.get(producerIndex).title);
				
				Log.d("FrizureBoje", "Slika: " + producers.get(producerIndex).description);
				
			}
			else if(producers.get(producerIndex).redColors.size() > 0)
			{
				if(producers.get(producerIndex).redColors.size() > 0)
				{
					new ColorApplyTask().execute(producers.get(producerIndex).redColors.get(0).color, 128, 0);
					colorId = producers.get(producerIndex).redColors.get(0).color;
					colorName = producers.get(producerIndex).redColors.get(0).name;	
				}
				
				scrollPosition = 0;
								
				colorAdapter = new ColorGalleryAdapter(this, producers.get(producerIndex).redColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
				colorAdapter.setClickListener(new ColorClickListener() {
					
					@Override
					public void onColorClick(int colorId, String colorName) {
						Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
						
						FrizureBoje.this.colorId = colorId;
						FrizureBoje.this.colorName = colorName;
						
						new ColorApplyTask().execute(colorId, 128, 0);
						
					}
				});
				
				galleryScroll.attach(FrizureBoje.this, colorAdapter);
				galleryScroll.clearSelection();
				galleryScroll.scrollToPosition(scrollPosition, true);
			}
			else if(producers.get(producerIndex).brownColors.size() > 0)
			{
				if(producers.get(producerIndex).brownColors.size() > 0)
				{
					new ColorApplyTask().execute(producers.get(producerIndex).brownColors.get(0).color, 128, 0);
					colorId = producers.get(producerIndex).brownColors.get(0).color;
					colorName = producers.get(producerIndex).brownColors.get(0).name;
				}
				
				scrollPosition = 0;
				
				colorAdapter = new ColorGalleryAdapter(this, producers.get(producerIndex).brownColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
				colorAdapter.setClickListener(new ColorClickListener() {
					
					@Override
					public void onColorClick(int colorId, String colorName) {
						Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
						
						FrizureBoje.this.colorId = colorId;
						FrizureBoje.this.colorName = colorName;
						
						new ColorApplyTask().execute(colorId, 128, 0);
						
					}
				});
				
				galleryScroll.attach(FrizureBoje.this, colorAdapter);
				galleryScroll.clearSelection();
				galleryScroll.scrollToPosition(scrollPosition, true);
			}
			else if(producers.get(producerIndex).blackColors.size() > 0)
			{
				if(producers.get(producerIndex).blackColors.size() > 0)
				{
					new ColorApplyTask().execute(producers.get(producerIndex).blackColors.get(0).color, 128, 0);
					colorId = producers.get(producerIndex).blackColors.get(0).color;
					colorName = producers.get(producerIndex).blackColors.get(0).name;
				}
				
				scrollPosition = 0;
								
				colorAdapter = new ColorGalleryAdapter(this, producers.get(producerIndex).blackColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
				colorAdapter.setClickListener(new ColorClickListener() {
					
					@Override
					public void onColorClick(int colorId, String colorName) {
						Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
						
						FrizureBoje.this.colorId = colorId;
						FrizureBoje.this.colorName = colorName;
						
						new ColorApplyTask().execute(colorId, 128, 0);
						
					}
				});
				
				galleryScroll.attach(FrizureBoje.this, colorAdapter);
				galleryScroll.clearSelection();
				galleryScroll.scrollToPosition(scrollPosition, true);
			}
			else
			{
				// Fallback when every group is empty: the blonde list is empty here too, so the
				// gallery shows nothing and colorId keeps its previous value.
				colorAdapter = new ColorGalleryAdapter(this, producers.get(producerIndex).blondeColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
				colorAdapter.setClickListener(new ColorClickListener() {
					
					@Override
					public void onColorClick(int colorId, String colorName) {
						Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
						
						FrizureBoje.this.colorId = colorId;
						FrizureBoje.this.colorName = colorName;
						
						new ColorApplyTask().execute(colorId, 128, 0);
						
					}
				});
				galleryScroll.attach(FrizureBoje.this, colorAdapter);	
			}				
		}
		
		// The group buttons read producerIndex when tapped, so after the producer dialog changes
		// it they show the new producer's lists.
		blondeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(producers.size() > 0)
				{
					if(producers.get(producerIndex).blondeColors.size() > 0)
					{						
						scrollPosition = 0;
						
						if(producers.get(producerIndex).blondeColors.size() > 0)
						{
							new ColorApplyTask().execute(producers.get(producerIndex).blondeColors.get(0).color, 128, 0);
							colorId = producers.get(producerIndex).blondeColors.get(0).color;
							colorName = producers.get(producerIndex).blondeColors.get(0).name;
						}
						
						colorAdapter = new ColorGalleryAdapter(FrizureBoje.this, producers.get(producerIndex).blondeColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
						colorAdapter.setClickListener(new ColorClickListener() {
							
							@Override
							public void onColorClick(int colorId, String colorName) {
								Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
								
								FrizureBoje.this.colorId = colorId;
								FrizureBoje.this.colorName = colorName;
								
								new ColorApplyTask().execute(colorId, 128, 0);
							}
						});
						
						galleryScroll.attach(FrizureBoje.this, colorAdapter);
						galleryScroll.clearSelection();
						galleryScroll.scrollToPosition(scrollPosition, true);						
					}
					else if(!(producers.get(producerIndex).blondeColors.size() > 0))
					{
						// Shown when the current producer has no blonde colours.
						Toast.makeText(FrizureBoje.this, FrizureBoje.this.getResources().getString(R.string.ne_postoje_plave_boje_), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		redButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(producers.size() > 0)
				{
					if(producers.get(producerIndex).redColors.size() > 0)
					{						
						if(producers.get(producerIndex).redColors.size() > 0)
						{
							new ColorApplyTask().execute(producers.get(producerIndex).redColors.get(0).color, 128, 0);
							colorId = producers.get(producerIndex).redColors.get(0).color;
							colorName = producers.get(producerIndex).redColors.get(0).name;
						}
						
						scrollPosition = 0;
						
						colorAdapter = new ColorGalleryAdapter(FrizureBoje.this, producers.get(producerIndex).redColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
						colorAdapter.setClickListener(new ColorClickListener() {
							
							@Override
							public void onColorClick(int colorId, String colorName) {
								Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
								
								FrizureBoje.this.colorId = colorId;
								FrizureBoje.this.colorName = colorName;
								
								new ColorApplyTask().execute(colorId, 128, 0);
							}
						});
						
						galleryScroll.attach(FrizureBoje.this, colorAdapter);
						galleryScroll.clearSelection();
						galleryScroll.scrollToPosition(scrollPosition, true);							
					}
					else if(!(producers.get(producerIndex).redColors.size() > 0))
					{
						Toast.makeText(FrizureBoje.this, FrizureBoje.this.getResources().getString(R.string.ne_postoje_crvene_boje_), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		brownButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(producers.size() > 0)
				{
					if(producers.get(producerIndex).brownColors.size() > 0)
					{						
						if(producers.get(producerIndex).brownColors.size() > 0)
						{
							new ColorApplyTask().execute(producers.get(producerIndex).brownColors.get(0).color, 128, 0);
							colorId = producers.get(producerIndex).brownColors.get(0).color;
							colorName = producers.get(producerIndex).brownColors.get(0).name;
						}
						
						scrollPosition = 0;
						
						colorAdapter = new ColorGalleryAdapter(FrizureBoje.this, producers.get(producerIndex).brownColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
						colorAdapter.setClickListener(new ColorClickListener() {
							
							@Override
							public void onColorClick(int colorId, String colorName) {
								Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
								
								FrizureBoje.this.colorId = colorId;
								FrizureBoje.this.colorName = colorName;
								
								new ColorApplyTask().execute(colorId, 128, 0);
							}
						});
						
						galleryScroll.attach(FrizureBoje.this, colorAdapter);
						galleryScroll.clearSelection();
						galleryScroll.scrollToPosition(scrollPosition, true);
					}
					else if(!(producers.get(producerIndex).brownColors.size() > 0))
					{
						Toast.makeText(FrizureBoje.this, FrizureBoje.this.getResources().getString(R.string.ne_postoje_smede_), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		blackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(producers.size() > 0)
				{
					if(producers.get(producerIndex).blackColors.size() > 0)
					{						
						if(producers.get(producerIndex).blackColors.size() > 0)
						{
							new ColorApplyTask().execute(producers.get(producerIndex).blackColors.get(0).color, 128, 0);
							colorId = producers.get(producerIndex).blackColors.get(0).color;
							colorName = producers.get(producerIndex).blackColors.get(0).name;
						}
						
						scrollPosition = 0;
						
						colorAdapter = new ColorGalleryAdapter(FrizureBoje.this, producers.get(producerIndex).blackColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
						colorAdapter.setClickListener(new ColorClickListener() {
							
							@Override
							public void onColorClick(int colorId, String colorName) {
								Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
								
								FrizureBoje.this.colorId = colorId;
								FrizureBoje.this.colorName = colorName;
	
								new ColorApplyTask().execute(colorId, 128, 0);
							}
						});
						
						galleryScroll.attach(FrizureBoje.this, colorAdapter);
						galleryScroll.clearSelection();
						galleryScroll.scrollToPosition(scrollPosition, true);
					}
					else if(!(producers.get(producerIndex).blackColors.size() > 0))
					{
						Toast.makeText(FrizureBoje.this, FrizureBoje.this.getResources().getString(R.string.ne_postoje_crne_boje_), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Unlike the group buttons, this one uses recommendedColors, which filterByTone last
		// rebuilt for the current producer and hair tone; producers must still be non-empty to get
		// here.
		recommendedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(producers.size() > 0)
				{
					Log.d("TAG", "1");
					if(recommendedColors.size() > 0)
					{						
						Log.d("TAG", "2");
						if(recommendedColors.size() > 0)
						{
							Log.d("TAG", "3");
							new ColorApplyTask().execute(recommendedColors.get(0).color, 128, 0);
							colorId = recommendedColors.get(0).color;
							colorName = recommendedColors.get(0).name;
						}
						
						scrollPosition = 0;
						
						colorAdapter = new ColorGalleryAdapter(FrizureBoje.this, recommendedColors, galleryScroll, scrollPosition, R.layout.galery_friz, false, tone);
						colorAdapter.setClickListener(new ColorClickListener() {
							
							@Override
							public void onColorClick(int colorId, String colorName) {
								Log.d("FrizureBoje", "KliknutaBoja:" + Integer.toString(colorId));
								
								FrizureBoje.this.colorId = colorId;
								FrizureBoje.this.colorName = colorName;
	
								new ColorApplyTask().execute(colorId, 128, 0);
							}
						});
						
						galleryScroll.attach(FrizureBoje.this, colorAdapter);
						galleryScroll.clearSelection();
						galleryScroll.scrollToPosition(scrollPosition, true);
					}
					else if(!(recommendedColors.size() > 0))
					{
						Toast.makeText(FrizureBoje.this, FrizureBoje.this.getResources().getString(R.string.ne_postoje_preporucene_), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
	}
		
	/**
	 * Order matters here. The intent extras give the paths, and the photo and mask must be decoded
	 * before computeHairTone, which sets hairLightness, toneCategory, recommendedColors and the
	 * grey cut-out. sortAllColorGroups needs toneCategory, and showColorGallery(1, ...) relies on
	 * that cut-out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frizure_boje);

 		// Created before computeHairTone, whose filterByTone clears and refills it.
 		recommendedColors = new ArrayList<ImageEntry>();
 		
		hairView = (ImageView)findViewById(R.id.frizureSlika);
		
		maskView = (ImageView)findViewById(R.id.frizureMaska);

		readIntentExtras();
		
		// Decoding is skipped when no photo path was given; photoBitmap then stays null, though
		// computeHairTone needs it.
		if(imagePath.compareTo("") != 0)
		{
			photoBitmap = BitmapFactory.decodeFile(imagePath);
			
			// The scaled bitmap is the one shown and processed from here on.
			photoBitmap = BitmapScaler.scale(imagePath, photoBitmap);
			
			hairView.setImageBitmap(photoBitmap);
		}
		
		if(maskPath.compareTo("") != 0)
		{
			originalBitmap = BitmapFactory.decodeFile(maskPath);
			
			// A mutable ARGB_8888 copy. applyColor cuts the photo with it and tints from
			// originalBitmap; both are kept untouched.
			maskBitmap = originalBitmap.copy(Config.ARGB_8888, true);
		}
		
		producers = new ArrayList<ColorGroup>();
		
		// The list created above is replaced by the groups from the application, so the sorts
		// below reorder the lists getColorGroups returned, in place.
		producers = ((DM)getApplication()).getColorGroups();
		
		producerView = (ImageView)findViewById(R.id.ivProizvodjac);
		
		producerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens only when there is another producer to switch to; with one or
				// none a toast is shown instead.
				if(producers.size() > 1)
				{
					showProducerDialog();
				}
				else
				{
					Toast.makeText(FrizureBoje.this, FrizureBoje.this.getString(R.string.ne_postoje_drugi_kosa), Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		FileCache cache = new FileCache(this, "Frizure");
    	
    	imageLoader = new DiscountImageLoader(this, cache, true, R.drawable.dm_stub_prom);
    	
    	if(producers.size() > 0)
    	{
    		// Shows the first producer's image, addressed by the catalog base address plus its
    		// description field.
    		imageLoader.displayImage("http://www.catalog.example/" + producers.get(0).description, producerView);
    		
    		// Once an image finishes loading, every producer's image is prefetched through the
    		// same loader.
    		imageLoader.setListener(new ImageLoadListener() {
				
				@Override
				public void onImageLoaded(boolean status) {
	        		for(int i = 0; i < producers.size(); i++)
	        		{		        			
	        			imageLoader.prefetch("http://www.catalog.example/" + producers.get(i).description);
	        		}
				}
			});
    		
    	}    	
    	
		galleryScroll = (CenterLockHorizontalScrollview)findViewById(R.id.scrollViewFriz);
		
		finishButton = (Button)findViewById(R.id.btnZavrsi);
		
		finishButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.welrilia.dm.FRIZ_KRAJ");
				intent.putExtra("Putanja", imagePath);
				// The value saveToCache returns for the preview is sent under "PutanjaMaska".
				intent.putExtra("PutanjaMaska", ImageStorage.saveToCache(FrizureBoje.this, resultBitmap, "Kamera", "final_image", true));
				intent.putExtra("ProizvodjId", producerIndex);
				intent.putExtra("Boja", colorId);
				intent.putExtra("NazivBoje", colorName);
				startActivity(intent);
				// This screen ends after starting the next one, which leads to onDestroy recycling
				// the bitmaps.
				FrizureBoje.this.finish();
			}
		});
		
		blondeButton = (Button)findViewById(R.id.btnPlave);
		
		redButton = (Button)findViewById(R.id.btnCrvene);
		
		brownButton = (Button)findViewById(R.id.btnSmedje);
		
		blackButton = (Button)findViewById(R.id.btnCrne);
		
		recommendedButton = (Button)findViewById(R.id.btnPreporucene);
		
		// Must run after maskBitmap and photoBitmap exist and before the sort.
		toneCategory = computeHairTone();
		
		// Sorting reads toneCategory, which was set just above.
		sortAllColorGroups();
		
		// initColor 1 makes the first task skip the cut-out step and colour the grey cut-out
		// computeHairTone left in resultBitmap.
		showColorGallery(1, toneCategory);	
		
		((Button)findViewById(R.id.help)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
		
		((TextView)findViewById(R.id.tvTitle)).setTypeface(FontLoader.getFont(1));
		
		blondeButton.setTypeface(FontLoader.getFont(0));
		redButton.setTypeface(FontLoader.getFont(0));
		brownButton.setTypeface(FontLoader.getFont(0));
		blackButton.setTypeface(FontLoader.getFont(0));
		recommendedButton.setTypeface(FontLoader.getFont(0));
		finishButton.setTypeface(FontLoader.getFont(0));
	}
	
	/**
	 * The early return after a successful cancel keeps the running applyColor from reading bitmaps
	 * recycled under it. When the task has already finished, cancel(false) returns false and the
	 * bitmaps below are recycled.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// A colour task that is still at work keeps its bitmaps (the garbage collector takes
		// them); its dialog goes with the screen.
		if(colorTask != null)
		{
			// Dismissed right away because onCancelled only runs after the background work
			// returns.
			colorTask.progressDialog.dismiss();
			if(colorTask.cancel(false))
			{
				return;
			}
		}
		
		if(originalBitmap != null)
    	{
    		originalBitmap.recycle();
    		
    		originalBitmap = null;
    	}
    	
    	if(maskBitmap != null)
    	{
    		maskBitmap.recycle();
    		
    		maskBitmap = null;
    	}
    	
    	if(resultBitmap != null)
    	{
    		resultBitmap.recycle();
    		
    		resultBitmap = null;
    	}
    	
    	if(photoBitmap != null)
    	{
    		photoBitmap.recycle();
    		
    		photoBitmap = null;
    	}
    	
    	// Only a hint to the collector after the large bitmaps are released.
    	System.gc();
	}

	@Override
	public void onPause()
	{
	    super.onPause();  
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * For each producer, sorts every non-empty group by brightness and then by tone.
	 * Collections.sort is stable, so the second pass moves colours of toneCategory to the front
	 * while each part stays lightest first. referencedColors is not sorted here.
	 */
	private void sortAllColorGroups()
	{
		for(int i=0; i < producers.size(); i++){
	        
	        if(producers.get(i).blondeColors.size() > 0){
	            sortByBrightness(producers.get(i).blondeColors);
	            sortByCurrentTone(producers.get(i).blondeColors);
	        }
	        
	        if(producers.get(i).blackColors.size() > 0){
	            sortByBrightness(producers.get(i).blackColors);
	            sortByCurrentTone(producers.get(i).blackColors);
	        }
	        
	        if(producers.get(i).redColors.size() > 0){
	            sortByBrightness(producers.get(i).redColors);
	            sortByCurrentTone(producers.get(i).redColors);
	        }
	        
	        if(producers.get(i).brownColors.size() > 0){
	            sortByBrightness(producers.get(i).brownColors);
	            sortByCurrentTone(producers.get(i).brownColors);
	        }        
	    }
	}
	
	/**
	 * Sorts in place, lightest first; entries of equal brightness keep their existing order. The
	 * raw Comparator forwards to the typed overload.
	 */
	private void sortByBrightness(ArrayList<ImageEntry> group)
	{
		Collections.sort(group, new Comparator(){
		    public int compare(final Object o1, final Object o2) {
		        return compare((ImageEntry)o1, (ImageEntry)o2);
		        }
		    int compare( final ImageEntry p1, final ImageEntry p2 ) {

		        if( brightnessOf( p1.color ) > brightnessOf( p2.color ) )
		            return -1;
		        else if( brightnessOf( p1.color )  < brightnessOf( p2.color ) )
		            return 1;
		        else
		            return 0;
		        }
		});
	}
	
	/**
	 * Only separates matching tones from non-matching ones and returns 0 otherwise, so it relies
	 * on the stable sort to keep any earlier order within each part. Each entry's tone must be
	 * non-null.
	 */
	private void sortByCurrentTone(ArrayList<ImageEntry> group)
	{
		Collections.sort(group, new Comparator(){
		    public int compare(final Object o1, final Object o2) {
		        return compare((ImageEntry)o1, (ImageEntry)o2);
		        }
		    int compare( final ImageEntry p1, final ImageEntry p2 )
		    {
		        if( p1.tone.compareTo(toneCategory) == 0 && p2.tone.compareTo(toneCategory) != 0){
		            return -1;
		        }
		        else if( p1.tone.compareTo(toneCategory) != 0 && p2.tone.compareTo(toneCategory) == 0){
		            return 1;
		        }
		        else {
		        	return 0;
		        }
		     }
		});
	}
	
	/**
	 * Maps hairLightness to a band and rebuilds recommendedColors from the current producer's
	 * referencedColors with that exact tone string. The bands are: below 60 is "1", 60 to 120 is
	 * "2", 121 to 179 is "3", and 180 and up is "4"; for example, 150 gives "3". The band is
	 * returned, but toneCategory is not changed here; only onCreate stores it, through
	 * computeHairTone.
	 */
	private String filterByTone()
	{
		//tego momenta kada se dodje do ovog dela funkcije result bitmap mora da bude filtriran, tj., zadrzan samo hairColor
		String hairTone = "1";


		if(hairLightness < (60))
		{
		        hairTone = "1";
		}
		else if(hairLightness >= 60 && hairLightness <= 120)
		{
		        hairTone = "2";
		}
		else if(hairLightness > 120 && hairLightness < 180)
		{
		        hairTone = "3";
		}
		else if(hairLightness >= 180)
		{
		        hairTone = "4";
		}
		else{
		    hairTone = "1";
		}

		//filter out all colors that do not match user tone

		recommendedColors.clear();

		// With no producers, recommendedColors stays empty.
		if(producers.size() > 0){
		    for(int i = 0; i < producers.get(producerIndex).referencedColors.size(); i++)
		    {
		        if(producers.get(producerIndex).referencedColors.get(i).tone.compareTo(hairTone) == 0)
		        {
		            recommendedColors.add(producers.get(producerIndex).referencedColors.get(i));
		        }
		    }
		}

		// sort recommended colors from lightest to darkest
		if(recommendedColors.size() > 0){
		    sortByBrightness(recommendedColors);
		}

		return hairTone;
	}

	/**
	 * When extras exist, both keys are read and the paths take whatever getString returns; only a
	 * missing extras bundle gives the empty-string defaults.
	 */
	private void readIntentExtras()
	{
		Intent callingIntent = getIntent();
	    
	    Bundle args = callingIntent.getExtras(); 
	    
	    if(args != null)
	    {
		    imagePath = args.getString("Putanja");
		    
		    maskPath = args.getString("PutanjaMaska");
	    }
	    else
	    {
	    	imagePath = "";
	    	
	    	maskPath = "";
	    }
	}
	
	/**
	 * @return hair tone
	 */
	private String computeHairTone()
	{
		// Builds the same grey hair cut-out as applyColor's first step and leaves it in
		// resultBitmap, then measures it.
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(1f, 1f, 1f, 2f);
		
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		
		Bitmap transparentMask = filterBitmap(maskBitmap, filter);

		resultBitmap = maskBitmapWith(photoBitmap, transparentMask);
		
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0f);
		
		resultBitmap = filterBitmap(resultBitmap, new ColorMatrixColorFilter(colorMatrix));
				
		// Example: a mean brightness of 150 over the visible pixels gives band "3".
		hairLightness = averageLuminance(resultBitmap);
		
		return filterByTone();
	}
	
	/**
	 * Lists all producers in a grid. Tapping one switches producerIndex, loads its image, rebuilds
	 * recommendedColors for it and reloads the gallery with initColor 0, so the preview is rebuilt
	 * from the photo. The close button only dismisses the dialog.
	 */
	private void showProducerDialog()
	{
		final Dialog dialog = new Dialog(FrizureBoje.this, R.style.FullHeightDialog);

    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_grid_boje);
        
        dialog.setCancelable(true);
        
        ManufacturerAdapter manufacturerAdapter = new ManufacturerAdapter(FrizureBoje.this, producers, "Frizure");

        GridView gridView = (GridView) dialog.findViewById(R.id.gridview);
        
        gridView.setAdapter(manufacturerAdapter);

        gridView.setOnItemClickListener(new OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) 
            {
            	producerIndex = position;
            	
        		imageLoader.displayImage("http://www.catalog.example/" + producers.get(producerIndex).description, producerView);
        		
        		// Its returned band is ignored; the gallery keeps the toneCategory computed in
        		// onCreate.
        		filterByTone();
        		
        		showColorGallery(0, toneCategory);
            	
    			dialog.dismiss();
    		}
        });
        
        Button dialogButton = (Button) dialog.findViewById(R.id.bmessageDialogClose);
        
        dialogButton.setOnClickListener(new OnClickListener() 
        {        	
            @Override
            public void onClick(View v) 
            {	
      			dialog.dismiss();      			
            }
        });
        
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvProizvodjac); 
        
        tvTitle.setTypeface(FontLoader.getFont(1));
		
		dialog.show();
	}
	
	/**
	 * Full-screen help overlay with a transparent background and a custom window animation; it
	 * only sets fonts on its texts, and Back closes it because it is cancelable.
	 */
	private void showHelpDialog() 
	{
		final Dialog dialog = new Dialog(FrizureBoje.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;

	    dialog.setContentView(R.layout.help_layout_three);

	    dialog.setCancelable(true);
	    
	    dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	    
	    TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
	    
	    TextView korak_one = (TextView)dialog.findViewById(R.id.tvKorak);
	    
	    final TextView korak_one_description = (TextView)dialog.findViewById(R.id.tvOpis);
	    
	    TextView dissmiss_dialog = (TextView)dialog.findViewById(R.id.tvZavrsi);
	    
	    title.setTypeface(FontLoader.getFont(1));
	    korak_one.setTypeface(FontLoader.getFont(1));
	    korak_one_description.setTypeface(FontLoader.getFont(0));
	    dissmiss_dialog.setTypeface(FontLoader.getFont(0));
	    
	    dialog.show();    		    	    		  
	}
	
	/**
	 * Draws overlay on top of base with normal source-over blending into a new ARGB_8888 bitmap
	 * the size of base; overlay is placed at the origin, and any part beyond base is cut off.
	 */
	public Bitmap overlayBitmap(Bitmap base, Bitmap overlay)
	{
		Bitmap output = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);

		canvas.drawBitmap(base, 0, 0, null);
		
		canvas.drawBitmap(overlay, 0.0f, 0.0f, null);

		return output;
	}
	
	/**
	 * Returns a new bitmap with the same size and config as source, drawn through the given colour
	 * filter; source itself is not drawn into.
	 */
	public Bitmap filterBitmap(Bitmap source, ColorFilter filter)
	{
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setAntiAlias(true);
		
		paint.setDither(true);

		paint.setColorFilter(filter);

		Canvas canvas = new Canvas(output);

		canvas.drawBitmap(source, 0, 0, paint);

		return output;
	}
	
	/**
	 * Draws first, then draws second with DST_IN, which keeps first's pixels only where second has
	 * alpha and scales them by that alpha: a mask pixel with alpha 128 leaves the photo pixel half
	 * transparent. The output has first's size, and second is aligned at the origin.
	 */
	public Bitmap maskBitmapWith(Bitmap first, Bitmap second)
	{
		Bitmap output = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		paint.setAntiAlias(true);
		
		paint.setDither(true);
		
		paint.setAlpha(255);

		canvas.drawBitmap(first, 0.0f, 0.0f, null);
		
		canvas.drawBitmap(second, 0.0f, 0.0f, paint);
		

		return output;
	}
}

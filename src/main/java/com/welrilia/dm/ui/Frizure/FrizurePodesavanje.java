/*
 * Lets the user paint or erase a hair mask over a photo. onCreate reads the photo and mask paths
 * from the intent and decodes both. It hands the mask and a brush, scaled by the seek bar, to
 * SampleView, and the radio group switches SampleView between adding and erasing. Save writes the
 * current mask and photo into the .MojeFotke cache as a matching pair, and is disabled when the
 * photo is a model. Next writes the mask to the Kamera cache and opens the FRIZ_BOJE screen with
 * both paths. The decoded bitmaps are kept in fields so onDestroy can recycle them.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.R;
import com.welrilia.dm.ui2.BitmapScaler;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;
import com.welrilia.gestures.SampleView;
import com.welrilia.gestures.SandboxView;

import java.util.Calendar;

/**
 * Aktivnost u kojoj se vrsi editovanje maske hairstyle-a
 */
public class FrizurePodesavanje extends Activity {
	
	/**
	 * An empty path means there is no file to load.
	 */
	private String photoPath = "";						// za fotografiju
	private String maskPath = "";						// prozirna maska 
	ImageView photoView;
	
	/**
	 * These three bitmaps are owned by this activity and recycled in onDestroy, so they must not
	 * be used after that.
	 */
	private Bitmap brushBitmap = null;
	private Bitmap photoBitmap = null;
	private Bitmap maskBitmap = null;	
	private SampleView sampleView;
		
	/**
	 * If the intent supplies these names, saving overwrites that existing template; if they are
	 * empty, new names are generated on the first save.
	 */
	private String savedName = "";						// ime snimljenog fajla
	private String savedMaskName = "";					// ime snimljene maske 
	private boolean isModel = true;						// fotografija je sablon
	
	//-----------------------------------------------------------------------------------------
	// ucitava ekstra podatke iz prethodne aktivnosti
	private void loadExtras() {
		// With extras present but no IsModel key, getBoolean yields false, so isModel is true only
		// when it is passed explicitly or when there are no extras at all.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			photoPath = extras.getString("Putanja");
			maskPath = extras.getString("PutanjaMaska");
			savedName = extras.getString("ImeSnim");
			savedMaskName = extras.getString("ImeMaskSnim");
			isModel = extras.getBoolean("IsModel");
		} else {
			photoPath = "";
			maskPath = "";
			savedName = "";
			savedMaskName = "";
			isModel = true;
		}
	}
	
	//-----------------------------------------------------------------------------------------	
	// dijalog za brisanje cele maske
	private void showClearDialog() {
    	String title= getResources().getString(R.string.maska_brisanje);
    	String desc = getResources().getString(R.string.maska_sigurni);		
    	// This confirmation dialog guards the irreversible sampleView.clear(); only the yes button
    	// clears the mask.
    	final Dialog dialog =  new Dialog(this, R.style.FullHeightDialog);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_opsti_opsti);	
		dialog.setCancelable(true);
		
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogNaslovFix);
		TextView dialogDesc = (TextView) dialog.findViewById(R.id.txtDialogPoruka);
	
		dialogTitle.setText(title);		
		dialogDesc.setText(desc);
		
		Button btnYes = (Button) dialog.findViewById(R.id.bmessageDialogRefresh);
		btnYes.setText(R.string.da);
		btnYes.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The mask is cleared before the dialog closes; the no button only dismisses it.
				sampleView.clear();
				dialog.dismiss();
			}
		});
		Button btnNo = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		btnNo.setText(R.string.ne1);
		btnNo.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		
		// setovanje fontova
		dialogTitle.setTypeface(FontLoader.getFont(1));
		dialogDesc.setTypeface(FontLoader.getFont(0));
		btnYes.setTypeface(FontLoader.getFont(1));
		btnNo.setTypeface(FontLoader.getFont(1));
		
		dialog.show();
    }
	
    //-----------------------------------------------------------------------------------------
    private void showHelpDialog() {		
    	// This has the same fullscreen transparent setup as the other help dialogs, using the
    	// layout for this editing step.
    	final Dialog dialog =  new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.setContentView(R.layout.help_layout_two);	
		dialog.setCancelable(true);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				
			}		
		});
		
		// cuvamo reference za tekstove...
		TextView txtTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView txtKorak = (TextView) dialog.findViewById(R.id.tvKorak);
		TextView txtOpisFirst = (TextView) dialog.findViewById(R.id.tvOpisFirst);
		TextView txtOpisSec = (TextView) dialog.findViewById(R.id.tvOpisSec);
		TextView txtDopuni = (TextView) dialog.findViewById(R.id.tvDopuni);
		TextView txtOduzmi = (TextView) dialog.findViewById(R.id.tvOduzmi);
		TextView txtObrisi = (TextView) dialog.findViewById(R.id.tvObrisi);
		TextView txtSnimi = (TextView) dialog.findViewById(R.id.tvSnimi);
		TextView txtDalje = (TextView) dialog.findViewById(R.id.tvDalje);
		
		// setujemo fontove
		txtTitle.setTypeface(FontLoader.getFont(1));
		txtKorak.setTypeface(FontLoader.getFont(1));
		txtOpisFirst.setTypeface(FontLoader.getFont(0));
		txtOpisSec.setTypeface(FontLoader.getFont(0));
		txtDopuni.setTypeface(FontLoader.getFont(0));
		txtOduzmi.setTypeface(FontLoader.getFont(0));
		txtDalje.setTypeface(FontLoader.getFont(0));
		txtObrisi.setTypeface(FontLoader.getFont(0));
		txtSnimi.setTypeface(FontLoader.getFont(0));
		
				
		dialog.show();	
    }
	
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_friz_pod);
		
		photoView = (ImageView) findViewById(R.id.frizureSlika);
		loadExtras();

		// The brush bitmap is decoded once and kept in a field so it can be recycled in onDestroy;
		// SandboxView derives the scaled brush from it.
		SandboxView brush = (SandboxView) findViewById(R.id.viewBrush);
		brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brush);
		brush.setBrushBitmap(brushBitmap);	// postavljamo bitmapu cetkice

		sampleView = (SampleView) findViewById(R.id.sample);

		if (photoPath.compareTo("") != 0) {
			// The decoded bitmap is immediately replaced by the result of BitmapScaler.scale, and
			// only that result is shown, saved and recycled.
			photoBitmap = BitmapFactory.decodeFile(photoPath);
			photoBitmap = BitmapScaler.scale(photoPath, photoBitmap);
			photoView.setImageBitmap(photoBitmap);
			
			Log.d("FrizurePodesavanje", "VELICINA SLIKE: " + 
				Integer.toString(photoBitmap.getWidth()) + " X " + Integer.toString(photoBitmap.getHeight()) + " px");
		}
		if (maskPath.compareTo("") != 0) {
			// The decoded mask is handed to SampleView as the starting drawing; with no mask path,
			// SampleView keeps its own initial state.
			maskBitmap = BitmapFactory.decodeFile(maskPath);
			sampleView.setMask(maskBitmap);
			
			Log.d("FrizurePodesavanje", "VELICINA MASKE: " + 
					Integer.toString(maskBitmap.getWidth()) + " X " + Integer.toString(maskBitmap.getHeight()) + " px");
		}	
		
		// podesavanje cetkice
		SeekBar seekBrush = (SeekBar) findViewById(R.id.seekBrush);
		// The scale is (5·progress + 10)/100. For example, progress 0 gives 0.1 and progress 18
		// gives 1.0. It is applied before setBrush so SampleView starts with a brush matching the
		// seek bar's initial position.
		float ratio  = (float)(5 * seekBrush.getProgress() + 10) / (float)(100);		
		brush.setBrushScale(ratio);
		sampleView.setBrush(brush.getBrush());		// postavljamo cetkicu
		
		seekBrush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The scale is recomputed with the same formula on every change, and the newly
				// scaled brush is passed to SampleView again, because the brush is not shared by
				// reference.
				float brushRatio  = (float)(5 * progress + 10) / (float)(100);
				brush.setBrushScale(brushRatio);
				sampleView.setBrush(brush.getBrush());		// postavljamo cetkicu
			}
		});
		
		// dopuni, oduzmi
		RadioGroup rg = (RadioGroup) findViewById(R.id.rgPisiBrisi);
		RadioButton rbDopuni = (RadioButton) findViewById(R.id.rbDopuni);
		RadioButton rbOduzmi = (RadioButton) findViewById(R.id.rbOduzmi);
		
		// Dopuni turns erase mode off so strokes add to the mask, and Oduzmi turns it on so
		// strokes remove from it. Any other id leaves the mode unchanged.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// hocemo da pisemo preko maske
				if(checkedId == R.id.rbDopuni) {
					sampleView.setEraseMode(false);
				} else if (checkedId == R.id.rbOduzmi) {
					sampleView.setEraseMode(true);
				}
			}			
		});
		
		Button btnObrisi = (Button) findViewById(R.id.btnObrisiSve);
		Button btnDalje = (Button) findViewById(R.id.btnDalje);
		Button btnSnimi = (Button) findViewById(R.id.btnSnimi);
	
		btnObrisi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		
		btnSnimi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both names share one millisecond timestamp, for example salon_1700.jpg and
				// salon_1700_mask.png. MojeFotke relies on this pairing when it rebuilds the mask
				// path from the photo path. New names are made only when savedName is empty, so
				// repeated saves overwrite the same pair.
				String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis());
				if (savedName.compareTo("") == 0) {		// obican scenario
					savedName = "salon_" + timestamp + ".jpg";
					savedMaskName = "salon_" + timestamp + "_mask.png";
				}
				Bitmap b = sampleView.getMask();				// sacuvajmo sablon
				// The mask is written even when photoBitmap is null, but the confirmation toast
				// appears only after the photo is also written.
				ImageStorage.saveToCache(FrizurePodesavanje.this, b, ".MojeFotke", savedMaskName, true);
				
				if (photoBitmap != null) {
					ImageStorage.saveToCache(FrizurePodesavanje.this, photoBitmap, ".MojeFotke", savedName, false);
					Toast.makeText(FrizurePodesavanje.this, 
							FrizurePodesavanje.this.getResources().getString(R.string.sablon_je_kreiran), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// za model se sablon ne snima
		if (isModel) {
			btnSnimi.setEnabled(false);
		} else {
			btnSnimi.setEnabled(true);
		}
		
		btnDalje.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mask goes to the Kamera cache under the fixed name "mask", so each Next
				// replaces the previous one. The returned path, held in a local that hides the
				// field of the same name, is what the next screen receives.
				Bitmap b = sampleView.getMask();
				String savedMaskName = ImageStorage.saveToCache(FrizurePodesavanje.this, b, 
						"Kamera", "mask", true);
				
				Intent i = new Intent("com.welrilia.dm.FRIZ_BOJE");
				i.putExtra("Putanja", photoPath);					// putanja od fotografije	
				i.putExtra("PutanjaMaska", savedMaskName);			// putanja od maske
				startActivity(i);
				// Finishing removes this editor from the back stack, so going back from the color
				// screen skips it.
				FrizurePodesavanje.this.finish();
			}
		});
		
		Button help = (Button) findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		tvTitle.setTypeface(FontLoader.getFont(1));
		rbDopuni.setTypeface(FontLoader.getFont(0));
		rbOduzmi.setTypeface(FontLoader.getFont(0));
		btnObrisi.setTypeface(FontLoader.getFont(0));
		btnSnimi.setTypeface(FontLoader.getFont(0));
		btnDalje.setTypeface(FontLoader.getFont(0));
	}

	//-----------------------------------------------------------------------------------------	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled and its field nulled. SampleView releases its own resources, and
		// System.gc only requests a collection.
		if (brushBitmap != null) {
			brushBitmap.recycle();
			brushBitmap = null;
		}
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		sampleView.release();
		
		System.gc();
	}
	
	//-----------------------------------------------------------------------------------------	
	@Override
	protected void onStart() {
		// These overrides only call through to the superclass.
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

}

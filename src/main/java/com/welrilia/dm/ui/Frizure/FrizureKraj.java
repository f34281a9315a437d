/*
 * Shows the finished hairstyle: the photo from the launching intent with a MaskView overlay
 * decoded from the mask path. onCreate reads the photo path, mask path, producer index, color id
 * and color name once through loadExtras and keeps them in fields. The save and share buttons both
 * start the com.welrilia.dm.FRIZ_SNIM activity with those values unchanged and differ only in the
 * isSnimi flag. The back button finishes this screen, and the help button opens a fullscreen
 * instruction dialog.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.Views.MaskView;
import com.welrilia.dm.ui2.FontLoader;

/**
 * Aktivnost u kojoj se smesta poslednji fragment hairstyle-a
 */
public class FrizureKraj extends Activity {
	
    /**
     * These fields are filled by loadExtras and only read afterwards, when they are forwarded to
     * the save/share screen.
     */
    private String photoPath = "";
    private String maskPath = "";
    private int producerIndex = -1;
    private int colorId = -1;
    private String colorName = "";
    
    //-----------------------------------------------------------------------------------------
    private void loadExtras() {
		// When a Bundle exists but a key is missing, getInt returns 0 rather than -1, so the -1
		// defaults apply only when the intent carries no extras at all.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			photoPath = extras.getString("Putanja");
			maskPath = extras.getString("PutanjaMaska");
			producerIndex = extras.getInt("ProizvodjId");
			colorName = extras.getString("NazivBoje");
			colorId = extras.getInt("Boja");
		} else {
			photoPath = "";
			maskPath = "";
			producerIndex = -1;
			colorId = -1;
			colorName = "";
		}
	}
	
    //-----------------------------------------------------------------------------------------
    private void showHelpDialog() {		
    	// A fullscreen theme with a transparent window background lets the help layout overlay the
    	// current screen instead of sitting in a framed dialog.
    	final Dialog dialog =  new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.setContentView(R.layout.help_layout_four);	
		dialog.setCancelable(true);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				
			}		
		});
		
		// cuvamo reference za instrukcije
		TextView txtTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView txtKorak = (TextView) dialog.findViewById(R.id.tvKorak);
		TextView txtOpis = (TextView) dialog.findViewById(R.id.tvOpis);
		TextView txtSnimi = (TextView) dialog.findViewById(R.id.tvSnimi);
		TextView txtPodeli = (TextView) dialog.findViewById(R.id.tvPodeli);
		TextView txtZavrsi = (TextView) dialog.findViewById(R.id.tvZavrsi);
		
		// Index 1 is used for the title and step label, and index 0 for the descriptive texts,
		// matching the fonts used on the main screen.
		txtTitle.setTypeface(FontLoader.getFont(1));
		txtKorak.setTypeface(FontLoader.getFont(1));
		txtOpis.setTypeface(FontLoader.getFont(0));
		txtSnimi.setTypeface(FontLoader.getFont(0));
		txtPodeli.setTypeface(FontLoader.getFont(0));
		txtZavrsi.setTypeface(FontLoader.getFont(0));
		
		dialog.show();	
    }
	
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frizure_kraj);
		
		// This must run before the path checks below, because they read the fields it fills.
		loadExtras();
		
		ImageView photo = (ImageView) findViewById(R.id.frizureSlika);
		MaskView mask = (MaskView) findViewById(R.id.frizureMaska);
		
		// An empty path means there is nothing to decode, so the view keeps whatever the layout
		// gives it.
		if (photoPath.compareTo("") != 0) {
			photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		}
		if (maskPath.compareTo("") != 0) {
			mask.setMask(BitmapFactory.decodeFile(maskPath));
		}
		
		Button btnNazad = (Button) findViewById(R.id.btnNazad);
		Button btnSnimi = (Button) findViewById(R.id.btnSnimi);
		Button btnPodeli = (Button) findViewById(R.id.btnPodeli);
		
		btnNazad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the previous activity on the back stack without passing
				// anything back.
				FrizureKraj.this.finish();
			}
		});
		btnSnimi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// isSnimi true tells the next screen to save the composed picture rather than
				// share it; every other extra is passed through as received.
				Intent i = new Intent("com.welrilia.dm.FRIZ_SNIM");
				i.putExtra("Putanja", photoPath);
				i.putExtra("PutanjaMaska", maskPath);
				i.putExtra("ProizvodjId", producerIndex);
				i.putExtra("Boja", colorId);
				i.putExtra("NazivBoje", colorName);
				i.putExtra("isSnimi", true);
				
				startActivity(i);
			}
		});
		btnPodeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same launch as the save button, but with isSnimi false, so the next
				// screen shares the picture instead of saving it.
				Intent i = new Intent("com.welrilia.dm.FRIZ_SNIM");
				i.putExtra("Putanja", photoPath);
				i.putExtra("PutanjaMaska", maskPath);
				i.putExtra("ProizvodjId", producerIndex);
				i.putExtra("Boja", colorId);
				i.putExtra("NazivBoje", colorName);
				i.putExtra("isSnimi", false);
				
				startActivity(i);
			}
		});
		Button help = (Button) findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});	
		
		// Index 1 is applied to the headings and index 0 to the button labels.
		TextView tvPre = (TextView) findViewById(R.id.tvPre);
		TextView tvPosle = (TextView) findViewById(R.id.tvPosle);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		tvTitle.setTypeface(FontLoader.getFont(1));
		tvPre.setTypeface(FontLoader.getFont(1));
		tvPosle.setTypeface(FontLoader.getFont(1));
		btnNazad.setTypeface(FontLoader.getFont(0));
		btnSnimi.setTypeface(FontLoader.getFont(0));
		btnPodeli.setTypeface(FontLoader.getFont(0));
	}

}

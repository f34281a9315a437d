/*
 * Shows one location's details taken from the launching intent's extras, records a detail view, a
 * call or a map view through ShopDataSource with the tag "LOK", and starts a phone call or a map
 * screen from two buttons. onCreate copies the extras into fields via loadExtras, opens the data
 * source, then fills the views. The click listeners later read the same fields and call the same
 * data source. The data source is closed in onPause and opened again in onResume.
 */
package com.welrilia.dm.ui.Lokacije;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.ui2.FontLoader;

public class LokacijeDetaljno extends Activity{
	
	private ShopDataSource dataStore = null;
	
	/**
	 * Passed to every ShopDataSource record call; it is 0 when the intent has no extras.
	 */
	private long   locationId = 0;
	
	/**
	 * Text copied from the extras; onCreate treats an empty string in any of these as a missing
	 * value.
	 */
	private String   ulica       = "";
	private String   grad        = "";
	private String   phoneNumber = "";
	private String   radVreme    = "";
	private String   radSub      = "";
	private String   radNed      = "";
	private String   brProd      = "";
	private String   latituda    = "";
	private String   longituda   = "";
	private String   neRadi      = "";
	
	/**
	 * Copies each extra by key, and Bundle.getString returns null for an absent key. Without any
	 * extras every field is reset to "", and the coordinates are set to "0.0" so the map screen
	 * still gets strings that parse as numbers.
	 */
	private void loadExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras!= null) {
			locationId  = extras.getLong  ("idLok");
			ulica       = extras.getString("ulica");
			grad        = extras.getString("grad");
			phoneNumber = extras.getString("brTel");
			radVreme    = extras.getString("radVreme");
			latituda    = extras.getString("latituda");
			longituda   = extras.getString("longituda");
			radSub      = extras.getString("radSub");
			radNed      = extras.getString("radNed"); 
			brProd      = extras.getString("brProd");
			neRadi      = extras.getString("neRadi");
		} else {
			locationId  = 0;
			ulica       = "";
			grad        = "";
			phoneNumber = "";
			radVreme    = "";
			latituda    = "0.0";
			longituda   = "0.0";
			radSub      = "";
			radNed      = "";
			brProd      = "";
			neRadi      = "";
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lokacije_detaljno);
		// Must run before recordDetailView, which needs locationId, and before the views are
		// filled from the fields.
		loadExtras();
		
		dataStore = new ShopDataSource(this);
		dataStore.open();
		dataStore.recordDetailView(locationId,"LOK");
		
		//===========================================================================
		// Read the visual elements for later manipulation
		//===========================================================================
		

	     TextView txtUlica      = (TextView) findViewById(R.id.ulicaIBroj);
	     TextView txtGrad       = (TextView) findViewById(R.id.grad);
	     TextView txtPoslovodja = (TextView) findViewById(R.id.poslovodja);
	     TextView txtFixPoslov  = (TextView) findViewById(R.id.poslovodjaFix);
	     TextView txtProdavnice = (TextView) findViewById(R.id.brProdavnice);
	     TextView txtPon        = (TextView) findViewById(R.id.txtLokDetPon);
	     TextView txtSub        = (TextView) findViewById(R.id.txtLokDetSub);
	     TextView txtNed        = (TextView) findViewById(R.id.txtLokDetNed);
	     TextView txtNeRadi     = (TextView) findViewById(R.id.txtNeRadi);
	     Button   btnMapa       = (Button)   findViewById(R.id.btnLokMapa);
	     Button   btnTel        = (Button)   findViewById(R.id.btnLokTel);
	     TextView txtTitle      = (TextView) findViewById(R.id.tvTitle);
	     TextView txtRadVrFix   = (TextView) findViewById(R.id.tvRadVrFix);
	     TextView txtPonFix     = (TextView) findViewById(R.id.tvPonFix);
	     TextView txtSubFix     = (TextView) findViewById(R.id.tvSubFix);
	     TextView txtNedFix     = (TextView) findViewById(R.id.tvNedFix);
		
	     //===========================================================================
		 // Set fonts
		 //===========================================================================
	     
	     
		 txtTitle.setTypeface(FontLoader.getFont(1));
		 txtRadVrFix.setTypeface(FontLoader.getFont(1));
		 txtUlica.setTypeface(FontLoader.getFont(1));
	     txtPoslovodja.setTypeface(FontLoader.getFont(1));
		 btnMapa.setTypeface(FontLoader.getFont(1));
		 btnTel.setTypeface(FontLoader.getFont(1));
		 
		 // Font index 1 goes to the title, heading, address and both buttons, and index 0 goes to
		 // the rest.
		 txtGrad.setTypeface(FontLoader.getFont(0));
		 txtFixPoslov.setTypeface(FontLoader.getFont(0));
		 txtProdavnice.setTypeface(FontLoader.getFont(0));

		 txtPonFix.setTypeface(FontLoader.getFont(0));
		 txtSubFix.setTypeface(FontLoader.getFont(0));
		 txtNedFix.setTypeface(FontLoader.getFont(0));

		 // Time for the radVreme, radSub, radNed boxes
		 txtPon.setTypeface(FontLoader.getFont(0));
		 txtSub.setTypeface(FontLoader.getFont(0));
		 txtNed.setTypeface(FontLoader.getFont(0));
	     
		txtNeRadi.setTypeface(FontLoader.getFont(0));
		 
		 //===========================================================================
		 // Handle the phone and map buttons
		 //===========================================================================

		 btnTel.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Recorded before the intent is started, so the call is counted even
							// if starting it fails.
							dataStore.recordCall(locationId,"LOK");
							// Create the intent for starting the telephone call
							Intent call = new Intent(Intent.ACTION_CALL);
							// ACTION_CALL dials at once without a confirmation screen, and Android
							// requires the CALL_PHONE permission for it.
							call.setData (Uri.parse("tel:"+phoneNumber));
							LokacijeDetaljno.this.startActivity (call);
						}
					}
				) ;

			btnMapa.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dataStore.recordMapView(locationId,"LOK");
							//===========================================================================
							// Show the current and the destination location in the google's map
							//===========================================================================
							
							// Read the designated service's address and put it in the intent's parameters
							Intent map = new Intent("com.welrilia.dm.MARKER");
							// These keys are the ones Mapa.readIntentExtras reads: ulica becomes
							// the marker title and grad its snippet.
							map.putExtra("latituda", latituda);
							map.putExtra("longituda",longituda);
							map.putExtra("grad",     grad);
							map.putExtra("ulica",    ulica);
							LokacijeDetaljno.this.startActivity (map);
						}
					}
				);
			
		 
		     txtUlica.setText(ulica);
	         txtGrad.setText(grad);
	         txtProdavnice.setText(getString(R.string.broj_prodavnice)+brProd);

	         // ves first holds the text shown for an empty day, then it is reused for the phone
	         // label and the neRadi text.
	         String ves = getResources().getString(R.string.ne_radi);

	         // All three day strings are formatted the same way. For example, "08:00-20:00h" takes
	         // "08:00" from 0..5, skips index 5, then takes "20:00" from 6..11 and "h" from
	         // 11..12, and shows "08:00 - 20:00 h". A string shorter than 12 characters throws
	         // StringIndexOutOfBoundsException, which is caught, and the string is shown
	         // unchanged.
	         if (radVreme.compareTo("") == 0){
	        	 txtPon.setText(ves);
	         }else{
	        	 try{
	        		 txtPon.setText(this.radVreme.substring(0,5)+" - "+this.radVreme.substring(6,11)+" "+this.radVreme.substring(11, 12));
	             }catch ( Exception e  )  {
	            	 e.printStackTrace();	          
	            	 txtPon.setText(this.radVreme);
	              }
	         } 
	         
	         if (radSub.compareTo("") == 0){
	        	 txtSub.setText(ves);
	         }else{
	          	 try{
	          		txtSub.setText(this.radSub.substring(0,5)+" - "+this.radSub.substring(6,11)+" "+this.radSub.substring(11, 12));
	          	 }catch ( Exception e  )  {
	          		e.printStackTrace();
	          		txtSub.setText(this.radSub);
	          	 }
	         }
	    
	         if (radNed.compareTo("") == 0){
	        	 txtNed.setText(ves);
	         }else{
	         	 try{
	        		 txtNed.setText(this.radNed.substring(0,5)+" - "+this.radNed.substring(6,11)+" "+this.radNed.substring(11, 12));
	         	 }catch ( Exception e  )  {
	         		 e.printStackTrace();
	         		 txtNed.setText(this.radNed);
	         	 }
	         }
	         
	         // With no number the button is removed with GONE, so its listener cannot dial an
	         // empty tel: URI.
	         if (phoneNumber.compareTo("") == 0){
	        	 btnTel.setVisibility(Button.GONE);

	         }else{
	        	 ves = getString(R.string.telefon) + phoneNumber;
	        	 btnTel.setVisibility(Button.VISIBLE);   
	        	 btnTel.setText(ves);
	         }
	    
	         // The neRadi view is shown only when the text is non-empty; otherwise GONE removes it
	         // from the layout.
	         if (neRadi.compareTo("") == 0){
	        	 txtNeRadi.setText("");
	        	 txtNeRadi.setVisibility(View.GONE);
	         }else{
	        	 ves = neRadi;
	        	 txtNeRadi.setText(ves);
	        	 txtNeRadi.setVisibility(View.VISIBLE);
	         }
		 
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the data source is closed each time the activity leaves the
		// foreground.
		dataStore.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataStore.open();
	}
	
}

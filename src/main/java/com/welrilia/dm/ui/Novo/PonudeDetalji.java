/*
 * Shows one offer from the extras put by PonudaListFragment, records the view in the shop
 * database, and lets the user add the offer to the shopping list or share its link. onCreate reads
 * the extras first, because the database record, the image URL, the texts and the share button all
 * depend on them. The database is opened in onCreate, closed in onPause and opened again in
 * onResume, so the add button's handler runs while it is open. The offer image comes from baseUrl
 * plus the image path, through a file cache named "PonudaD".
 */
package com.welrilia.dm.ui.Novo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.R;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.TextViewHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class PonudeDetalji extends Activity{
	private TextView tvNaslovPon,tvCenaPon,tvOpisPon,tvKolicinaPon;
	private TextView tvCenaRaz,tvCenaValuta;
	private ImageView ivSlikaPonDet;
	private Button btnAddPon;
	private String offerTitle = "";
	private String offerPrice = "";
	private String offerQuantity = "";
	private String offerDescription = "";
	private String imagePath = "";
	private String offerLink = "";

	private long offerId = 0;
	private FileCache imageCache;
	public DiscountImageLoader imageLoader;

	private boolean isNew = false;
	private ShopDataSource cartDatabase = null;

	final private String baseUrl = "http://www.app-content.example/"; 


	private boolean isValidUrl(String link) {
		Boolean isValid=false;
		URL url = null;

		if(!link.contains("http://")){
			link = "http://"+link;
		}

		try {
			url = new URL(link);
		} catch (MalformedURLException e) {
			return isValid;
		}
		Log.d("PonudeDetalji", "URL: " + url.toString());
		isValid=true;
		return isValid;
	}

	/**
	 * Sends the text through the system chooser as plain text with a fixed subject.
	 * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen share screen from this task when the
	 * task is reset.
	 */
	private void shareText(String txt) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.novo_u_dm));
		intent.putExtra(Intent.EXTRA_TEXT, txt);
		startActivity(Intent.createChooser(intent,getString(R.string.podeli_preko_info)));

	}

	protected void loadExtras() {

		// When the intent has no extras, every field is reset to its empty default. A single
		// missing key yields null for the strings, 0 for the id and false for the flag.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			offerId = extras.getLong("idPon");
			offerTitle = extras.getString("naslov");
			imagePath  = extras.getString("slika");
			offerDescription = extras.getString("opis");
			offerPrice = extras.getString("cena");
			offerQuantity = extras.getString("kolicina");
			offerLink = extras.getString("link");
			isNew=extras.getBoolean("isNovo");
		} else{
			offerId = 0;
			offerTitle = "";
			offerPrice = "";
			offerQuantity = "";
			offerDescription = "";
			imagePath = "";
			offerLink="";
			isNew=false;			
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ponude_detalji);

		loadExtras();

		//baza proizvoda
		cartDatabase = new ShopDataSource(this);
		cartDatabase.open();
		// Records a detail view for this offer under type "PON", the same type the add button
		// uses.
		cartDatabase.recordDetailView(offerId, "PON");

		//Slike
		imageCache = new FileCache(getApplicationContext(), "PonudaD");
		imageLoader = new DiscountImageLoader(getApplicationContext(), imageCache, true, R.drawable.poz_prazno_popusti);

		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvNaslovPon = (TextView)findViewById(R.id.tvNaslovPon);
		tvCenaPon = (TextView)findViewById(R.id.tvCenaPon);
		tvOpisPon = (TextView)findViewById(R.id.tvOpisPon);
		tvKolicinaPon = (TextView)findViewById(R.id.tvKolicinaPon);
		tvCenaRaz = (TextView)findViewById(R.id.tvCenaRaz);
		tvCenaValuta = (TextView)findViewById(R.id.tvCenaValuta);
		ivSlikaPonDet = (ImageView)findViewById(R.id.ivSlikaPonDet);
		btnAddPon = (Button)findViewById(R.id.btnAddPon);

		imageLoader.displayImage(baseUrl + imagePath, ivSlikaPonDet);
		
		tvNaslovPon.setText(offerTitle);
		TextViewHelper.setSplitText(tvCenaPon, tvCenaRaz, tvCenaValuta, offerPrice, "RSD", true);
		// Turns literal backslash-n pairs in the description into real line breaks.
		tvOpisPon.setText(offerDescription.replace("\\n", "\n"));
		tvKolicinaPon.setText(offerQuantity);

		btnAddPon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds one unit under type "PON" and records the add. The toast then surrounds the
				// title with two string resources.
				cartDatabase.insertShopItem(offerId, "PON", offerTitle, offerPrice, 1, 0);
				cartDatabase.recordAddToList(offerId, "PON");

				Toast.makeText(PonudeDetalji.this, getString(R.string.artikal)+offerTitle+getString(R.string.dodat_u_listu), Toast.LENGTH_SHORT).show();

			}
		});

		final Button btnShare = (Button)findViewById(R.id.btnPodeli);
		// The share button is hidden when the link is null, "0" or empty. A link that fails
		// isValidUrl leaves the button visible with no click listener, so tapping it does nothing.
		if(offerLink!=null){
			if (offerLink.compareTo("0")==0 || offerLink.compareTo("")==0){
				btnShare.setVisibility(View.GONE);

			}else{
				if(isValidUrl(offerLink)) {
					btnShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("PonudeDetalji","URL is OK!!!");
							shareText(offerLink);

						}
					});
				}else{
					Log.d("PonudeDetalji","URL is incorrect !!!");
				}

			}

		}else{
			btnShare.setVisibility(View.GONE);
		}

		View viewDMNovo = findViewById(R.id.viewDmNovo);
		// INVISIBLE keeps the marker's layout space, whereas GONE would remove it.
		if (isNew){viewDMNovo.setVisibility(View.VISIBLE);}
		else{viewDMNovo.setVisibility(View.INVISIBLE);} 
		
		//stilovi i fontovi	
		tvTitle.setTypeface(FontLoader.getFont(1));
		tvNaslovPon.setTypeface(FontLoader.getFont(1));
		tvCenaPon.setTypeface(FontLoader.getFont(2));
		tvOpisPon.setTypeface(FontLoader.getFont(0));
		tvKolicinaPon.setTypeface(FontLoader.getFont(0));
		tvCenaRaz.setTypeface(FontLoader.getFont(2));
		tvCenaValuta.setTypeface(FontLoader.getFont(2));
		btnAddPon.setTypeface( FontLoader.getFont(1));
	}

	@Override
	public void onPause() {
		super.onPause();
		cartDatabase.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		cartDatabase.open();
	}


}

/*
 * Shows the detail of one item: onCreate copies the intent extras into fields, loads the large
 * image from the app server through an "AtrakcijeD" file cache and shows the title and text. It
 * also records a detail view of type "AKT" in ShopDataSource and offers a web button only when the
 * link is usable. The database opened in onCreate is closed in onDestroy.
 */
package com.welrilia.dm.ui.Vesti;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui2.FontLoader;

/**
 * Detail screen for one item, filled from the intent extras "naslov", "slika", "opsirnije", "link"
 * and "idAkt". These are the keys AktuelnoFragment puts on its "com.welrilia.dm.ATR_DET" intents.
 */
public class AtrakcijeDetaljno extends Activity {

	private String naslov = "";
    private String opsirnije = "";
    private String slika = "";
    /**
     * Like an empty string, the value "0" means there is no link and hides the web button.
     */
    private String link = "0";
    private long idAkt = 0; 

    public DiscountImageLoader imageLoader;
    private FileCache cache; 
	private ShopDataSource db = null;
    
	private TextView naslovTV, opsirnijeTV;
	private ImageView slikaIV;
	private Button webStrana;
	
	/**
	 * With no extras every field falls back to its default; with extras, a missing key makes
	 * getString give null and getLong give 0.
	 */
	private void unpackBundle() {
		Bundle bundle = this.getIntent().getExtras();

        if (bundle != null)
        {
        	naslov = bundle.getString("naslov");
        	slika = bundle.getString("slika");
        	opsirnije = bundle.getString("opsirnije");
        	link = bundle.getString("link");
        	idAkt = bundle.getLong("idAkt");  
        } else {
            naslov = "";
        	slika = "";
        	opsirnije = "";
        	link = "0";
        	idAkt = 0;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aktuelno_detalji);

		unpackBundle();
		
        cache = new FileCache(getApplicationContext(), "AtrakcijeD");
    	imageLoader = new DiscountImageLoader(getApplicationContext(), cache, true, R.drawable.dm_aktuelno_stub);
		
		TextView tV = (TextView)findViewById(R.id.tvTitle);
		naslovTV = (TextView)findViewById(R.id.txtNaslovAktDet);
		opsirnijeTV = (TextView)findViewById(R.id.txtOpsAktDet);
		slikaIV =  (ImageView)findViewById(R.id.ivSlikaAktDet);
		
		String urlSlike = "http://www.app-server.example/" + slika;
		imageLoader.displayImage(urlSlike, slikaIV);

		naslovTV.setText(naslov);
		// Stored text may hold a backslash followed by n; each such pair becomes a real line
		// break, so a\nb as stored shows on two lines.
		String txt = opsirnije.replace("\\n", "\n");
		opsirnijeTV.setText(txt);
		
		db = new ShopDataSource(this);
        db.open();
        
        // Each opening of this screen counts one view of idAkt under the "AKT" type.
        db.recordDetailView(idAkt, "AKT");
		
        webStrana = (Button)findViewById(R.id.btnAktWeb);
		// A null link hides the button just as "0" or "" does; any other text is parsed as a URI
		// for a view intent.
		if( link != null) {
			if( (link.compareTo("0") == 0) || (link.compareTo("") == 0) ) {
				webStrana.setVisibility(View.GONE);
			} else {
				webStrana.setVisibility(View.VISIBLE);
				webStrana.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					            Uri.parse(link));
						// If no app can open the URI, the tap is only logged.
						try {
							startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							Log.d("AtrakcijeDetaljno", "No app to handle Intent");
						}
					}
				});
			}
		} else {
			webStrana.setVisibility(View.GONE);
		}
		
		tV.setTypeface(FontLoader.getFont(1));
		naslovTV.setTypeface(FontLoader.getFont(1));
		// The body text uses font 0 and every other view uses font 1.
		opsirnijeTV.setTypeface(FontLoader.getFont(0));
		webStrana.setTypeface(FontLoader.getFont(1));
	}
	
	
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	db.close();
    }
}

/*
 * Shows one promotion with the stores listed for it, nearest first, and sorts the list again as
 * location fixes arrive. onCreate takes the promotion at the index passed as "idPromo" and pairs
 * each key of its params map with the matching store. It then sorts the pairs by straight-line
 * distance from the last saved coordinates. The location callback saves each fix to shared
 * preferences, sorts again, and replaces the list adapter on the UI thread while the application's
 * promo-details flag is set. onResume starts updates through checkLocationStatus, which may show a
 * dialog leading to the location settings. onDestroy clears the flag and stops updates. The scroll
 * position saved in onPause is reapplied after each refresh and on resume.
 */
package com.welrilia.dm.ui.Promocije;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.LocationProvider;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.LocationAdapter;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.LabeledItem;
import com.welrilia.dm.model.ParamRecord;
import com.welrilia.dm.model.ScoredLabel;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class PromocijeDetaljno extends Activity {

	/**
	 * Index into getParamRecords, taken from the tapped grid position.
	 */
	private int promoId = 0;
	private ArrayList<Hairstyle> stores = null;
	private FileCache imageCache;
	private DiscountImageLoader imageLoader;
	private LocationAdapter locationAdapter;
	private ListView listView;
	private ParamRecord promo = null;
	private LocationProvider locationProvider;
	/**
	 * storeEntries pairs each store with its params value. distances holds the same entries sorted
	 * by distance and is the list the adapter and click handler index.
	 */
	private ArrayList<LabeledItem> storeEntries = null;
	private ArrayList<ScoredLabel> distances = null;
	/**
	 * Fallback coordinates, used until a saved or received location replaces them. They are kept
	 * as strings because shared preferences stores them as strings.
	 */
	private String latitude  = "44.818611";
	private String longitude = "20.468056";
	//position in list    
	private int savedPosition = 0;
	private int savedOffset = 0;

	private LocationProvider.LocationCallback locationCallback;

	final private String baseUrl = "http://www.app-content.example/";

	/**
	 * Returns the first store whose numeric id equals storeId, or null when none matches. storeId
	 * must be a decimal integer, or parseInt throws NumberFormatException.
	 */
	private Hairstyle findStore(String storeId) {
		Hairstyle result = null;
		int idStore = Integer.parseInt(storeId);
		for (int i=0;i<stores.size();i++) {
			if (idStore == stores.get(i).id) {
				result = stores.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Pairs each entry with its distance in meters from the current latitude and longitude, using
	 * Location.distanceTo, and sorts ascending. For example, 1200, 350 and 800 come out as 350,
	 * 800 and 1200. Collections.sort is stable, so equal distances keep the params iteration
	 * order. Returns a new list and leaves items untouched.
	 */
	private ArrayList<ScoredLabel> sortByDistance(ArrayList<LabeledItem> items) {

		Location startPoint=new Location("");
		startPoint.setLatitude(Double.parseDouble(latitude));
		startPoint.setLongitude(Double.parseDouble(longitude));		

		ArrayList<ScoredLabel> sortedItems = new ArrayList<ScoredLabel>();
		for (int i=0;i<items.size();i++) {
			sortedItems.add(new ScoredLabel(items.get(i) ,startPoint.distanceTo(items.get(i).getItem().getLocation())));
			Log.d("PromocijeDetaljno", "Upisujem");			
		}
		// Raw Comparator: compare casts both arguments to ScoredLabel and passes them to
		// compareWeights, which orders by getWeight.
		Collections.sort(sortedItems, new Comparator() {
			public int compareWeights(ScoredLabel d1, ScoredLabel d2) {
				if (d1.getWeight()>d2.getWeight()) {
					return 1;
				} else if (d1.getWeight()<d2.getWeight()) {
					return -1;} else {
						return 0;
					}
			}
			public int compare(Object o1, Object o2) {
				return compareWeights((ScoredLabel)o1, (ScoredLabel)o2);
			}
		});
		return sortedItems;
	}

	/**
	 * runOnUiThread runs the task at once when already on the UI thread and otherwise posts it
	 * there, so the adapter swap always happens on the UI thread.
	 */
	private void refreshList() {
		runOnUiThread(refreshTask);
	}


	private Runnable refreshTask = new Runnable() {
		public void run() {  
			// A new adapter is needed because sortByDistance returns a fresh list, while the old
			// adapter still holds the previous one. Setting an adapter resets the scroll, which is
			// why the saved position is reapplied below.
			locationAdapter = new LocationAdapter(PromocijeDetaljno.this, distances);
			locationAdapter.notifyDataSetChanged();
			listView.setAdapter(locationAdapter);

			//Stavi na istu Poziciju 
			restoreScroll(savedPosition, savedOffset);	
		}
	};


	//PRIKAZI DIALOG
	private void showLocationDialog(int err) {
		// err values 1, 2 and 3 select the title and message pair. Any other value shows the
		// dialog with empty texts.
		String naslov="";
		String poruka="";
		if(err==1){
			naslov=getResources().getString(R.string.gps_wifi);
			poruka=getResources().getString(R.string.gps_wifi_por);
		}else  if(err==2){
			naslov=getResources().getString(R.string.wifi);
			poruka=getResources().getString(R.string.wifi_por);
		}else  if(err==3){
			naslov=getResources().getString(R.string.gps_nije);
			poruka=getResources().getString(R.string.gps_akt);
		}

		final Dialog dialog = new Dialog(PromocijeDetaljno.this, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_opsti_opsti);
		dialog.setCancelable(true);		

		//title
		TextView dialogNaslov  = (TextView) dialog.findViewById(R.id.dialogNaslovFix);
		//poruka
		TextView txtDialogPoruka = (TextView) dialog.findViewById(R.id.txtDialogPoruka);
		//text view
		dialogNaslov.setText(naslov);
		txtDialogPoruka.setText(poruka);
		//fontovi
		dialogNaslov.setTypeface(FontLoader.getFont(1));
		txtDialogPoruka.setTypeface(FontLoader.getFont(0));			

		Button bmessageDialogRefresh = (Button) dialog.findViewById(R.id.bmessageDialogRefresh);
		// opens the location settings
		bmessageDialogRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);				
			}
		});
		Button bmessageDialogClose = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		//Fontovi
		bmessageDialogRefresh.setTypeface(FontLoader.getFont(0));
		bmessageDialogClose.setTypeface(FontLoader.getFont(0));
		bmessageDialogClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing sets the application-wide dismissed flag before rechecking.
				// checkLocationStatus then starts updates again without showing a dialog.
				dialog.dismiss(); 
				((DM)getApplicationContext()).setLocationDialogDismissed(true);
				checkLocationStatus();
			}
		});
		dialog.show();
	}
	//POSITION HELPER
	private void restoreScroll(int index, int top) {
		listView.setSelectionFromTop(index, top);
	}
	//LOAD EXTRAS
	private void readExtras() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			promoId = extras.getInt("idPromo");
		} else {
			promoId = -1;
		}
	}
	//STORE ENTRIES
	private ArrayList<LabeledItem> buildStoreEntries() {
		ArrayList<LabeledItem> storeEntries = new ArrayList<LabeledItem>();
		for (Map.Entry<String, String> entry: promo.params.entrySet()) {
			Hairstyle s = findStore(entry.getKey());
			if (s!=null) {
				storeEntries.add(new LabeledItem(s, entry.getValue()));	
			}
		}	
		return storeEntries;
	}
	//SACUVAJ LOKACIJU
	private void saveLocation(){
		// Writes both coordinates to the "Podesavnja" preferences. commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("Podesavnja", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Latituda", latitude);		
		editor.putString("Longituda", longitude);

		// Commit the edits!
		editor.commit();
	}
	//LOAD LOKACIJA
	private void loadLocation(){
		// Restore preferences
		SharedPreferences lokacija = getSharedPreferences("Podesavnja", MODE_PRIVATE);	
		// Keeps the current field values when a key is absent.
		latitude = lokacija.getString("Latituda",latitude );
		longitude= lokacija.getString("Longituda",longitude );

	}
	//LOCATION STATUS

	private void checkLocationStatus(){
		// Does nothing when the application reports both sources active, or when the provider
		// already runs both. Otherwise startUpdates returns a status. Statuses 0, 1 and 2 show
		// dialogs 1, 2 and 3 unless a dialog was dismissed before, status 3 only logs, and any
		// other value does nothing.
		if(((DM)getApplication()).isGpsActive() && ((DM)getApplication()).isNetworkActive()){
			//Ako je pokrenuto vrati dalje ne startuj nista
		}else{
			if(locationProvider.isGpsRunning() && locationProvider.isNetworkRunning()){
				//Ako je pokrenuto vrati dalje
				if(locationProvider.isGpsRunning()){
					Log.d("PromocijeDetaljno", "Startovanje GPS Ne Startujem trenutno u procesu");
				}
			}else{
				//Startuj servis Samo ako nije vec startovan pre
				Log.d("PromocijeDetaljno", "Startovanje GPS");
				int locationStatus = locationProvider.startUpdates(this, locationCallback); 
				if(locationStatus==0){
					Log.d("PromocijeDetaljno", "Location status Gps i Network nisu aktivirani");	
					if(!((DM)getApplicationContext()).isLocationDialogDismissed()){
						showLocationDialog(1);
					}		
				}else if (locationStatus==1){
					Log.d("PromocijeDetaljno", "Location status Network nije aktiviran");
					if(!((DM)getApplicationContext()).isLocationDialogDismissed()){
						showLocationDialog(2);
					}

				}else if (locationStatus==2){
					Log.d("PromocijeDetaljno", "Location status GPS nije aktiviran");
					if(!((DM)getApplicationContext()).isLocationDialogDismissed()){
						showLocationDialog(3);
					}

				}else if (locationStatus==3){
					Log.d("PromocijeDetaljno", "Location status Aktiviranio sve");					
				}	
			}	
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		//layout
		setContentView(R.layout.activity_promo_detalji);

		//Intent
		readExtras();
		//Lokacija onCreate set if not exist 
		loadLocation();
		// Loading and then saving means the preferences hold coordinates even on the first launch,
		// when the defaults are the values written.
		saveLocation();
		//Slike
		imageCache = new FileCache(getApplicationContext(), "Promocije");
		imageLoader = new DiscountImageLoader(getApplicationContext(), imageCache, true, R.drawable.dm_stub_prom);

		stores = new ArrayList<Hairstyle>();
		storeEntries = new ArrayList<LabeledItem>();
		distances = new ArrayList<ScoredLabel>();

		//Popuni podatke
		promo = ((DM)getApplicationContext()).getParamRecords().get(promoId);
		// stores is assigned before buildStoreEntries, because findStore searches it.
		stores = ((DM)getApplicationContext()).getHairstyles();
		if (storeEntries.size()==0) {
			storeEntries = buildStoreEntries();
		}

		// The first sort uses the saved or default coordinates; later fixes sort again in the
		// callback.
		distances = sortByDistance(storeEntries);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.d("PromocijeDetaljno", "Kliknuo position: "+position);	
				Intent actDetaljan = new Intent("com.welrilia.dm.LOK_DET");
				// position indexes distances, the list the current adapter was built from, and
				// getTag().getItem() is the store behind that row.
				actDetaljan.putExtra("idLok",distances.get(position).getTag().getItem().id );
				actDetaljan.putExtra("latituda",distances.get(position).getTag().getItem().latitude);
				actDetaljan.putExtra("longituda",distances.get(position).getTag().getItem().longitude);
				actDetaljan.putExtra("grad",distances.get(position).getTag().getItem().city);
				actDetaljan.putExtra("radVreme",distances.get(position).getTag().getItem().workingHours);
				actDetaljan.putExtra("radSub",distances.get(position).getTag().getItem().saturdayHours);
				actDetaljan.putExtra("radNed",distances.get(position).getTag().getItem().sundayHours);
				actDetaljan.putExtra("posl",distances.get(position).getTag().getItem().workingDays);
				actDetaljan.putExtra("brProd",distances.get(position).getTag().getItem().storeNumber);
				actDetaljan.putExtra("ulica",distances.get(position).getTag().getItem().street);
				actDetaljan.putExtra("brTel",distances.get(position).getTag().getItem().phone);
				actDetaljan.putExtra("neRadi",distances.get(position).getTag().getItem().closedNote);
				startActivity(actDetaljan);
			}
		});
		locationAdapter = new LocationAdapter(this, distances);
		locationAdapter.notifyDataSetChanged();
		listView.setAdapter(locationAdapter);

		Log.d("PromocijeDetaljno", "ID PROMO"+Integer.toString(promoId));
		Log.d("PromocijeDetaljno", "IME PRO"+promo.header);
		Log.d("PromocijeDetaljno", "LOGO PRO"+promo.url);

		//LOCATION CALLBACK
		locationCallback = new LocationProvider.LocationCallback(){
			// Runs for each fix. It saves the coordinates and sorts again when there are entries.
			// It refreshes only while the promo-details flag is set, and onDestroy clears that
			// flag, so a fix that arrives after the screen closes does not touch its views. isGps
			// and prviPut only choose the log line.
			@Override
			public void onLocationReceived(Location baseLocation, boolean isGps, boolean prviPut) {

				latitude = Double.toString(baseLocation.getLatitude());
				longitude = Double.toString(baseLocation.getLongitude());
				//saveLocation
				saveLocation();
				//UcitajLokaciju
				loadLocation();

				String myLocation = "My current location is:" +
						"Latitud = " + latitude +
						"Longitud = " + longitude;

				Log.d("PromocijeDetaljno", "Lokacija"+myLocation);
				if (isGps) {
					if(prviPut){
						Log.d("PromocijeDetaljno", "Lokacija preuzeta GPS lat: "+latitude+" lon: "+longitude);
					}

				} else {
					if(prviPut){
						Log.d("PromocijeDetaljno", "Lokacija preuzeta NETWORK lat: "+latitude+" lon: "+longitude);
					}
				}
				if(storeEntries.size()>0){
					Log.d("PromocijeDetaljno", "Parsujem"+Integer.toString(storeEntries.size()));

					distances = sortByDistance(storeEntries);		
					if(((DM)getApplication()).isPromoDetailsOpen()){
						refreshList();
					}else{
						Log.d("PromocijeDetaljno", "Aktivnost nije vise u stanju izvrsavanja. Ne refresujem listu");
					}	
				}
			}
		};
		// Both the provider and the callback exist before onResume first calls
		// checkLocationStatus, which uses both.
		locationProvider = new LocationProvider();
		//SLIKA		
		ImageView ivSlikaLogo = (ImageView)findViewById(R.id.ivSlikaLogo);
		imageLoader.displayImage(baseUrl + promo.url, ivSlikaLogo);	

		((DM)getApplication()).setPromoDetailsOpen(true);

		//UI
		TextView txtPromoOpis = (TextView)findViewById(R.id.txtPromoOpis);
		txtPromoOpis.setText(promo.description);
		TextView tvTitle	= (TextView)findViewById(R.id.tvTitle);
		TextView tvSpisak	= (TextView)findViewById(R.id.tvSpisak);
		//FONT
		txtPromoOpis.setTypeface(FontLoader.getFont(0));
		tvTitle.setTypeface(FontLoader.getFont(1));
		tvSpisak.setTypeface(FontLoader.getFont(1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops updates only if a source is running. It then clears the application flags, so the
		// next instance's checkLocationStatus starts updates instead of returning early.
		if (locationProvider.isGpsRunning() || locationProvider.isNetworkRunning()){
			locationProvider.stopUpdates();
		}
		((DM)getApplication()).setPromoDetailsOpen(false);
		((DM)getApplication()).setGpsActive(false);
		((DM)getApplication()).setNetworkActive(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Same capture as in PonudaListFragment: the first visible row and its top offset, with 0
		// when no row is shown.
		savedPosition = listView.getFirstVisiblePosition();

		View v = listView.getChildAt(0);
		savedOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scroll is restored here as well, because the list may not be refreshed if no fix
		// arrives.
		checkLocationStatus();
		restoreScroll(savedPosition, savedOffset);
	}

	@Override
	public void onStart() {
		super.onStart();

	}


}

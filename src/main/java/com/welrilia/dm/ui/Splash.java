/*
 * Shows a splash screen that either goes straight to the main screen or first downloads the app's
 * data file. On each resume it checks for a network. With no network it offers the wireless
 * settings. When all seven data lists of the application object are filled, it waits one second
 * and opens the main activity. Otherwise LoadDataTask shows a loading dialog, clears those lists
 * and fetches the remote file into the cache on a background thread, which checks the shared
 * cancelled flag between steps. Success opens the main activity with the POP and SPL extras;
 * failure offers a retry dialog.
 */
package com.welrilia.dm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.Actuality;
import com.welrilia.dm.model.BannerInfo;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.model.Gallery;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ListItem;
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.model.Option;
import com.welrilia.dm.model.ParamRecord;
import com.welrilia.dm.ui2.FontLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Splash extends Activity {
	
	/**
	 * Result of the last network check in onResume; it chooses between the no-connection dialog
	 * and the load path.
	 */
	private boolean connected = false;
	/**
	 * The running download task, or null until onResume or the retry button starts one;
	 * onBackPressed cancels it when set.
	 */
	private LoadDataTask loadTask = null;
	/**
	 * Set by onCancelled and onBackPressed, reset in onPreExecute; fetchData reads it before and
	 * after the request and after each line read, and stops early when it is true.
	 */
	private boolean cancelled = false;
	/**
	 * True only when fetchData returned 1; finishLoading reads it to choose between the main
	 * activity and the retry dialog.
	 */
	private boolean updated = false;
	/**
	 * Version read from the VER_FRI preference; when that key is missing it keeps its previous
	 * value, which is 0 at first.
	 */
	private int newVersion =0;
	/**
	 * Copy of newVersion taken in onCreate, so finishLoading can log the stored version from
	 * before and after a load.
	 */
	private int oldVersion = 0;
	/**
	 * Taken from the launching intent's POP extra and passed on unchanged in the POP extra of the
	 * main activity intent.
	 */
	private boolean popMode = false;;
	

	
	
	/**
	 * Runs the download on a background thread between a loading dialog shown in onPreExecute and
	 * dismissed in either onCancelled or finishLoading.
	 */
	private class LoadDataTask extends AsyncTask <Void, Void, Void> {
		
		private Dialog loadingDialog = null;
		@Override
		protected Void doInBackground(Void... params) {
			return loadData(params);
		}
		
		@Override
		protected void onPreExecute() {
			// Clears a cancel left over from an earlier attempt; otherwise fetchData on a retry
			// would stop before making the request.
			cancelled = false;
			loadingDialog = new Dialog(Splash.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			loadingDialog.setContentView(R.layout.loading);
			loadingDialog.setCancelable(true);
			
			
			WindowManager.LayoutParams wmlp;
			TextView dialogMessageView = (TextView) loadingDialog.findViewById(R.id.loading_text);

			dialogMessageView.setTypeface(FontLoader.getFont(0));
			
			loadingDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			wmlp = loadingDialog.getWindow().getAttributes();
			
			// The dialog is cancelable, so the back key while it shows lands here: the download is
			// cancelled and the splash closes as well.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					loadTask.cancel(true);
					dialog.dismiss();
					Splash.this.finish();
				}
				
			});
			// Places the loading dialog at the bottom centre of the screen before it is shown
			// below.
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				
			// Drops the dim so the splash layout stays fully visible behind the loading dialog.
			loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			View loading = loadingDialog.findViewById(R.id.loading_icon);
			loading.startAnimation(AnimationUtils.loadAnimation(Splash.this, R.anim.rotate360));	
			loadingDialog.show();
			super.onPreExecute();
		}
		
		/**
		 * Runs on the background thread. The seven lists are emptied before the fetch; banner
		 * info, list item and option are passed to fetchData without being cleared. The outcome is
		 * kept in updated, not returned, so onPostExecute always receives null.
		 */
		protected Void loadData(Void... params) {
			((DM)Splash.this.getApplication()).getActualities().clear();
			((DM)Splash.this.getApplication()).getDiscounts().clear();
			((DM)Splash.this.getApplication()).getOffers().clear();
			((DM)Splash.this.getApplication()).getHairstyles().clear();
			((DM)Splash.this.getApplication()).getGalleries().clear();
			((DM)Splash.this.getApplication()).getParamRecords().clear();
			((DM)Splash.this.getApplication()).getColorGroups().clear();
			// fetchData returns 1 only when the whole response was read and written to the cache
			// file; a cancel, a network error or a write error all give 0.
			if(fetchData(
					"http://www.app-data.example/Data/data.xml",
					((DM)Splash.this.getApplication()).getActualities(),
					((DM)Splash.this.getApplication()).getDiscounts(),
					((DM)Splash.this.getApplication()).getOffers(),
					((DM)Splash.this.getApplication()).getHairstyles(),
					((DM)Splash.this.getApplication()).getBannerInfo(),
					((DM)Splash.this.getApplication()).getGalleries(),
					((DM)Splash.this.getApplication()).getParamRecords(),
					((DM)Splash.this.getApplication()).getColorGroups(),
					((DM)Splash.this.getApplication()).getListItem(),
					((DM)Splash.this.getApplication()).getOption()
					) ==1){
				updated = true;
				
			} else {
				updated = false;
			}
			return null; 
		}
				
		protected void reportProgress(Void... values) {
			super.onProgressUpdate(values);
		}
		
		/**
		 * After cancel(true) AsyncTask calls this on the UI thread instead of onPostExecute, so
		 * the dialog is dismissed here and neither navigation nor the retry dialog follows.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadingDialog.dismiss();
			cancelled = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoading(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}
		
		/**
		 * On success it reloads newVersion from preferences, logs it beside oldVersion, opens the
		 * main activity with CLEAR_TOP, POP unchanged and SPL true, then closes the splash; on
		 * failure it offers a retry.
		 */
		protected void finishLoading(Void result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (updated){
				loadSavedVersion();
				Log.d(Splash.class.getSimpleName(), "Stara verzija: " + Integer.toString(oldVersion));
				Log.d(Splash.class.getSimpleName(), "Nova verzija: " + Integer.toString(newVersion));
				
					Intent i = new Intent("com.welrilia.dm.DMMAIN");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putBoolean("POP", popMode);
					b.putBoolean("SPL", true);
					i.putExtras(b);
					Splash.this.startActivity(i);
					Splash.this.finish();
			} else if (!updated){
				showRetryDialog();
			} 
		}
	}
	
	/**
	 * Downloads path with 30-second connect and read timeouts, reads the body line by line and
	 * stores it as the .data file in the Data cache directory. Every exception is caught here, so
	 * the caller only sees 1 for success or 0.
	 */
	private int fetchData(String path, ArrayList <Actuality> news, 
			ArrayList <Discount> discounts, ArrayList <Offer> offers, 
			ArrayList <Hairstyle> stores, BannerInfo bannerInfo, ArrayList<Gallery> nailMakers, 
			ArrayList<ParamRecord> promotions,ArrayList<ColorGroup> colorMakers , ListItem mainPromo, Option pdf) {
		//0 - fail, 1 - success
		int retVal = 0;
		HttpClient client = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			client = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(path);
			// Each cancelled check lets a back press stop the work at the next step, before any
			// file is written.
			if (!cancelled){
				HttpResponse response = client.execute(get);
				if (!cancelled){
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line;
					StringBuilder sb = new StringBuilder();

					if (!cancelled){
						while ((line = reader.readLine()) != null) {
							// readLine strips line endings, so each line gets the platform
							// separator back; a body of lines a and b is saved as a, separator, b,
							// separator.
							sb.append(line).append(System.getProperty("line.separator"));
							if(cancelled){
								// Returning here still runs the finally block, so the connection
								// is shut down and 0 is returned.
								return retVal;
							}
						}
						// Replaces any older .data file, because getDataFile deletes an existing
						// one first; a failed write throws and skips setting the result to 1.
						this.saveToFile(".data", sb.toString());
						retVal = 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Splash", "Greska Nema konekcije");
		} finally {
			// Closes the connection and its socket, whichever way the load ended.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return retVal;
		
	}
	
	/**
	 * Walks the tree depth first: each view's background loses its drawable callback, and a
	 * group's children are handled before the group removes them all.
	 */
	private void clearViewTree(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				clearViewTree(((ViewGroup)v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
			
		}
	}
	
	/**
	 * Resolves fileName inside the directory FileCache gives for folderDir and deletes any file
	 * already there, so the caller always writes a fresh one; the returned File is not created
	 * here.
	 */
	private File getDataFile( String folderDir, String fileName) {
		FileCache cache = new FileCache(this,folderDir);
		File f = new File(cache.getDirectory().getPath() + File.separator
				+ fileName);
		if (f.exists()){
			 f.delete();
		}
		return f;
	}
	
	
	/**
	 * No extras at all means POP is false; with extras but no POP key, getBoolean also returns
	 * false.
	 */
	private void readPopExtra() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			popMode = extras.getBoolean("POP");
		} else {
			popMode = false;
		}
		Log.d(Splash.class.getSimpleName(), "IS POP" + Boolean.toString(popMode));
	}

	
	/**
	 * Not cancelable, so back does not close it: the user either opens the wireless settings or
	 * closes the splash. Returning from the settings runs onResume again, which repeats the
	 * network check.
	 */
	private void showNoConnectionDialog(){
		String dialogTitle = getResources().getString(R.string.nema_int);
		String dialogMessage = getResources().getString(R.string.konekcija_por);
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_opsti_opsti);
		dialog.setCancelable(false);

		
		TextView dialogTitleView = (TextView) dialog.findViewById(R.id.dialogNaslovFix);
		TextView dialogMessageView = (TextView) dialog.findViewById(R.id.txtDialogPoruka);
		dialogTitleView.setText(dialogTitle);
		dialogMessageView.setText(dialogMessage);
		dialogTitleView.setTypeface(FontLoader.getFont(1));
		dialogMessageView.setTypeface(FontLoader.getFont(0));

		Button dialogUpdateButton = (Button) dialog.findViewById(R.id.bmessageDialogRefresh);
		dialogUpdateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent myIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
				Splash.this.startActivity(myIntent);
				
			}
		});
		Button dialogCloseButton = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		
		dialogUpdateButton.setTypeface(FontLoader.getFont(0));
		dialogCloseButton.setTypeface(FontLoader.getFont(0));
		
		dialogCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Splash.this.finish();
				
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Shown when a load fails. Title and message text come from the layout; only fonts are set
	 * here. Retry starts a new LoadDataTask only while the actualities list is empty, otherwise
	 * the button just dismisses the dialog.
	 */
	private void showRetryDialog() {

		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_opsti);
		dialog.setCancelable(false);
		

		TextView dialogTitleView = (TextView) dialog.findViewById(R.id.dialogNaslovFix);
		TextView dialogMessageView = (TextView) dialog.findViewById(R.id.txtDialogPoruka);
		dialogTitleView.setTypeface(FontLoader.getFont(1));
		dialogMessageView.setTypeface(FontLoader.getFont(0));

		Button dialogUpdateButton = (Button) dialog.findViewById(R.id.bmessageDialogRefresh);
		dialogUpdateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(((DM)Splash.this.getApplication()).getActualities().size() == 0){
					loadTask = new LoadDataTask();
					loadTask.execute();
				}
				
			}
		});
		
		Button dialogCloseButton = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		dialogUpdateButton.setTypeface(FontLoader.getFont(0));
		dialogCloseButton.setTypeface(FontLoader.getFont(0));
		
		dialogCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Splash.this.finish();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Keeps newVersion unchanged when VER_FRI is missing from the Podesavnja preferences, e.g. 0
	 * on first launch.
	 */
	private void loadSavedVersion(){
		SharedPreferences store = getSharedPreferences("Podesavnja", MODE_PRIVATE);
		newVersion = store.getInt("VER_FRI", newVersion);
	}
	
	/**
	 * Writes content to the given file name inside the "Data" cache directory. An IOException
	 * goes to the caller, so a failed write does not count as a load.
	 */
	public void saveToFile(String fileDirectory , String content) throws IOException {
		File f = getDataFile("Data",fileDirectory);
		FileWriter fw = new FileWriter(f);
		try {
			fw.append(content);
			fw.flush();
		} finally {
			fw.close();
		}
	}

	
	/**
	 * True only when an active network exists and is connected; a null NetworkInfo means there is
	 * no network.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    } 
	    return false;
	} 
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity; cancelling the task and setting
		// cancelled makes fetchData stop at its next check, and the splash thread sees the finish
		// through isFinishing.
		super.onBackPressed();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		cancelled = true;
		Log.d(Splash.class.getSimpleName(), "Back PRESSED!!!");
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // oldVersion is fixed here from the stored value before any load can change it. Fonts are
        // loaded before any dialog asks FontLoader for them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        readPopExtra();
        loadSavedVersion();
        oldVersion = newVersion;
        FontLoader.loadFonts(Splash.this);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches drawables and children of the splash layout as the activity goes away; the two
		// gc calls are only requests to the runtime.
		clearViewTree(findViewById(R.id.layoutSplash));
		System.gc();
		Runtime.getRuntime().gc();
	}
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
        // Runs on every resume, including the return from the wireless settings, so the network
        // check and the choice of path repeat each time.
        connected = isNetworkAvailable();
        if (connected) {
        	// All seven lists must be non-empty to skip the download; a single empty list starts a
        	// full reload.
        	if (((DM)Splash.this.getApplication()).getActualities().size() != 0
    				&&((DM)Splash.this.getApplication()).getDiscounts().size() != 0
    				&&((DM)Splash.this.getApplication()).getOffers().size() != 0
    				&&((DM)Splash.this.getApplication()).getHairstyles().size() != 0
    				&&((DM)Splash.this.getApplication()).getGalleries().size() != 0
    				&&((DM)Splash.this.getApplication()).getParamRecords().size() != 0
    				&&((DM)Splash.this.getApplication()).getColorGroups().size() != 0	) {
        		Thread splashThread = new Thread(){
        			@Override
        			public void run(){
        				try{
        				int waited = 0;
        				// Waits 1000 ms as ten sleeps of 100 ms each.
        				while(waited < 1000){
        					sleep(100);
        					waited += 100;
        				}
        				Intent i = new Intent("com.welrilia.dm.DMMAIN");
        				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				Bundle b = new Bundle();
    					b.putBoolean("POP", popMode);
    					b.putBoolean("SPL", true);
        				i.putExtras(b);
        				// Back during the wait has closed the splash: the user has left.
        				if(!Splash.this.isFinishing()){
        					startActivity(i);
        				}
        			} catch(InterruptedException e){
        				e.printStackTrace();
        			} finally {
        				// Closes the splash in every case, including after an interrupt or when
        				// the main activity was not started.
        				Splash.this.finish();
        			}
        			
        			}
        };
        
			splashThread.start();
			Log.d(Splash.class.getSimpleName(), "Ne Startujem preuzimanje NOT START!!!");
			
        	} else {
	        	// A new task is created each time, since an AsyncTask instance can be executed
	        	// only once.
	        	loadTask = new LoadDataTask();
	        	loadTask.execute();
	        	Log.d(Splash.class.getSimpleName(), "Startujem START!!!");
        	}
        } else if (!connected){
        	showNoConnectionDialog();
        }
    }
    
    @Override
    public void onStart() {
       super.onStart();
    }

}

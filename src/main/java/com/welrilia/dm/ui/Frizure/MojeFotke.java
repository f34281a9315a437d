/*
 * Lists saved templates from the .MojeFotke cache directory in a grid and returns the one the user
 * picks. Only entries ending in .jpg or .JPG, plus subdirectories, are listed, so the _mask.png
 * partners are hidden. Each entry becomes a StringPair of full path and extension-less name.
 * Tapping a cell returns the photo path, the derived mask path and both file names as the activity
 * result, and a notice appears when nothing was found.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.adapter.PhotoAdapter;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.StringPair;
import com.welrilia.dm.ui2.FontLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Aktivnost za prikaz sablona u views
 */
public class MojeFotke extends Activity {
	
	/**
	 * Each pair's key is the full file path and its value is the file name without extension, for
	 * example /…/salon_5.jpg and salon_5.
	 */
	private ArrayList<StringPair> photos = null;	// kljuc je putanja, vrednost je ime fajla
	
	//----------------------------------------------------------------------------------------
	// potrebna uklanjanja ekstenzije iz naziva
	public static String stripExtension(final String s) {
		// Null comes back as null, and a string without a dot comes back unchanged. Only the last
		// dot counts, so a.b.jpg becomes a.b.
		if (s == null)
			return null;

		int pos = s.lastIndexOf(".");
		return (pos == -1) ? s : s.substring(0, pos);
	}

	//----------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.layout_moje_fotke);		
		
		GridView gv = (GridView) findViewById(R.id.gridview);
	
		FileCache fc = new FileCache(this, ".MojeFotke");
		
		// filter za filtriranje fajlova na osnovu tipa
		FilenameFilter photoFilter = new FilenameFilter() {
			File f = null;
			@Override
			public boolean accept(File dir, String filename) {
				boolean fileOK = true;
				// Names with another ending are accepted only if they are directories, which
				// excludes the _mask.png files saved next to each photo.
				if (!filename.endsWith(".jpg") && !filename.endsWith(".JPG")) {
					f = new File(dir.getAbsolutePath() + "/" + filename);
					
					fileOK = f.isDirectory();
				}
				return fileOK;			
			}
		};
		// listFiles returns null when the directory cannot be listed, and the null checks below
		// turn that into an empty list.
		File[] files = fc.getDirectory().listFiles(photoFilter);
			
		photos = new ArrayList<StringPair>();		
		Log.d(getClass().getSimpleName(), "Files size: " + (files != null ? files.length : 0));
		
		if (files != null) {
			for(int i = 0; i<files.length; i++) {
				Log.d(getClass().getSimpleName(),"Files fileName:"+MojeFotke.stripExtension(files[i].getName()));
				StringPair sp = new StringPair(files[i].getPath(), MojeFotke.stripExtension(files[i].getName()));
				photos.add(sp);
			}
		}
		
		PhotoAdapter pa = new PhotoAdapter(this, photos);
		gv.setAdapter(pa);	
			
		gv.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// mora ovako jer je ekstenzija .jpg hard coded
				Intent i = new Intent();
				// The mask path is rebuilt from the photo path, so /dir/salon_5.jpg maps to
				// /dir/salon_5_mask.png, matching the pair FrizurePodesavanje saves. ImeSnim
				// always ends in lowercase .jpg, even for a .JPG file.
				i.putExtra("PutKaSlici", photos.get(position).key);
				i.putExtra("PutKaModelu", MojeFotke.stripExtension(photos.get(position).key) + "_mask.png");
				i.putExtra("ImeSnim", photos.get(position).value + ".jpg");
				// value is the name without its extension already.
				i.putExtra("ImeMaskSnim", photos.get(position).value + "_mask.png");
				// The choice reaches the caller only through this result; finishing right after
				// closes the grid.
				MojeFotke.this.setResult(RESULT_OK, i);
				
				MojeFotke.this.finish();
			}
		});
				
		// obavestenje korisniku da nema sablona
		TextView noTemplates = (TextView) findViewById(R.id.nemaSablona);
		// The no-templates notice stays INVISIBLE rather than GONE, so it keeps its space in the
		// layout.
		if (photos.size() > 0) {
			noTemplates.setVisibility(View.INVISIBLE);
		} else {
			noTemplates.setVisibility(View.VISIBLE);
		}	
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontLoader.getFont(1));
		
		noTemplates.setTypeface(FontLoader.getFont(0));
	}

}

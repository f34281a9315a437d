/*
 * Builds the info screen with share and rate buttons, a notifications checkbox backed by shared
 * preferences, an expandable list of two title and text pairs taken from string resources, and a
 * privacy link. onCreate calls loadSettings, so the checkbox starts from the stored value when
 * onCreateView runs. Each change of the box is written back at once through
 * setNotificationsEnabled, which uses the same preferences file and key as loadSettings.
 */
package com.welrilia.dm.ui.info;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.model.StringPair;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.gestures.InfoExpandableAdapter;

import java.util.ArrayList;

public class InfoFragment extends Fragment {

	/**
	 * Defaults to true, so the box starts checked until the user first turns it off.
	 */
	private boolean enabled = true;
	
	/**
	 * Reads "Notifikacije" from the "Podesavnja" file in private mode. The file and key must
	 * match setNotificationsEnabled. When the key is absent, the field keeps its current value,
	 * initially true.
	 */
	public void loadSettings() {
		SharedPreferences settings = getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
		
		enabled = settings.getBoolean("Notifikacije", enabled);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View v = inflater.inflate(R.layout.activity_info, container, false);

		Button btnPodeli = (Button) v.findViewById(R.id.btnPodeli);
		Button btnOceni = (Button) v.findViewById(R.id.btnOceni);
		// Sends plain text containing the app's store page through a chooser, so the user picks
		// the target app; both the subject and the chooser title come from string resources.
		btnPodeli.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            	Intent sharingIntent = new Intent();
        		sharingIntent.setAction(Intent.ACTION_SEND);
        		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.android_app_dm));                                         
        		sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.welrilia.dm");
        		sharingIntent.setType("text/plain");
        		startActivity(Intent.createChooser(sharingIntent, getActivity().getString(R.string.podeli_preko_info)));
            }
        });
		
		btnOceni.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            	// Without an app-store app the tap is ignored, like the privacy link's.
            	try {
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welrilia.dm")));
            	} catch (ActivityNotFoundException e) {
            	}
            }
        });
		
		CheckBox cbNotif = (CheckBox) v.findViewById(R.id.cbNotifikacije);
		
        // The checked state is set before the listener is attached, so setting this initial value
        // is not written back to preferences.
        if(enabled == true) 
			cbNotif.setChecked(true);
		else
			cbNotif.setChecked(false);

        cbNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {      
		    
        	@Override
			public void onCheckedChanged(CompoundButton ch, boolean b) {
				// Each toggle is written at once; the enabled field is not updated here and is
				// read again only by loadSettings in the next onCreate.
				setNotificationsEnabled(b);
			}
		});
        
        ExpandableListView expList = (ExpandableListView) v.findViewById(R.id.expandableListView);
		ArrayList<StringPair> list = new ArrayList<StringPair>();

		
		// Each pair gives a group title and its text; the adapter is also given the list view
		// itself.
		list.add(new StringPair(getResources().getString(R.string.o_aplikaciji), getResources().getString(R.string.o_app)));
		list.add(new StringPair(getResources().getString(R.string.uslovi_kratko), getResources().getString(R.string.uslovi)));
		
		InfoExpandableAdapter adapter = new InfoExpandableAdapter(getActivity(), expList, list);
		expList.setAdapter(adapter);
		expList.setClickable(true);
		expList.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			
			// Returning false leaves child clicks unhandled here, so the list's default handling
			// applies.
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				return false;
			}
		});
		
		TextView tV = (TextView) v.findViewById(R.id.tvTitle);
		
		tV.setTypeface(FontLoader.getFont(1));
		btnOceni.setTypeface(FontLoader.getFont(1));
		btnPodeli.setTypeface(FontLoader.getFont(1));
		cbNotif.setTypeface(FontLoader.getFont(0));

		String url = "http://www.shop.example/impressum/app/";
		if (!TextUtils.isEmpty(url)) {
			// The privacy text is made visible and opens the same address in a view intent; a
			// device with no app to open it ignores the tap.
			TextView privacy = (TextView) v.findViewById(R.id.tvPrivacy);
			privacy.setTypeface(FontLoader.getFont(0));
			privacy.setVisibility(View.VISIBLE);
			privacy.setOnClickListener(new View.OnClickListener(){

	            @Override
	            public void onClick(View view) {
	            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				            Uri.parse("http://www.shop.example/impressum/app/"));
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
					}
	            }
	        });
		}
		
		return v;
	}
	
	/**
	 * commit writes synchronously and returns only once the value is saved; the file name and key
	 * must match those in loadSettings.
	 */
	public void setNotificationsEnabled(boolean val) {
		SharedPreferences settings = getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Notifikacije", val);
        editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the checkbox reflects the stored choice when it is built.
		loadSettings();
	}
}

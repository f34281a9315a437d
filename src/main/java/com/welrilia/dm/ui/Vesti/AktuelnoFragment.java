/*
 * Builds the news list screen from data already held by the DM application object. onCreate reads
 * the banner info, the main promo item and the actuality list, opens ShopDataSource, uploads any
 * stored stats rows and prefetches gallery and color-group images into two file caches.
 * onCreateView then inflates the list, shows or hides the promo header by its label, and sends
 * taps on rows or on the promo to the "com.welrilia.dm.ATR_DET" detail intent. onPause closes the
 * data source and records the scroll position; onResume reopens it, restores that position and,
 * the first time, checks Play Services before GCM registration.
 */
package com.welrilia.dm.ui.Vesti;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.StatsUploadTask;
import com.welrilia.dm.Views.EllipsizingTextView;
import com.welrilia.dm.adapter.NewsAdapter;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.discount.ImageLoader;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.gcm.GcmRegistrar;
import com.welrilia.dm.model.Actuality;
import com.welrilia.dm.model.BannerInfo;
import com.welrilia.dm.model.ListItem;
import com.welrilia.dm.model.StatsEntry;
import com.welrilia.dm.ui2.BannerManager;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AktuelnoFragment extends Fragment {

	/**
	 * Built in onCreateView only when items is non-empty, so it stays null for an empty list.
	 */
	private NewsAdapter adapter;
	
	private ListView listView;
	/**
	 * Replaced in onCreate by the application's actuality list; row positions from the ListView
	 * index straight into it, so the adapter and the click handler must see the same list.
	 */
	private ArrayList<Actuality> items = null;
	/**
	 * Read from the application in onCreate and handed straight to BannerManager.showBanner.
	 */
	private BannerInfo bannerInfo = null;
	
    // Saved list position and offset of its first visible row
    private int savedPosition = 0;
    private int savedOffset = 0;
    
    /**
     * The check runs once per instance. checkPlayServices clears this flag before checking, so a
     * failed check is not repeated on later onResume() calls.
     */
    private boolean needsPlayServicesCheck = true;

	/**
	 * Opened in onCreate, closed in onPause and reopened in onResume; this same instance is also
	 * handed to StatsUploadTask.
	 */
	private ShopDataSource dataSource = null;
	
	/**
	 * Used only when the promo label is "tab", where the promo id becomes the tab index.
	 */
	private TabHost tabHost = null;
	
	/**
	 * Promo item shared through the application; its label picks the header behaviour: null, empty
	 * or "empty" hides it, "tab" switches tab, "normal" opens the detail screen, and any other
	 * label shows it with no tap action.
	 */
	private ListItem mainPromo = null;
	
	/**
	 * Holds the most recently started upload; each call to sendStats that has entries replaces it.
	 */
	private StatsUploadTask statsTask = null;
	
    /**
     * Returns true only when Play Services are available. A recoverable error shows the error
     * dialog. Any other error calls finish() on getActivity(). Both error cases return false.
     */
    private boolean checkPlayServices() {
		needsPlayServicesCheck = false;
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // 0 means Play Services are available
        if (result != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
            	GooglePlayServicesUtil.getErrorDialog(result, getActivity(),
                        9000).show();
            } else {
                Log.i("GCMRelated", "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }	
	
    /**
     * Puts the row saved in onPause() back at the top, shifted by its saved pixel offset.
     */
    private void restoreScroll(int position, int offset) {
    	listView.setSelectionFromTop(position, offset);   	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Each time the view is built, the host window is switched to full screen.
		getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View view = inflater.inflate(R.layout.layout_lista, container,	false);
		
		listView = (ListView) view.findViewById(android.R.id.list);
		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("AktuelnoFragment", "Kliknuo position: " + position);
				
				Intent intent = new Intent("com.welrilia.dm.ATR_DET");
				// Nothing here adds header views, so the clicked position is a direct index into
				// items; the extra keys are the ones AtrakcijeDetaljno reads.
				intent.putExtra("naslov", items.get(position).title);
				intent.putExtra("slika", items.get(position).imageLarge);
				intent.putExtra("opsirnije", items.get(position).detailedDescription);
				intent.putExtra("idAkt", items.get(position).id);
				intent.putExtra("link", items.get(position).link);
				
				startActivity(intent);
				
			}
		});
        
		// Fonts must be loaded before FontLoader.getFont(1) is read below.
		FontLoader.loadFonts(getActivity());

        ImageView ivProm = (ImageView) view.findViewById(R.id.ivSlikaPromoAkt);
        EllipsizingTextView tvProm = (EllipsizingTextView) view.findViewById(R.id.textPromoPrvi);
        TextView tV = (TextView) view.findViewById(R.id.tvTitle);
        
        // Promo header images use a cache named "Aktuelno", kept apart from the "Nokti" and
        // "Frizure" caches filled in onCreate.
        FileCache cache = new FileCache(getActivity(), "Aktuelno");
        ImageLoader imageLoader = new ImageLoader( getActivity(), cache );
        
        RelativeLayout laypromo = (RelativeLayout) view.findViewById(R.id.layPromo);
        
        tvProm.setTypeface(FontLoader.getFont(1));
        tV.setTypeface(FontLoader.getFont(1));
        
        // TextUtils.isEmpty is true for both null and "", so a missing label also hides the
        // header; otherwise the small image path is appended to the server base and the
        // description shown.
        if( TextUtils.isEmpty(mainPromo.label)) {
        	laypromo.setVisibility(View.GONE);
        } else {
        	if(mainPromo.label.compareTo("empty") == 0) {
        		laypromo.setVisibility(View.GONE);
        	} else {
        		imageLoader.displayImage("http://www.app-server.example/" + mainPromo.imageSmall, ivProm);
        		tvProm.setText(mainPromo.description);
	        	laypromo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For "tab" the promo id is used as the tab index, so id 2 selects the
							// third tab; labels other than "tab" and "normal" do nothing on tap.
							if(mainPromo.label.compareTo("tab") == 0) {
								tabHost.setCurrentTab((int) mainPromo.id);
							} else if(mainPromo.label.compareTo("normal") == 0) {
								
								// Same extras as a row tap, so the detail screen treats the promo
								// and the list rows alike.
								Intent intent = new Intent("com.welrilia.dm.ATR_DET");
								intent.putExtra("naslov", mainPromo.title);
								intent.putExtra("slika", mainPromo.imageLarge);
								intent.putExtra("opsirnije", mainPromo.detailedDescription);
								intent.putExtra("idAkt", mainPromo.id);
								intent.putExtra("link", mainPromo.link);
								
								startActivity(intent);
							}
							
						}
					});
        	}
        }
        
        // An empty list leaves the ListView with no adapter; since a size is never negative, the
        // else branch covers every other case.
        if(items.size() == 0) {
			Log.d("AktuelnoFragment", "Lista aktuelno prazna!!!");
		} else if (items.size() > 0) {
			
	        adapter = new NewsAdapter(getActivity(), items, "Aktuelno");
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		return view;
	}
	
	/**
	 * Must be called before the user taps a promo labelled "tab", because that click handler uses
	 * tabHost directly.
	 */
	public void setTabHost(TabHost h) {
		tabHost = h;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		items = new ArrayList<Actuality>();
		
		// The banner is shown during onCreate, before this fragment has built any view.
		bannerInfo = ((DM) getActivity().getApplication()).getBannerInfo();
		BannerManager bannerManager = new BannerManager(getActivity());
		bannerManager.showBanner(bannerInfo);
		mainPromo = ((DM) getActivity().getApplication()).getListItem();
		
		items = ((DM) getActivity().getApplication()).getActualities();
		
		dataSource = new ShopDataSource(getActivity());
		// Opened here rather than in onResume because the stored stats are read and handed to the
		// upload task before the first onResume runs.
		dataSource.open();
		
		ArrayList<StatsEntry> stats = dataSource.getAllStats();
		
		// Nothing is sent when no stats are stored, and a JSON error is only logged, so the
		// fragment still finishes creating.
		if( stats.size() > 0 ) {
			try {
				sendStats(stats);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("Statistika", "ERROR!!!");
			}
		}
		
		// Warms two file caches ahead of need: the description of each gallery and of each color
		// group is appended to the server base and used as the image path to prefetch.
		FileCache cache = new FileCache(getActivity(), "Nokti");
	    DiscountImageLoader imageLoader = new DiscountImageLoader( getActivity(), cache, true, R.drawable.dm_stub_prom );
	    
	    if(((DM) getActivity().getApplication()).getGalleries().size() > 0) {
			
			for(int i = 0; i < ((DM) getActivity().getApplication()).getGalleries().size(); i++) {
				imageLoader.prefetch("http://www.app-server.example/" + ((DM) getActivity().getApplication()).getGalleries().get(i).description);
				
			}
		}
	    
	    cache = new FileCache(getActivity(), "Frizure");
	    imageLoader = new DiscountImageLoader( getActivity(), cache, true, R.drawable.dm_stub_prom );
	    
	    if(((DM) getActivity().getApplication()).getColorGroups().size() > 0) {
			
			for(int i = 0; i < ((DM) getActivity().getApplication()).getColorGroups().size(); i++) {
				imageLoader.prefetch("http://www.app-server.example/" + ((DM) getActivity().getApplication()).getColorGroups().get(i).description);
				
			}
		}
	    
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reopens the database that onPause() closes, so dataSource is open between onResume() and onPause().
		dataSource.open();
		
		// Both values are 0 on the first resume, which leaves the list at its top.
		restoreScroll(savedPosition, savedOffset);
		
		if (needsPlayServicesCheck && checkPlayServices()) {
            // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
            GcmRegistrar gcmRegistrar = new GcmRegistrar(getActivity());
            gcmRegistrar.checkRegistration();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closed here and reopened in onResume, so the data source is never left open while the
		// fragment is paused.
		dataSource.close();
		
		// Remember the current scroll position
    	savedPosition = listView.getFirstVisiblePosition();
        // The offset is the top edge of the first visible child, negative when that row is partly
        // scrolled off, and 0 when there are no children. For example, row 5 with 40 pixels hidden
        // saves position 5 and offset -40, which restoreScroll puts back exactly.
        View v = listView.getChildAt(0);
        savedOffset = (v == null) ? 0 : v.getTop();
        
        Log.d("Pos", Integer.toString(savedPosition));
	}
	
	/**
	 * Turns each StatsEntry into a JSON object with short keys and passes the array, as one
	 * string, to StatsUploadTask along with the "upload_stats.php" name and the open dataSource.
	 * Two entries give a payload of the form [{"id":...,"kat":...},{...}]. An empty list starts no
	 * task.
	 */
	public void sendStats(ArrayList<StatsEntry> stats) throws JSONException {
		JSONArray list = new JSONArray();
		JSONObject obj = new JSONObject();
		
		if(!stats.isEmpty()) {
			
			for(int i = 0; i < stats.size(); i++) {
				JSONObject st = new JSONObject();
				st.put("id", stats.get(i).getItemId());
				st.put("kat", stats.get(i).getKat());
				st.put("brPrik", stats.get(i).getViewCount());
				st.put("brDod", stats.get(i).getAddToListCount());
				st.put("brTel", stats.get(i).getCallCount());
				st.put("brMap", stats.get(i).getMapCount());
				st.put("katPro", stats.get(i).getKatPro());
				st.put("kor", stats.get(i).getCartCount());
				st.put("dat", stats.get(i).getDatum());
				
				list.put(st);
			}
			
			obj.put("prikazi", list);
			
			Log.d("AktuelnoFragment", "JSON rezultat" + list.toString());
			
			String result = list.toString();
			
			statsTask = new StatsUploadTask(result, getActivity(), dataSource, "upload_stats.php");
        	statsTask.execute();
		}
		
	}
}

package com.welrilia.dm.ui.Lokacije;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrilia.dm.R;

/**
 * Map setup runs only from onMapAndLayoutReady, so map is non-null in setUpMap. Before the callback, map is
 * null and the reset and clear handlers only show a toast.
 */
public class Mapa2 extends Activity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, MapReadyHelper.MapReadyCallback {

	  private static final LatLng cityCenter = new LatLng(43.316155, 21.882945);
	  
	private GoogleMap map;
      private Marker myMarker;
      private Marker bounceMarker;
      private Marker storeMarker;

     
    private SharedPreferences prefs;
    
    private LatLng  initialPosition = new LatLng(43.316155,21.882945);
    private LatLng  initialTarget   = new LatLng(43.316155,21.882945);
    private LatLng  initialCenter   = new LatLng(43.316155,21.882945);

	private String savedLatitude    = "";
	private String savedLongitude   = "";
	
	private String markerTitle   = "";
	private String markerSnippet = "";
	
	private String targetLatitude   = "";
	private String targetLongitude  = "";

/**
 * Both coordinate pairs must parse. Unlike Mapa, the camera is moved right away with no layout
 * wait, so the map view must already have a size when onMapAndLayoutReady is called.
 */
private void setUpMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        addMarkers();
        // Set custom info window adapter
        map.setInfoWindowAdapter(new MapMarkerInfoAdapter());

        // Set listeners for marker events.
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerDragListener(this);

          // Pan to see all markers in view.
        
        LatLngBounds bounds = new LatLngBounds.Builder()
			.include(new LatLng(Double.parseDouble(targetLatitude), Double.parseDouble(targetLongitude)))
			.include(new LatLng(Double.parseDouble(savedLatitude),  Double.parseDouble(savedLongitude)))
			.build();

        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

    }
 
    private void addMarkers() {
      myMarker = map.addMarker(new MarkerOptions()
		 .position(new LatLng(Double.parseDouble(savedLatitude),  Double.parseDouble(savedLongitude))).title("Moja pozicija")
		 .snippet("Ovde se ja nalazim")
		 .icon(BitmapDescriptorFactory.fromResource(R.drawable.bocka)));

  	
      storeMarker = map.addMarker(new MarkerOptions()
      .position(new LatLng(Double.parseDouble(targetLatitude), Double.parseDouble(targetLongitude)))
      .title(markerTitle).snippet(markerSnippet)
      .icon(BitmapDescriptorFactory.fromResource(R.drawable.zastavica)));
 
     
    }
 
    private boolean isMapReady() {
     boolean x = true;
        // Make sure that the map has been initialized.
        if (map == null) {
            Toast.makeText(this, "map not ready",
                    Toast.LENGTH_SHORT).show();
            x = false;
        }
        return x;
    }
 
    public void onResetMap(View view) {
        if (isMapReady()) {
            // Clear the map because we don't want duplicates of the markers.
            map.clear();
            addMarkers();
        }
    }
 
    public void onClearMap(View view) {
        if (isMapReady()) {
        	map.clear();
        }
    }
 
    @Override
    protected void onResume() {
        // No setup here; the map is set up once, from the ready callback.
        super.onResume();
    }
 
	 private void saveState() {
	    	SharedPreferences.Editor ed = prefs.edit();
	    	
	     	ed.putString("Latituda",savedLatitude);
	    	ed.putString("Longituda",savedLongitude);
	      	
	    	ed.commit();
	    }

	    private void restoreState() {
	    	
	    	savedLatitude   = prefs.getString("Latituda",  savedLatitude);
	    	savedLongitude  = prefs.getString("Longituda", savedLongitude);
	    }
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.marker_demo);
	        
	        prefs = getSharedPreferences("Podesavnja", MODE_PRIVATE);

	        // Must precede readIntentExtras, whose fallback copies the saved coordinates into the
	        // target.
	        restoreState ();
	        saveState    ();

	        readIntentExtras();
	        // R.id.map in marker_demo must be a MapFragment, or this cast throws
	        // ClassCastException.
	        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
	        // The helper is not stored; it gets this activity as its callback.
	        new MapReadyHelper(mapFragment, this);
	 }
 
     
    @Override
    public void onMarkerDragEnd(Marker marker) {
    }
 
    @Override
    public void onMarkerDrag(Marker marker) {
    }
 
    @Override
    public void onMarkerDragStart(Marker marker) {
    }
 
    @Override
    public void onInfoWindowClick(Marker marker) {
        Toast.makeText(getBaseContext(), "Click Info Window",
                Toast.LENGTH_SHORT).show();
    }
 
    /**
     * Returning false leaves the default marker click handling in place. bounceMarker falls from
     * 100 px above cityCenter back to it over 1500 ms, reposted every 16 ms until t reaches 1. At
     * 750 ms the interpolator gets 0.5.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // We return false to indicate that we have not consumed the event.
        if (marker.equals(bounceMarker)) {
          final Handler handler = new Handler();
          final long start = SystemClock.uptimeMillis();
          final Projection projection = map.getProjection();
          final Point startPoint = projection.toScreenLocation(cityCenter);
          startPoint.offset(0, -100);
          final LatLng target = projection.fromScreenLocation(startPoint);
          final Interpolator interpolator = new BounceInterpolator();
          handler.post(new Runnable() {
            @Override
            public void run() {
              long elapsed = SystemClock.uptimeMillis() - start;
              float t = interpolator.getInterpolation((float) elapsed / (float) 1500);
              double lng = t * cityCenter.longitude + (1 - t) * target.longitude;
              double lat = t * cityCenter.latitude + (1 - t) * target.latitude;
              marker.setPosition(new LatLng(lat, lng));
              if (t < 1.0) {
                // Post again 16ms later.
                handler.postDelayed(this, 16);
              }
            }
          });
    }

        return false;
    }
 
    /**
     * Views are inflated once and reused for every marker, so fillInfoView must reset every field
     * it sets.
     */
    class MapMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private final View windowView;
        private final View contentsView;
 
        MapMarkerInfoAdapter() {
            // Initialize the views for the custom info window and contents.
            windowView = getLayoutInflater().inflate(
                    R.layout.custom_info_window, null);
            contentsView = getLayoutInflater().inflate(
                    R.layout.custom_info_contents, null);
        }
 
        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoView(marker, windowView);
            return windowView;
        }
 
        @Override
        public View getInfoContents(Marker marker) {
            fillInfoView(marker, contentsView);
            return contentsView;
        }
 
        /**
         * Fills the custom view with the info of the marker.
         * @param marker the marker to identify the info source
         * @param infoView the custom view for displaying the marker info
         */
        private void fillInfoView(Marker marker, View infoView) {
            // Get references to the views in the custom layout.
            ImageView badge         = (ImageView) infoView.findViewById(R.id.badge);
            String    title         = marker.getTitle();
            TextView  titleUi       = (TextView)  infoView.findViewById(R.id.title);
            String    snippet       = marker.getSnippet();
            TextView  snippetUi     = (TextView)  infoView.findViewById(R.id.snippet);
            // Markers other than the two stored ones keep 0 and get no badge image. Snippet
            // visibility stays as the previous marker left it.
            int       imageResource = 0;
 
            // Set the reference images according to the marker image that is displayed.
            if (marker.equals(storeMarker)) {
                imageResource = R.drawable.logo_mapa;
                snippetUi.setVisibility(View.VISIBLE); 
            } else if (marker.equals(myMarker)) {
                imageResource =  R.drawable.man_icon;
                snippetUi.setVisibility(View.GONE); 
            }
 
            // Set the contents of the view.
            // Set the marker image.
            badge.setImageResource(imageResource);
 
            // Set the marker snippet.
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
            }
 
            // Set the marker title and make it red.
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        titleText.length(), 0);
                titleUi.setText(titleText);

            } else {
                titleUi.setText("");
            }
        }
    }
    
    /**
     * With extras, "latituda" and "longituda" must be present and numeric for setUpMap. Without
     * extras both markers share the saved position.
     */
    protected void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras!= null) {
			markerTitle   = extras.getString("ulica");
			markerSnippet = extras.getString("grad");
			
			targetLatitude    = extras.getString("latituda");
			targetLongitude   = extras.getString("longituda");
		} else {
			markerTitle   = "";
			markerSnippet = "";
			
			targetLatitude   = savedLatitude;
			targetLongitude  = savedLongitude;
		}
	}

@Override
public void onMapAndLayoutReady(GoogleMap map) {
	// Stored before setUpMap, which reads the field, as do the click and reset handlers.
	this.map = map;
    
	setUpMap();
	
}

    
}

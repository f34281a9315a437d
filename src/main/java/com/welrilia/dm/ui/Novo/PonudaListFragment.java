/*
 * Loads the offer list from the DM application object in onCreate, which runs before onCreateView
 * builds the adapter over that same list. Because of that order, a tapped row's position is also
 * its index in offers. The first visible row and its offset are captured in onPause and reapplied
 * in onResume, so the list keeps its place after the detail screen closes.
 */
package com.welrilia.dm.ui.Novo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.NewsAdapter2;
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Lists the offers held by the application. A tap opens the "com.welrilia.dm.PON_DET" action with
 * that offer's fields.
 */
public class PonudaListFragment extends Fragment {

	/**
	 * Set in onCreate to the getOffers() result. The adapter and the click handler both use this
	 * same list.
	 */
	private ArrayList<Offer> offers = null;

	//UI
	private NewsAdapter2 offerAdapter;
	private ListView offerList;

	//position in list    
	private int savedPosition = 0;
	private int savedOffset = 0;
	private void restoreScroll(int index, int top) {
		offerList.setSelectionFromTop(index, top);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View view = inflater.inflate(R.layout.layout_lista_ponuda, container, false);

		offerList = (ListView) view.findViewById(android.R.id.list);
		offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.d("PonudaFragment", "Kliknuo position: "+position);	
				Intent actDetaljan = new Intent("com.welrilia.dm.PON_DET");
				// Each extra key matches a key that PonudeDetalji.loadExtras reads.
				actDetaljan.putExtra("idPon",offers.get(position).id);
				actDetaljan.putExtra("naslov",offers.get(position).title);
				actDetaljan.putExtra("slika",offers.get(position).imageLarge);
				actDetaljan.putExtra("opis",offers.get(position).description);
				actDetaljan.putExtra("cena",offers.get(position).price);
				actDetaljan.putExtra("kolicina",offers.get(position).quantity);
				actDetaljan.putExtra("link",offers.get(position).link);
				actDetaljan.putExtra("isNovo",offers.get(position).isNew);
				startActivity(actDetaljan);


			}
		});

		// With no offers, no adapter is set, so the list shows nothing.
		if(offers.size()==0){
			Log.d("PonudaFragment", "Lista ponuda prazna PRAZNA LISTA!!!");	
			
		}else if(offers.size()>0){
			offerAdapter= new NewsAdapter2(getActivity(), offers,"Ponuda");
			offerList.setAdapter(offerAdapter);
			offerAdapter.notifyDataSetChanged();

		}

		TextView naslov=(TextView)view.findViewById(R.id.tvTitle);
		naslov.setTypeface(FontLoader.getFont(1));
		return view;

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offers = new ArrayList<Offer>();

		offers = ((DM)getActivity().getApplication()).getOffers();

	}
	@Override
	public void onStart() {
		super.onStart();
		Log.d("PonudaFragment", "ON START CALLL");	

	}

	@Override
	public void onResume() {
		super.onResume();
		restoreScroll(savedPosition, savedOffset);

	}

	@Override
	public void onPause() {
		super.onPause();
		savedPosition = offerList.getFirstVisiblePosition();

		// getChildAt(0) is the first visible row. Its getTop() is negative when the row is partly
		// scrolled off, for example -40 puts the row 40 px above the edge when setSelectionFromTop
		// reapplies it. A list with no rows gives null, so the offset falls back to 0.
		View v = offerList.getChildAt(0);
		savedOffset = (v == null) ? 0 : v.getTop();
	}    

}

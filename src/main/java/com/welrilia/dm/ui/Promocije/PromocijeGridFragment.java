/*
 * Shows the application's promotion records in a grid and, on a tap, starts the
 * "com.welrilia.dm.PROMO_DET" action with only the cell's position. The "no promotions" text is
 * shown when the list is empty and hidden otherwise, and the adapter is set in both cases. Like
 * PonudaListFragment, it switches the host window to full screen.
 */
package com.welrilia.dm.ui.Promocije;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.PromoGridAdapter;
import com.welrilia.dm.model.ParamRecord;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

public class PromocijeGridFragment extends Fragment {

	private GridView gridView;
	private ArrayList<ParamRecord> promos = null;

	@Override
	  public View onCreateView(LayoutInflater inflater,
	            ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);        
 
		
		View promoView = inflater.inflate(R.layout.activity_promocije, container, false);
		promos = new ArrayList<ParamRecord>();
		// PromocijeDetaljno later reads this same getParamRecords list by index.
		promos = ((DM)getActivity().getApplicationContext()).getParamRecords();
		
		TextView txtNoPromo = (TextView) promoView.findViewById(R.id.txtNema);
		TextView textTitle = (TextView) promoView.findViewById(R.id.tvTitle);
		//IF PRAZNE PROMOCIJE
		if (promos.size() > 0)
		{
			txtNoPromo.setVisibility(View.GONE);
		}
		else
		{
			txtNoPromo.setVisibility(View.VISIBLE);
		}  
		
		// The adapter is built over that list reference, so grid positions line up with its
		// indexes.
		PromoGridAdapter adapter = new PromoGridAdapter(getActivity(), promos,"Promocije");
		gridView = (GridView) promoView.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent("com.welrilia.dm.PROMO_DET");
				// PromocijeDetaljno uses this position as an index into getParamRecords, so the grid
				// must keep that list's order.
				intent.putExtra("idPromo",position);
				startActivity(intent);

			}
		});
		
		//Fontovi
		txtNoPromo.setTypeface(FontLoader.getFont(0));
		textTitle.setTypeface(FontLoader.getFont(1));


		return promoView;
	  }
}

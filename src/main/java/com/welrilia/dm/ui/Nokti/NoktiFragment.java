/*
 * Shows the application's galleries: a manufacturer image, a horizontal color strip for the
 * selected gallery, and a view painted with the selected color. Each selection is mirrored into
 * currentFavorite. The favorite button compares that copy against a list stored as JSON in
 * SharedPreferences to decide whether it adds or removes. Dialogs let the user switch gallery or
 * open a saved favorite. Favorites and the share button both start the "com.welrilia.dm.NOK_KRAJ"
 * activity with logo, color and name extras. onCreate must fill nailPolishes and favorites before
 * onCreateView reads them.
 */
package com.welrilia.dm.ui.Nokti;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.FavoritesAdapter;
import com.welrilia.dm.adapter.ManufacturerAdapter;
import com.welrilia.dm.discount.DiscountImageLoader;
import com.welrilia.dm.discount.ImageLoadListener;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.DetailItem;
import com.welrilia.dm.model.Gallery;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.gestures.CenterLockHorizontalScrollview;
import com.welrilia.gestures.ColorGalleryAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoktiFragment extends Fragment {
	/**
	 * Name of the SharedPreferences file; the favorites list is stored in it under the key
	 * "OMILJ".
	 */
	private static String favoritesPrefs = "omiljeni";
	private CenterLockHorizontalScrollview scroller;
	private ColorGalleryAdapter galleryAdapter;
	private View colorView;
	private ImageView manufacturerImage;
	private DiscountImageLoader imageLoader;
	/**
	 * Replaced by a freshly parsed list on every load, including the reload after each save.
	 */
	private ArrayList<DetailItem> favorites;
	/**
	 * Stays null until onCreate, which replaces it with the application's gallery list.
	 */
	private ArrayList<Gallery> nailPolishes = null;
	/**
	 * Reset to 0 whenever a gallery is selected, and read back from the scroller in onPause.
	 */
	private int scrollPosition = 0;
	private Button favoriteButton;
	/**
	 * Index into nailPolishes of the shown gallery; the share button and color clicks read it.
	 */
	private int selectedIndex = 0;
	/**
	 * Holds the color on screen in DetailItem form: name is the color name, count is the color
	 * int, title and description come from the selected gallery.
	 */
	private DetailItem currentFavorite = new DetailItem();
	/**
	 * Set only by updateFavoriteButton: true when currentFavorite has no match in favorites, so
	 * the button adds it; false when it removes it.
	 */
	private boolean isAddAction = true;
	private int colorValue = 0;
	private String colorName = "";

	private void loadFavorites() {
		SharedPreferences settings = getActivity().getSharedPreferences(favoritesPrefs, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = settings.getString("OMILJ", null);
		// The anonymous TypeToken subclass keeps the generic type ArrayList<DetailItem>, so Gson
		// builds DetailItem elements.
		Type type = new TypeToken<ArrayList<DetailItem>>() {
		}.getType();
		// When the key is absent, getString returns null, Gson returns null for null input, and
		// the check below falls back to an empty list.
		favorites = gson.fromJson(json, type);
		if (favorites == null) {
			favorites = new ArrayList<DetailItem>();
		}
	}

	private void saveFavorites() {
		SharedPreferences settings = getActivity().getSharedPreferences(NoktiFragment.favoritesPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		// The whole list is serialized and overwrites the previous value under the same key;
		// commit writes synchronously.
		String json = gson.toJson(favorites);
		editor.putString("OMILJ", json);
		editor.commit();
	}

	/**
	 * Lists every gallery in a grid. A tap sets selectedIndex, shows that gallery's image,
	 * rebuilds the color strip and closes the dialog.
	 */
	private void showManufacturerDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_grid_boje);
		dialog.setCancelable(true);
		ManufacturerAdapter adapter = new ManufacturerAdapter(getActivity(), nailPolishes, "Nokti");
		GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectedIndex = position;
				// selectedIndex must be set before selectNail, which reads it for every field it
				// fills.
				imageLoader.displayImage("http://www.catalog.example/" + nailPolishes.get(selectedIndex).description, manufacturerImage);
				selectNail();
				dialog.dismiss();
			}
		});
		Button btDialogClose = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		btDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Namestanje fonta
		TextView tv = (TextView) dialog.findViewById(R.id.tvProizvodjac);
		tv.setTypeface(FontLoader.getFont(1));
		dialog.show();
	}

	/**
	 * Lists saved favorites. A tap opens the final screen with the stored logo, color and name,
	 * with isShare false so that screen only displays the color.
	 */
	private void showFavoritesDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_omiljene_boje);
		dialog.setCancelable(true);
		FavoritesAdapter adapter = new FavoritesAdapter(getActivity(), favorites, "Nokti");
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d("NoktiFragment", "Kliknuo position" + position + " Kod boje: " + favorites.get(position).count);
				Intent intent = new Intent("com.welrilia.dm.NOK_KRAJ");
				intent.putExtra("Logo", favorites.get(position).description);
				intent.putExtra("Boja", favorites.get(position).count);
				intent.putExtra("NazivBoje", favorites.get(position).name);
				intent.putExtra("isShare", false);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		Button btDialogClose = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		btDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Namestanje fonta
		TextView tv = (TextView) dialog.findViewById(R.id.tvTitle);
		tv.setTypeface(FontLoader.getFont(1));
		// Runs however the dialog closes (item tap, close button or cancel), so the button label
		// is refreshed against the current favorites.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateFavoriteButton();
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the color strip for nailPolishes[selectedIndex], starting at its first image. The
	 * gallery's images list must not be empty, because get(0) would throw.
	 */
	private void selectNail() {
		scrollPosition = 0;
		scroller.clearSelection();
		colorValue = nailPolishes.get(selectedIndex).images.get(0).color;
		colorName = nailPolishes.get(selectedIndex).images.get(0).name;
		// The adapter is built with scrollPosition, which is 0 here, and is attached to the
		// scroller below.
		galleryAdapter = new ColorGalleryAdapter(getActivity(), nailPolishes.get(selectedIndex).images, scroller, scrollPosition, R.layout.galery_nokti, true, "");
		colorView.setBackgroundColor(colorValue);
		currentFavorite.name = colorName;
		currentFavorite.count = colorValue;
		currentFavorite.title = nailPolishes.get(selectedIndex).title;
		currentFavorite.description = nailPolishes.get(selectedIndex).description;
		scroller.attach(getActivity(), galleryAdapter);
		scroller.scrollToPosition(scrollPosition, true);
		// Called after currentFavorite is filled, so the add/remove label matches the newly shown
		// color.
		updateFavoriteButton();
		Log.d("NoktiFragment", "Proizvodjac" + nailPolishes.get(0).title);
		Log.d("NoktiFragment", "Slika" + nailPolishes.get(0).description);
		// Each color tap repaints the view and refills currentFavorite. Title and description are
		// re-read through selectedIndex, so they stay tied to the gallery shown.
		galleryAdapter.setClickListener(new ColorGalleryAdapter.ColorClickListener() {
			@Override
			public void onColorClick(int boja, String naziv) {
				colorValue = boja;
				colorName = naziv;
				colorView.setBackgroundColor(boja);
				currentFavorite.name = naziv;
				currentFavorite.count = boja;
				currentFavorite.title = nailPolishes.get(selectedIndex).title;
				currentFavorite.description = nailPolishes.get(selectedIndex).description;
				updateFavoriteButton();
			}
		});
	}

	/**
	 * The label and isAddAction are set together, so the click handler's branch always matches the
	 * text the user saw.
	 */
	private void updateFavoriteButton() {
		if (indexOfFavorite(currentFavorite) == -1) {
			favoriteButton.setText(getActivity().getString(R.string.dodaj_u_omiljene_nok));
			isAddAction = true;
		}
		else {
			favoriteButton.setText(getActivity().getString(R.string.ukloni_iz_omiljenih_nok));
			isAddAction = false;
		}
	}

	/**
	 * A match needs equal name, count and title; description is ignored. For example, entries
	 * ("Red", 0xFFFF0000, "A") and ("Red", 0xFFFF0000, "A") with different descriptions count as
	 * the same. Returns the first matching index, or -1.
	 */
	private int indexOfFavorite(DetailItem f) {
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).name.compareTo(f.name) == 0 && favorites.get(i).count == f.count && favorites.get(i).title.compareTo(f.title) == 0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.activity_nokti, container, false);
		colorView = v.findViewById(R.id.viewNokti);
		scroller = (CenterLockHorizontalScrollview) v.findViewById(R.id.scrollView);
		manufacturerImage = (ImageView) v.findViewById(R.id.ivProizvodjac);
		manufacturerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("NoktiFragment", "Klik IV proizv");
				// The picker opens only when there are at least two galleries; with one or none, a
				// toast is shown instead.
				if (nailPolishes.size() > 1) {
					showManufacturerDialog();
				}
				else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.ne_postoje_drugi_nokti), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Uses the same cache name as the final screen's loader.
		FileCache fileCache = new FileCache(getActivity(), "Nokti");
		imageLoader = new DiscountImageLoader(getActivity(), fileCache, true, R.drawable.dm_stub_prom);
		if (nailPolishes.size() > 0) {
			imageLoader.displayImage("http://www.catalog.example/" + nailPolishes.get(0).description, manufacturerImage);
			// Once the first image has loaded, every gallery's image is prefetched so the
			// manufacturer grid can show them.
			imageLoader.setListener(new ImageLoadListener() {
				@Override
				public void onImageLoaded(boolean result) {
					for (int i = 0; i < nailPolishes.size(); i++) {
						imageLoader.prefetch("http://www.catalog.example/" + nailPolishes.get(i).description);
					}
				}
			});
		}
		favoriteButton = (Button) v.findViewById(R.id.btnDodajOmiljene);
		Button favoritesButton = (Button) v.findViewById(R.id.btnOmiljeni);
		Button share = (Button) v.findViewById(R.id.btnPodeli);
		favoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailItem df = new DetailItem(currentFavorite);
				// The index is computed before branching and is used only by the remove branch.
				int index = indexOfFavorite(df);
				if (isAddAction) {
					favorites.add(new DetailItem(df));
					saveFavorites();
					// Reloading after the save replaces the list with the stored version.
					loadFavorites();
					Toast.makeText(getActivity(), df.title + " " + df.name + getActivity().getString(R.string.dodata_u_omilj), Toast.LENGTH_SHORT).show();
				}
				else {
					// isAddAction is false only when updateFavoriteButton found a match, so index
					// is that match as long as favorites has not changed since.
					favorites.remove(index);
					saveFavorites();
					loadFavorites();
					Toast.makeText(getActivity(), df.title + " " + df.name + getActivity().getString(R.string.uklonjena_iz_omilj), Toast.LENGTH_SHORT).show();
				}
				updateFavoriteButton();
			}
		});
		favoritesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list shows a toast instead of an empty dialog.
				if (favorites.size() > 0) {
					showFavoritesDialog();
				}
				else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.lista_omilj_prazna), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Sends the current gallery and color with isShare true, so the final screen captures and
		// shares its layout.
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.welrilia.dm.NOK_KRAJ");
				intent.putExtra("Logo", nailPolishes.get(selectedIndex).description);
				intent.putExtra("Boja", colorValue);
				intent.putExtra("NazivBoje", colorName);
				intent.putExtra("isShare", true);
				startActivity(intent);
			}
		});
		// With no galleries, selectNail is skipped because it reads
		// nailPolishes.get(selectedIndex), and the favorite and share buttons are hidden and
		// disabled.
		if (nailPolishes.size() > 0) {
			favoriteButton.setVisibility(View.VISIBLE);
			favoriteButton.setEnabled(true);
			share.setVisibility(View.VISIBLE);
			share.setEnabled(true);
			selectNail();
		}
		else {
			favoriteButton.setVisibility(View.GONE);
			favoriteButton.setEnabled(false);
			share.setVisibility(View.GONE);
			share.setEnabled(false);
		}
		TextView tv = (TextView) v.findViewById(R.id.tvTitle);
		tv.setTypeface(FontLoader.getFont(1));
		favoriteButton.setTypeface(FontLoader.getFont(1));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The two fresh lists are replaced right away: favorites by loadFavorites and nailPolishes
		// by the application's list.
		super.onCreate(savedInstanceState);
		nailPolishes = new ArrayList<Gallery>();
		favorites = new ArrayList<DetailItem>();
		loadFavorites();
		nailPolishes = ((DM) getActivity().getApplication()).getGalleries();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the scroller's current item.
		scrollPosition = scroller.getCurrentItem();
	}
}

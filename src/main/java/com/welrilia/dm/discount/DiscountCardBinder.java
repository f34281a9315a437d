/*
 * Fills up to three product cards ("pop" cards 1, 2 and 3) inside one root view from a shared list
 * of Discount objects, each card drawn from one list entry. For each card it looks up a fixed set
 * of views by numbered ids, sets their typefaces and text, and shows or hides each part depending
 * on whether the matching field is empty or "0". The card image is handed to a DiscountImageLoader
 * built once in the constructor on top of a FileCache. bindRow fills consecutive cards from one
 * start index, while bindFirst, bindSecond and bindThird fill one card each from any index.
 * hideAll blanks card 1 before a later bind shows it again.
 */
package com.welrilia.dm.discount;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.TextViewHelper;

import java.util.ArrayList;

/**
 * Binds discount data to the three pop cards of a page.
 */
public class DiscountCardBinder {

	/**
	 * Prefix for every card image URL; it ends in a slash and imagePath is appended with no
	 * separator check, so a path "img/a.jpg" yields this base followed directly by img/a.jpg.
	 */
	private String imageBaseUrl = "http://www.shop.example/";
	/**
	 * Public, so callers can reach the same loader (and through it the same cache) that the binds
	 * use for the card images.
	 */
	public DiscountImageLoader imageLoader;
	/**
	 * Held for its application context, which is used to build the cache and loader and to read
	 * the label strings on every bind.
	 */
	private Activity activity;
	/**
	 * Every card view is found by id under this root, so all three cards must live inside it for
	 * the findViewById casts to succeed.
	 */
	private View rootView;
	/**
	 * Holds the caller's list reference, not a copy, so each bind reads the list's current size
	 * and entries at the moment of the call.
	 */
	private ArrayList<Discount> products;
	/**
	 * Image cache passed into the loader; it is kept only as a field after construction.
	 */
	private FileCache cache;
	
	/**
	 * Creates the image cache and the image loader used for the cards.
	 * @param activity
	 * @param products
	 * @param start
	 * @param view plain root view that contains sub views
	 */
	public DiscountCardBinder(Activity activity, ArrayList<Discount> products, int start, View view){
		
		rootView = view;
		this.activity = activity;
		this.products = products;
		// Each binder creates its own FileCache named "Popusti" from the application context, so
		// two binders on the same page build two cache objects under the same name.
		cache = new FileCache(this.activity.getApplicationContext(),
				"Popusti");
		// The loader gets the shared cache, a boolean flag and a drawable resource id; what the
		// flag and the drawable do is decided inside DiscountImageLoader.
		this.imageLoader = new DiscountImageLoader(this.activity.getApplicationContext(), cache, true, R.drawable.poz_prazno_popusti);

	}
	

	
	/**
	 * Hides the views of the first pop card.
	 */
	public void hideAll(){
		// Looks up only card 1's text views and the brand marker view; the card 1 image and every
		// view of cards 2 and 3 are left as they were.
		TextView tvProizvodjac1 = (TextView) rootView.findViewById(R.id.tvProizvodjac1);
		TextView tvNaziv1 = (TextView) rootView.findViewById(R.id.tvNaziv1);
		TextView tvOpis1 = (TextView) rootView.findViewById(R.id.tvOpis1);
		TextView tvKolicina1 = (TextView) rootView.findViewById(R.id.tvKolicina1);
		TextView tvCenaPre1 = (TextView) rootView.findViewById(R.id.tvCenaPre1);
		TextView tvNovaCena1 = (TextView) rootView.findViewById(R.id.tvNovaCena1);
		TextView tvUstaeda1 = (TextView) rootView.findViewById(R.id.tvUstaeda1);
		TextView tvPopust1 = (TextView) rootView.findViewById(R.id.tvPopust1);
		TextView tvVazi1 = (TextView) rootView.findViewById(R.id.tvVazi1);
		View viewDmMarka1 = rootView.findViewById(R.id.viewDmMarka1);
		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef1);
		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM1);
		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz1);
		
    	// INVISIBLE rather than GONE keeps each view's laid-out space, so card 1 stays the same
    	// size while blank; bindRow and bindFirst set the always-present views back to VISIBLE.
    	tvProizvodjac1.setVisibility(View.INVISIBLE);
    	tvNaziv1.setVisibility(View.INVISIBLE);
    	tvOpis1.setVisibility(View.INVISIBLE);
    	tvKolicina1.setVisibility(View.INVISIBLE);
    	tvCenaPre1.setVisibility(View.INVISIBLE);
    	tvNovaCena1.setVisibility(View.INVISIBLE);
    	tvUstaeda1.setVisibility(View.INVISIBLE);
    	tvPopust1.setVisibility(View.INVISIBLE);
    	tvVazi1.setVisibility(View.INVISIBLE);
    	tvRef.setVisibility(View.INVISIBLE);
    	tvKM.setVisibility(View.INVISIBLE);
    	tvCenaRaz.setVisibility(View.INVISIBLE);
    	viewDmMarka1.setVisibility(View.INVISIBLE);
    	
    	
	}
	
	/**
	 * Binds up to three pop cards in given view.
	 * @param rowIndex index in products arrayList of the first card
	 */
	public void bindRow(int rowIndex){
		
		// Read once and used by all three guards, so rowIndex is checked against the same size for
		// each card.
		int count = products.size();

		// Only the upper bound is checked; a negative rowIndex reaches products.get and throws
		// IndexOutOfBoundsException. If rowIndex is past the end, no card is touched and the
		// method returns with the views unchanged.
		if(rowIndex < count){
			
    		// The URL is the base string plus the entry's imagePath; the loader fills ivPop1 with
    		// the image or its placeholder.
    		ImageView ivPop1 = (ImageView) rootView.findViewById(R.id.ivPop1);
    		imageLoader.displayImage(imageBaseUrl + products.get(rowIndex).imagePath, ivPop1);
    		TextView tvProizvodjac1 = (TextView) rootView.findViewById(R.id.tvProizvodjac1);
    		TextView tvNaziv1 = (TextView) rootView.findViewById(R.id.tvNaziv1);
    		TextView tvOpis1 = (TextView) rootView.findViewById(R.id.tvOpis1);
    		TextView tvKolicina1 = (TextView) rootView.findViewById(R.id.tvKolicina1);
    		TextView tvCenaPre1 = (TextView) rootView.findViewById(R.id.tvCenaPre1);
    		TextView tvNovaCena1 = (TextView) rootView.findViewById(R.id.tvNovaCena1);
    		TextView tvUstaeda1 = (TextView) rootView.findViewById(R.id.tvUstaeda1);
    		TextView tvPopust1 = (TextView) rootView.findViewById(R.id.tvPopust1);
    		TextView tvVazi1 = (TextView) rootView.findViewById(R.id.tvVazi1);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef1);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM1);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz1);
    		
    		// Typefaces are set again on every bind. Index 1 is used for manufacturer, name, old
    		// price, savings, discount and reference; 0 for description, quantity and validity; 2
    		// for the new price and its two companion views.
    		tvProizvodjac1.setTypeface(FontLoader.getFont(1));
    		tvNaziv1.setTypeface(FontLoader.getFont(1));
    		tvOpis1.setTypeface(FontLoader.getFont(0));
    		tvKolicina1.setTypeface(FontLoader.getFont(0));
    		tvCenaPre1.setTypeface(FontLoader.getFont(1));
    		tvNovaCena1.setTypeface(FontLoader.getFont(2));
    		tvUstaeda1.setTypeface(FontLoader.getFont(1));
    		tvPopust1.setTypeface(FontLoader.getFont(1));
    		tvVazi1.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka1 = rootView.findViewById(R.id.viewDmMarka1);
    		
    		tvProizvodjac1.setText(products.get(rowIndex).manufacturer);
    		tvNaziv1.setText(products.get(rowIndex).name);
    		tvOpis1.setText(products.get(rowIndex).description);
    		// hideAll may have hidden these; they have no empty state of their own.
    		tvProizvodjac1.setVisibility(View.VISIBLE);
    		tvNaziv1.setVisibility(View.VISIBLE);
    		tvOpis1.setVisibility(View.VISIBLE);
    		tvVazi1.setVisibility(View.VISIBLE);
    		// These four strings must be non-null, because length() is called on each below and a
    		// null throws NullPointerException.
    		String sKolicina = products.get(rowIndex).quantity;
    		String sCeraPre = products.get(rowIndex).oldPrice;
    		String sNovaCena = products.get(rowIndex).newPrice;
    		String sUstaeda = products.get(rowIndex).savings;
    		
    		// An empty quantity uses GONE, so the row collapses and the views below it move up; a
    		// non-empty one is shown as-is.
    		if(sKolicina.length() == 0){
    			tvKolicina1.setVisibility(View.GONE);
    		}else{
    			tvKolicina1.setVisibility(View.VISIBLE);
    			tvKolicina1.setText(sKolicina);
    		}
    		
    		// A non-empty old price is combined with the R.string.pre label and the literal "RSD"
    		// by TextViewHelper.setFormattedText; the text layout itself comes from that helper.
    		if(sCeraPre.length() == 0){
    			tvCenaPre1.setVisibility(View.GONE);
    		}else{
    			tvCenaPre1.setVisibility(View.VISIBLE);
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre1, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// The new price takes up three views, which are hidden or shown together, so the two
    		// companion views never remain when there is no new price.
    		if(sNovaCena.length() == 0){
    			tvNovaCena1.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena1.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				// setSplitText receives one price string and spreads it over three views; the
				// argument order is the price view, then tvCenaRaz, then tvKM, which differs from
				// the order of the visibility calls above.
				TextViewHelper.setSplitText(tvNovaCena1, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}

    		// Savings follows the same pattern as the old price, with the R.string.usteda label.
    		if(sUstaeda.length() == 0){
    			tvUstaeda1.setVisibility(View.GONE);
    		}else{
    			tvUstaeda1.setVisibility(View.VISIBLE);
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda1, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(rowIndex).reference;
    		
    		// TextUtils.isEmpty is true for both null and "", and the || short-circuits, so a null
    		// reference never reaches compareTo. Unlike the four strings above, reference may be
    		// null; "" and "0" both hide the view.
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}
    		
    		String popust = products.get(rowIndex).discount;
    		// Only the exact string "0" hides the discount badge, and it uses INVISIBLE so the
    		// badge keeps its space. Any other value, including "" or "0.0", is shown, and a null
    		// discount throws NullPointerException.
    		if(popust.compareTo("0") == 0){
    			tvPopust1.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust1.setText(popust);
    			tvPopust1.setVisibility(View.VISIBLE);
    		}
    		// The boolean isDmBrand decides the marker view directly; INVISIBLE keeps its space,
    		// as with the discount badge.
    		if(products.get(rowIndex).isDmBrand){
    			viewDmMarka1.setVisibility(View.VISIBLE);
    		}else{
    			viewDmMarka1.setVisibility(View.INVISIBLE);
    		}
    		// The validity line is the R.string.vaziDo label, one space, then validUntil as given;
    		// a null validUntil becomes the text "null" through string concatenation.
    		tvVazi1.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(rowIndex).validUntil);
			
			// Moving to the next entry makes the next block read the following product. With five
			// products and rowIndex 3, card 1 gets entry 3, card 2 gets entry 4, and card 3 is
			// skipped because 5 < 5 is false.
			rowIndex++;
		}
		
		// Reached with rowIndex already advanced past card 1. If card 1 was bound, this block uses
		// the next entry; if not, rowIndex was already out of range here too.
		if(rowIndex < count){
			
    		ImageView ivPop2 = (ImageView) rootView.findViewById(R.id.ivPop2);
    		imageLoader.displayImage(imageBaseUrl + products.get(rowIndex).imagePath, ivPop2);
    		// Unlike card 1, this block does not set the manufacturer, name, description or
    		// validity views to VISIBLE; hideAll never hides card 2, so their visibility stays as
    		// the layout or an earlier bind left it.
    		TextView tvProizvodjac2 = (TextView) rootView.findViewById(R.id.tvProizvodjac2);
    		TextView tvNaziv2 = (TextView) rootView.findViewById(R.id.tvNaziv2);
    		TextView tvOpis2 = (TextView) rootView.findViewById(R.id.tvOpis2);
    		TextView tvKolicina2 = (TextView) rootView.findViewById(R.id.tvKolicina2);
    		TextView tvCenaPre2 = (TextView) rootView.findViewById(R.id.tvCenaPre2);
    		TextView tvNovaCena2 = (TextView) rootView.findViewById(R.id.tvNovaCena2);
    		TextView tvUstaeda2 = (TextView) rootView.findViewById(R.id.tvUstaeda2);
    		TextView tvPopust2 = (TextView) rootView.findViewById(R.id.tvPopust2);
    		TextView tvVazi2 = (TextView) rootView.findViewById(R.id.tvVazi2);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef2);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM2);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz2);
    		
    		tvProizvodjac2.setTypeface(FontLoader.getFont(1));
    		tvNaziv2.setTypeface(FontLoader.getFont(1));
    		tvOpis2.setTypeface(FontLoader.getFont(0));
    		tvKolicina2.setTypeface(FontLoader.getFont(0));
    		tvCenaPre2.setTypeface(FontLoader.getFont(1));
    		tvNovaCena2.setTypeface(FontLoader.getFont(2));
    		tvUstaeda2.setTypeface(FontLoader.getFont(1));
    		tvPopust2.setTypeface(FontLoader.getFont(1));
    		tvVazi2.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka2 = rootView.findViewById(R.id.viewDmMarka2);
    		
    		tvProizvodjac2.setText(products.get(rowIndex).manufacturer);
    		tvNaziv2.setText(products.get(rowIndex).name);
    		tvOpis2.setText(products.get(rowIndex).description);
    		// Same non-null requirement as for card 1: length() is called on each of these four
    		// strings.
    		String sKolicina = products.get(rowIndex).quantity;
    		String sCeraPre = products.get(rowIndex).oldPrice;
    		String sNovaCena = products.get(rowIndex).newPrice;
    		String sUstaeda = products.get(rowIndex).savings;
    		
    		if(sKolicina.length() == 0){
    			tvKolicina2.setVisibility(View.GONE);
    		}else{
    			tvKolicina2.setVisibility(View.VISIBLE);
    			tvKolicina2.setText(sKolicina);
    		}
    		
    		if(sCeraPre.length() == 0){
    			tvCenaPre2.setVisibility(View.GONE);
    		}else{
    			tvCenaPre2.setVisibility(View.VISIBLE);
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre2, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// The new price and its two companion views on card 2 are hidden or shown as a group,
    		// as on card 1.
    		if(sNovaCena.length() == 0){
    			tvNovaCena2.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena2.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				TextViewHelper.setSplitText(tvNovaCena2, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}
    		
    		if(sUstaeda.length() == 0){
    			tvUstaeda2.setVisibility(View.GONE);
    		}else{
    			tvUstaeda2.setVisibility(View.VISIBLE);
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda2, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(rowIndex).reference;
    		
    		// Null, "" or "0" hides card 2's reference with GONE.
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}
    		
    		String popust = products.get(rowIndex).discount;
    		// The exact string "0" hides card 2's badge with INVISIBLE; any other non-null value
    		// is shown.
    		if(popust.compareTo("0") == 0){
    			tvPopust2.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust2.setText(popust);
    			tvPopust2.setVisibility(View.VISIBLE);
    		}
    		if(products.get(rowIndex).isDmBrand){
    			viewDmMarka2.setVisibility(View.VISIBLE);
    		}else{
    			viewDmMarka2.setVisibility(View.INVISIBLE);
    		}
    		// Builds the same label-plus-date text as card 1, into card 2's validity view.
    		tvVazi2.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(rowIndex).validUntil);
			
			rowIndex++;
		}
		
		// Third and last card; it runs only when two earlier entries were in range or rowIndex
		// began two or more below count minus one. If the list runs out first, card 3 keeps
		// whatever it showed before.
		if(rowIndex < count){

    		ImageView ivPop3 = (ImageView) rootView.findViewById(R.id.ivPop3);
    		// Image request for card 3, using the same base prefix and loader as the other cards.
    		imageLoader.displayImage(imageBaseUrl + products.get(rowIndex).imagePath, ivPop3);
    		TextView tvProizvodjac3 = (TextView) rootView.findViewById(R.id.tvProizvodjac3);
    		TextView tvNaziv3 = (TextView) rootView.findViewById(R.id.tvNaziv3);
    		TextView tvOpis3 = (TextView) rootView.findViewById(R.id.tvOpis3);
    		TextView tvKolicina3 = (TextView) rootView.findViewById(R.id.tvKolicina3);
    		TextView tvCenaPre3 = (TextView) rootView.findViewById(R.id.tvCenaPre3);
    		TextView tvNovaCena3 = (TextView) rootView.findViewById(R.id.tvNovaCena3);
    		TextView tvUstaeda3 = (TextView) rootView.findViewById(R.id.tvUstaeda3);
    		TextView tvPopust3 = (TextView) rootView.findViewById(R.id.tvPopust3);
    		TextView tvVazi3 = (TextView) rootView.findViewById(R.id.tvVazi3);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef3);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM3);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz3);
    		
    		tvProizvodjac3.setTypeface(FontLoader.getFont(1));
    		tvNaziv3.setTypeface(FontLoader.getFont(1));
    		tvOpis3.setTypeface(FontLoader.getFont(0));
    		tvKolicina3.setTypeface(FontLoader.getFont(0));
    		tvCenaPre3.setTypeface(FontLoader.getFont(1));
    		tvNovaCena3.setTypeface(FontLoader.getFont(2));
    		tvUstaeda3.setTypeface(FontLoader.getFont(1));
    		tvPopust3.setTypeface(FontLoader.getFont(1));
    		tvVazi3.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka3 = rootView.findViewById(R.id.viewDmMarka3);
    		
    		tvProizvodjac3.setText(products.get(rowIndex).manufacturer);
    		tvNaziv3.setText(products.get(rowIndex).name);
    		tvOpis3.setText(products.get(rowIndex).description);
    		// Same non-null requirement applies to card 3's four strings.
    		String sKolicina = products.get(rowIndex).quantity;
    		String sCeraPre = products.get(rowIndex).oldPrice;
    		String sNovaCena = products.get(rowIndex).newPrice;
    		String sUstaeda = products.get(rowIndex).savings;
    		
    		if(sKolicina.length() == 0){
    			tvKolicina3.setVisibility(View.GONE);
    		}else{
    			tvKolicina3.setVisibility(View.VISIBLE);
    			tvKolicina3.setText(sKolicina);
    		}
    		
    		if(sCeraPre.length() == 0){
    			tvCenaPre3.setVisibility(View.GONE);
    		}else{
    			tvCenaPre3.setVisibility(View.VISIBLE);
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre3, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// Card 3's price group is hidden or shown as one unit, matching cards 1 and 2.
    		if(sNovaCena.length() == 0){
    			tvNovaCena3.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena3.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				TextViewHelper.setSplitText(tvNovaCena3, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}
    		
    		if(sUstaeda.length() == 0){
    			tvUstaeda3.setVisibility(View.GONE);
    		}else{
    			tvUstaeda3.setVisibility(View.VISIBLE);
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda3, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(rowIndex).reference;
    		
    		// Card 3's reference uses the same null, "" or "0" test as the other cards.
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}
    		
    		String popust = products.get(rowIndex).discount;
    		// Exact "0" makes card 3's badge INVISIBLE; any other value is written and shown.
    		if(popust.compareTo("0") == 0){
    			tvPopust3.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust3.setText(popust);
    			tvPopust3.setVisibility(View.VISIBLE);
    		}
    		if(products.get(rowIndex).isDmBrand){
    			viewDmMarka3.setVisibility(View.VISIBLE);
    		}else{
    			viewDmMarka3.setVisibility(View.INVISIBLE);
    		}
    		// Card 3 validity text: label, one space, then validUntil.
    		tvVazi3.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(rowIndex).validUntil);
			
			rowIndex++;
		}

	}
	
	/**
	 * Binds first pop card.
	 * @param index position of pop card 
	 */
	public void bindFirst(final int index){
		
		// Binds card 1 from any list position, with the same steps and rules as the first block of
		// bindRow. It only checks index against size, so a negative index throws; an index at or
		// past the end leaves card 1 unchanged, including anything hideAll blanked.
		if(index < products.size()){
    		ImageView ivPop1 = (ImageView) rootView.findViewById(R.id.ivPop1);
    		// Starts the image request before the text is filled; the image fill itself is left to
    		// the loader.
    		imageLoader.displayImage(imageBaseUrl + products.get(index).imagePath, ivPop1);
    		TextView tvProizvodjac1 = (TextView) rootView.findViewById(R.id.tvProizvodjac1);
    		TextView tvNaziv1 = (TextView) rootView.findViewById(R.id.tvNaziv1);
    		TextView tvOpis1 = (TextView) rootView.findViewById(R.id.tvOpis1);
    		TextView tvKolicina1 = (TextView) rootView.findViewById(R.id.tvKolicina1);
    		TextView tvCenaPre1 = (TextView) rootView.findViewById(R.id.tvCenaPre1);
    		TextView tvNovaCena1 = (TextView) rootView.findViewById(R.id.tvNovaCena1);
    		TextView tvUstaeda1 = (TextView) rootView.findViewById(R.id.tvUstaeda1);
    		TextView tvPopust1 = (TextView) rootView.findViewById(R.id.tvPopust1);
    		TextView tvVazi1 = (TextView) rootView.findViewById(R.id.tvVazi1);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef1);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM1);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz1);
    		
    		// Same typeface indexes per view as in bindRow, so a card looks the same whichever
    		// method bound it.
    		tvProizvodjac1.setTypeface(FontLoader.getFont(1));
    		tvNaziv1.setTypeface(FontLoader.getFont(1));
    		tvOpis1.setTypeface(FontLoader.getFont(0));
    		tvKolicina1.setTypeface(FontLoader.getFont(0));
    		tvCenaPre1.setTypeface(FontLoader.getFont(1));
    		tvNovaCena1.setTypeface(FontLoader.getFont(2));
    		tvUstaeda1.setTypeface(FontLoader.getFont(1));
    		tvPopust1.setTypeface(FontLoader.getFont(1));
    		tvVazi1.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka1 = rootView.findViewById(R.id.viewDmMarka1);
    		
    		tvProizvodjac1.setText(products.get(index).manufacturer);
    		tvNaziv1.setText(products.get(index).name);
    		tvOpis1.setText(products.get(index).description);
    		// hideAll may have hidden these; they have no empty state of their own.
    		tvProizvodjac1.setVisibility(View.VISIBLE);
    		tvNaziv1.setVisibility(View.VISIBLE);
    		tvOpis1.setVisibility(View.VISIBLE);
    		tvVazi1.setVisibility(View.VISIBLE);
    		// quantity, oldPrice, newPrice and savings must be non-null here too, since length()
    		// is called on each.
    		String sKolicina = products.get(index).quantity;
    		String sCeraPre = products.get(index).oldPrice;
    		String sNovaCena = products.get(index).newPrice;
    		String sUstaeda = products.get(index).savings;
    		
    		if(sKolicina.length() == 0){
    			tvKolicina1.setVisibility(View.GONE);
    		}else{
    			tvKolicina1.setVisibility(View.VISIBLE);
    			tvKolicina1.setText(sKolicina);
    		}
    		
    		// An empty old price collapses its row with GONE; otherwise the label, value and "RSD"
    		// go through setFormattedText.
    		if(sCeraPre.length() == 0){
    			tvCenaPre1.setVisibility(View.GONE);
    		}else{
    			tvCenaPre1.setVisibility(View.VISIBLE);
    			
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre1, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// The three new-price views stay in step: all GONE for an empty price, or all VISIBLE
    		// before setSplitText fills them.
    		if(sNovaCena.length() == 0){
    			tvNovaCena1.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena1.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				TextViewHelper.setSplitText(tvNovaCena1, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}

    		// Savings row: GONE when empty, otherwise the R.string.usteda label plus value through
    		// the helper.
    		if(sUstaeda.length() == 0){
    			tvUstaeda1.setVisibility(View.GONE);
    		}else{
    			tvUstaeda1.setVisibility(View.VISIBLE);
    			
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda1, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(index).reference;
    		
    		// reference may be null; isEmpty covers null and "" before compareTo runs.
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}
    		
    		
    		String popust = products.get(index).discount;
    		// The exact string "0" is the only value that hides the badge, and it keeps its space
    		// with INVISIBLE.
    		if(popust.compareTo("0") == 0){
    			tvPopust1.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust1.setText(popust);
    			tvPopust1.setVisibility(View.VISIBLE);
    		}
    		if(products.get(index).isDmBrand){
    			viewDmMarka1.setVisibility(View.VISIBLE);
    		}else{
    			viewDmMarka1.setVisibility(View.INVISIBLE);
    		}
    		// Sets the validity text that was set to VISIBLE earlier in this method.
    		tvVazi1.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(index).validUntil);
		}
		
	}
	
	/**
	 * Binds second pop card.
	 * @param index position of pop card
	 */
	public void bindSecond(final int index){
		// Binds card 2 from any index; same bounds rule as bindFirst, with a negative index
		// throwing and an out-of-range one leaving card 2 unchanged.
		if(index < products.size()){
		
    		ImageView ivPop2 = (ImageView) rootView.findViewById(R.id.ivPop2);
    		// Card 2's image comes from the base prefix plus this entry's imagePath.
    		imageLoader.displayImage(imageBaseUrl + products.get(index).imagePath, ivPop2);
    		TextView tvProizvodjac2 = (TextView) rootView.findViewById(R.id.tvProizvodjac2);
    		TextView tvNaziv2 = (TextView) rootView.findViewById(R.id.tvNaziv2);
    		TextView tvOpis2 = (TextView) rootView.findViewById(R.id.tvOpis2);
    		TextView tvKolicina2 = (TextView) rootView.findViewById(R.id.tvKolicina2);
    		TextView tvCenaPre2 = (TextView) rootView.findViewById(R.id.tvCenaPre2);
    		TextView tvNovaCena2 = (TextView) rootView.findViewById(R.id.tvNovaCena2);
    		TextView tvUstaeda2 = (TextView) rootView.findViewById(R.id.tvUstaeda2);
    		TextView tvPopust2 = (TextView) rootView.findViewById(R.id.tvPopust2);
    		TextView tvVazi2 = (TextView) rootView.findViewById(R.id.tvVazi2);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef2);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM2);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz2);
    		
    		tvProizvodjac2.setTypeface(FontLoader.getFont(1));
    		tvNaziv2.setTypeface(FontLoader.getFont(1));
    		tvOpis2.setTypeface(FontLoader.getFont(0));
    		tvKolicina2.setTypeface(FontLoader.getFont(0));
    		tvCenaPre2.setTypeface(FontLoader.getFont(1));
    		tvNovaCena2.setTypeface(FontLoader.getFont(2));
    		tvUstaeda2.setTypeface(FontLoader.getFont(1));
    		tvPopust2.setTypeface(FontLoader.getFont(1));
    		tvVazi2.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka2 = rootView.findViewById(R.id.viewDmMarka2);
    		
    		// No VISIBLE reset for these text views, unlike bindFirst; only card 1 is ever hidden
    		// by hideAll.
    		tvProizvodjac2.setText(products.get(index).manufacturer);
    		tvNaziv2.setText(products.get(index).name);
    		tvOpis2.setText(products.get(index).description);
    		String sKolicina = products.get(index).quantity;
    		String sCeraPre = products.get(index).oldPrice;
    		String sNovaCena = products.get(index).newPrice;
    		String sUstaeda = products.get(index).savings;
    		
    		// Empty quantity collapses card 2's quantity row; otherwise the raw string is shown.
    		if(sKolicina.length() == 0){
    			tvKolicina2.setVisibility(View.GONE);
    		}else{
    			tvKolicina2.setVisibility(View.VISIBLE);
    			tvKolicina2.setText(sKolicina);
    		}
    		
    		if(sCeraPre.length() == 0){
    			tvCenaPre2.setVisibility(View.GONE);
    		}else{
    			tvCenaPre2.setVisibility(View.VISIBLE);
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre2, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// Card 2's three price views are hidden or shown together.
    		if(sNovaCena.length() == 0){
    			tvNovaCena2.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena2.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				TextViewHelper.setSplitText(tvNovaCena2, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}
    		
    		if(sUstaeda.length() == 0){
    			tvUstaeda2.setVisibility(View.GONE);
    		}else{
    			tvUstaeda2.setVisibility(View.VISIBLE);
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda2, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(index).reference;
    		
    		// Null, "" or "0" hides card 2's reference.
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}
    		
    		String popust = products.get(index).discount;
    		// Card 2's badge is hidden only for the exact "0".
    		if(popust.compareTo("0") == 0){
    			tvPopust2.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust2.setText(popust);
    			tvPopust2.setVisibility(View.VISIBLE);
    		}
     		if(products.get(index).isDmBrand){
    			viewDmMarka2.setVisibility(View.VISIBLE);
    		}else{
    			viewDmMarka2.setVisibility(View.INVISIBLE);
    		}
     		// Validity text for card 2: label, space, validUntil.
     		tvVazi2.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(index).validUntil);

		}
	
	}

	/**
	 * Binds third pop card.
	 * @param index position of pop card
	 */
	public void bindThird(final int index){
		
		// Binds card 3 from any index; as with the other single-card methods, only the upper bound
		// is checked, so a negative index throws and one past the end leaves the card unchanged.
		if(index < products.size()){

    		ImageView ivPop3 = (ImageView) rootView.findViewById(R.id.ivPop3);
    		// Card 3's image request uses the same loader and cache as every other card.
    		imageLoader.displayImage(imageBaseUrl + products.get(index).imagePath, ivPop3);
    		TextView tvProizvodjac3 = (TextView) rootView.findViewById(R.id.tvProizvodjac3);
    		TextView tvNaziv3 = (TextView) rootView.findViewById(R.id.tvNaziv3);
    		TextView tvOpis3 = (TextView) rootView.findViewById(R.id.tvOpis3);
    		TextView tvKolicina3 = (TextView) rootView.findViewById(R.id.tvKolicina3);
    		TextView tvCenaPre3 = (TextView) rootView.findViewById(R.id.tvCenaPre3);
    		TextView tvNovaCena3 = (TextView) rootView.findViewById(R.id.tvNovaCena3);
    		TextView tvUstaeda3 = (TextView) rootView.findViewById(R.id.tvUstaeda3);
    		TextView tvPopust3 = (TextView) rootView.findViewById(R.id.tvPopust3);
    		TextView tvVazi3 = (TextView) rootView.findViewById(R.id.tvVazi3);
    		TextView tvRef = (TextView) rootView.findViewById(R.id.tvRef3);
    		TextView tvKM = (TextView) rootView.findViewById(R.id.tvKM3);
    		TextView tvCenaRaz = (TextView) rootView.findViewById(R.id.tvCenaRaz3);
    		
    		tvProizvodjac3.setTypeface(FontLoader.getFont(1));
    		tvNaziv3.setTypeface(FontLoader.getFont(1));
    		tvOpis3.setTypeface(FontLoader.getFont(0));
    		tvKolicina3.setTypeface(FontLoader.getFont(0));
    		tvCenaPre3.setTypeface(FontLoader.getFont(1));
    		tvNovaCena3.setTypeface(FontLoader.getFont(2));
    		tvUstaeda3.setTypeface(FontLoader.getFont(1));
    		tvPopust3.setTypeface(FontLoader.getFont(1));
    		tvVazi3.setTypeface(FontLoader.getFont(0));
    		tvRef.setTypeface(FontLoader.getFont(1));
    		tvKM.setTypeface(FontLoader.getFont(2));
    		tvCenaRaz.setTypeface(FontLoader.getFont(2));
    		
    		View viewDmMarka3 = rootView.findViewById(R.id.viewDmMarka3);
    		
    		// As with card 2, visibility of these text views is not reset here.
    		tvProizvodjac3.setText(products.get(index).manufacturer);
    		tvNaziv3.setText(products.get(index).name);
    		tvOpis3.setText(products.get(index).description);
    		String sKolicina = products.get(index).quantity;
    		String sCeraPre = products.get(index).oldPrice;
    		String sNovaCena = products.get(index).newPrice;
    		String sUstaeda = products.get(index).savings;
    		
    		// Empty quantity collapses card 3's quantity row with GONE.
    		if(sKolicina.length() == 0){
    			tvKolicina3.setVisibility(View.GONE);
    		}else{
    			tvKolicina3.setVisibility(View.VISIBLE);
    			tvKolicina3.setText(sKolicina);
    		}
    		
    		if(sCeraPre.length() == 0){
    			tvCenaPre3.setVisibility(View.GONE);
    		}else{
    			tvCenaPre3.setVisibility(View.VISIBLE);
    			String oldPriceLabel = activity.getApplicationContext().getResources().getString(R.string.pre);
        		TextViewHelper.setFormattedText(tvCenaPre3, oldPriceLabel, sCeraPre, "RSD", true);
    		}
    		
    		// The price view and its two companions on card 3 switch visibility together.
    		if(sNovaCena.length() == 0){
    			tvNovaCena3.setVisibility(View.GONE);
    			tvKM.setVisibility(View.GONE);
    			tvCenaRaz.setVisibility(View.GONE);
				
			}else{
				
	    		tvNovaCena3.setVisibility(View.VISIBLE);
				tvKM.setVisibility(View.VISIBLE);
				tvCenaRaz.setVisibility(View.VISIBLE);
				
				TextViewHelper.setSplitText(tvNovaCena3, tvCenaRaz, tvKM, sNovaCena, "RSD", true);
			}
    		
    		if(sUstaeda.length() == 0){
    			tvUstaeda3.setVisibility(View.GONE);
    		}else{
    			tvUstaeda3.setVisibility(View.VISIBLE);
    			String savingsLabel = activity.getApplicationContext().getResources().getString(R.string.usteda);
        		TextViewHelper.setFormattedText(tvUstaeda3, savingsLabel, sUstaeda, "RSD", true);
    		}
    		
    		String ref = products.get(index).reference;
    		
    		// Card 3's reference is hidden for null, "" or "0".
    		if(TextUtils.isEmpty(ref) || ref.compareTo("0") == 0){
    			tvRef.setVisibility(View.GONE);
    		}else{
    			tvRef.setVisibility(View.VISIBLE);
    			tvRef.setText(ref);
    		}

    		String popust = products.get(index).discount;
    		// Card 3's badge is hidden with INVISIBLE only for the exact "0"; a null discount
    		// throws NullPointerException.
    		if(popust.compareTo("0") == 0){
    			tvPopust3.setVisibility(View.INVISIBLE);
    		}else{
    			tvPopust3.setText(popust);
    			tvPopust3.setVisibility(View.VISIBLE);
    		}
    		 // Card 3's marker follows isDmBrand and keeps its space when hidden.
    		 if(products.get(index).isDmBrand){
     			viewDmMarka3.setVisibility(View.VISIBLE);
     		}else{
     			viewDmMarka3.setVisibility(View.INVISIBLE);
     		}   
     		// Last step for card 3: label, one space, then validUntil.
     		tvVazi3.setText(activity.getApplicationContext().getResources().getString(R.string.vaziDo) + " " + products.get(index).validUntil);
		
		}
		
	}
}

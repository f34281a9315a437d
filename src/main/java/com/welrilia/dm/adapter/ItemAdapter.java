/*
 * Fills shopping list rows from the caller's list, which ArrayAdapter shares, so edits to the list
 * appear after notifyDataSetChanged. Nothing here writes back to an item.
 */
package com.welrilia.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Shopping list row: name, quantity, price as stored and a check when the item is in the basket
 * (inBasket 1). The check only shows the flag; ShopFragment's row dialog changes it.
 */
public class ItemAdapter extends ArrayAdapter<CartItem> {

	private Context context;
	private ArrayList<CartItem> items;

	public ItemAdapter(Context context, ArrayList<CartItem> items) {
		super(context, R.layout.row_shop_item, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflating with the parent but attachToRoot false gives the row the parent's layout
			// params and leaves attaching to the list.
			row = LayoutInflater.from(context).inflate(R.layout.row_shop_item, parent, false);
		}
		TextView tvNaziv = (TextView) row.findViewById(R.id.tvNazivStavke);
		TextView tvKolicina = (TextView) row.findViewById(R.id.tvKolicinaStavke);
		TextView tvCena = (TextView) row.findViewById(R.id.tvCenaStavke);
		CheckBox cbKorpa = (CheckBox) row.findViewById(R.id.cbKorpa);

		CartItem item = items.get(position);
		tvNaziv.setText(item.name);
		// A quantity of 3 shows as "3 x". The price is joined unformatted before the currency.
		tvKolicina.setText(Integer.toString(item.quantity) + " x");
		tvCena.setText(item.price + " RSD");
		// Only the value 1 counts as in the basket. Any other value leaves the box unchecked,
		// which also clears a recycled row that was checked before.
		cbKorpa.setChecked(item.inBasket == 1);
		tvNaziv.setTypeface(FontLoader.getFont(0));
		tvKolicina.setTypeface(FontLoader.getFont(0));
		tvCena.setTypeface(FontLoader.getFont(0));
		return row;
	}
}

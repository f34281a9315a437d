/*
 * Views are built for a CenterLockHorizontalScrollview, whose attach calls getView once per item
 * with no view to reuse. The adapter keeps the chosen position itself; a tap stores it, tells the
 * strip to centre and mark that item, then passes the colour and name to the listener, if one is
 * set.
 */
package com.welrilia.gestures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.model.ImageEntry;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * One item per colour entry (colour int, name and tone) on the
 * given item layout. Nail items show the colour's name; hair items mark the colours of the
 * user's tone. A tap centres the item in the strip and reports its colour and name.
 */
public class ColorGalleryAdapter extends BaseAdapter {

	public interface ColorClickListener {
		void onColorClick(int color, String name);
	}

	private LayoutInflater inflater;
	private ArrayList<ImageEntry> colors;
	private CenterLockHorizontalScrollview scroller;
	private int selectedPosition;
	private int layoutId;
	private boolean isNails;
	private String tone;
	/**
	 * Null until setClickListener is called; taps then only select and centre.
	 */
	private ColorClickListener listener = null;

	public ColorGalleryAdapter(Context context, ArrayList<ImageEntry> colors, CenterLockHorizontalScrollview scroller,
			int selectedPosition, int layoutId, boolean isNails, String tone) {
		this.inflater = LayoutInflater.from(context);
		this.colors = colors;
		this.scroller = scroller;
		this.selectedPosition = selectedPosition;
		this.layoutId = layoutId;
		this.isNails = isNails;
		this.tone = tone;
	}

	public void setClickListener(ColorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		final ImageEntry entry = colors.get(position);
		convertView.findViewById(R.id.viewBoja).setBackgroundColor(entry.color);
		if (isNails) {
			TextView name = (TextView) convertView.findViewById(R.id.tvNazivBoje);
			name.setText(entry.name);
			name.setTypeface(FontLoader.getFont(0));
		} else {
			// An entry without a tone is never marked, and a null user tone matches no entry,
			// because equals is called on the entry's tone.
			boolean ofTone = entry.tone != null && entry.tone.equals(tone);
			convertView.findViewById(R.id.ivPreporuka).setVisibility(ofTone ? View.VISIBLE : View.GONE);
		}
		// Takes effect only when the view is built; later taps change the selection through the
		// strip's scrollToPosition, which sets it on every child.
		convertView.setSelected(position == selectedPosition);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored so views built by a later attach start with this item selected.
				selectedPosition = position;
				scroller.scrollToPosition(position, true);
				if (listener != null) {
					listener.onColorClick(entry.color, entry.name);
				}
			}
		});
		return convertView;
	}
}

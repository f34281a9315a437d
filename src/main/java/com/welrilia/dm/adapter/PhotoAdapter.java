/*
 * Shows saved templates from the caller's list. getView decodes each photo file twice: first for
 * its size only, then at a power-of-two sample size, so memory holds a thumbnail and not the full
 * picture.
 */
package com.welrilia.dm.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.dm.R;
import com.welrilia.dm.model.StringPair;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Saved templates: each pair's key is the photo's path, its value the name shown under it. The
 * photo is decoded down to a thumbnail.
 */
public class PhotoAdapter extends ArrayAdapter<StringPair> {

	/**
	 * For a file at least this large, the loop below leaves the decoded larger side at this size
	 * or more, but under twice this size.
	 */
	private static final int THUMB_SIZE = 256;
	private Context context;
	private ArrayList<StringPair> photos;

	public PhotoAdapter(Context context, ArrayList<StringPair> photos) {
		super(context, R.layout.row_photo, photos);
		this.context = context;
		this.photos = photos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.row_photo, parent, false);
		}
		ImageView ivSlika = (ImageView) row.findViewById(R.id.ivSablon);
		TextView tvIme = (TextView) row.findViewById(R.id.tvImeSablona);

		StringPair photo = photos.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, and no bitmap is
		// returned or allocated.
		BitmapFactory.decodeFile(photo.key, options);
		// Power-of-two sample size so the larger side stays near THUMB_SIZE.
		int scale = 1;
		// Example: for 3000 x 2000 the checks are 3000/2 = 1500, /4 = 750 and /8 = 375, all at
		// least 256. Then 3000/16 = 187 stops the loop, so scale is 8 and the thumbnail is about
		// 375 x 250.
		while (Math.max(options.outWidth, options.outHeight) / (scale * 2) >= THUMB_SIZE) {
			scale *= 2;
		}
		// Turned off so that the second decodeFile call returns the bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		ivSlika.setImageBitmap(BitmapFactory.decodeFile(photo.key, options));

		tvIme.setText(photo.value);
		tvIme.setTypeface(FontLoader.getFont(0));
		return row;
	}
}

package com.welrilia.dm.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the coloured hair mask over the photo. It is an ImageView so that, with the photo view's
 * size and scale type, the mask lands on the photo pixel for pixel.
 */
public class MaskView extends ImageView {

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMask(Bitmap mask) {
		setImageBitmap(mask);
	}
}

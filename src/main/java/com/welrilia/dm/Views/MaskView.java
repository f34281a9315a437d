package com.welrilia.dm.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the coloured hair mask over the photo, only on the Posle (after) half: right of the
 * picture's vertical middle. The Pre (before) half shows the photo as it was. It is an ImageView
 * so that, with the photo view's size and scale type, the mask lands on the photo pixel for pixel.
 */
public class MaskView extends ImageView {

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMask(Bitmap mask) {
		setImageBitmap(mask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		RectF shown = new RectF(getDrawable().getBounds());
		getImageMatrix().mapRect(shown);
		canvas.save();
		canvas.clipRect(getPaddingLeft() + shown.centerX(), 0, getWidth(), getHeight());
		super.onDraw(canvas);
		canvas.restore();
	}
}

package com.welrilia.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the hair mask over the photo and paints it with the brush where touched, or erases it in
 * erase mode. Only the brush's alpha is used: painting lays the mask colour (half transparent, as
 * the hair mask is) and erasing takes the mask away. It is an ImageView so that the mask lands on
 * the photo view below it as the photo does; without a mask it starts an empty one of its own size.
 */
public class SampleView extends ImageView {

	private static final int MASK_COLOR = Color.argb(128, 255, 0, 0);

	private Bitmap mask = null;
	private Canvas maskCanvas = null;
	private Bitmap brush = null;
	private boolean eraseMode = false;
	private Paint paintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Matrix inverse = new Matrix();
	private float lastX, lastY;

	public SampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintPaint.setColor(MASK_COLOR);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/**
	 * Edits a copy of the given mask.
	 */
	public void setMask(Bitmap maskBitmap) {
		mask = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
		maskCanvas = new Canvas(mask);
		setImageBitmap(mask);
	}

	/**
	 * The brush's shape; its alpha decides how much each touch paints or erases.
	 */
	public void setBrush(Bitmap brushBitmap) {
		brush = brushBitmap.extractAlpha();
	}

	public void setEraseMode(boolean eraseMode) {
		this.eraseMode = eraseMode;
	}

	/**
	 * Erases the whole mask.
	 */
	public void clear() {
		mask.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	public Bitmap getMask() {
		return mask;
	}

	/**
	 * Frees the mask; the view shows nothing afterwards.
	 */
	public void release() {
		setImageDrawable(null);
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		maskCanvas = null;
		brush = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mask == null && w > 0 && h > 0) {
			setMask(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		}
	}

	/**
	 * Stamps the brush centred on the mask point under the touch.
	 */
	private void stamp(float x, float y) {
		maskCanvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, eraseMode ? erasePaint : paintPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// view point -> mask point, through the way ImageView lays the mask out
		getImageMatrix().invert(inverse);
		float[] point = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stamp(point[0], point[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			// stamps along the way so a fast stroke stays unbroken
			float step = Math.max(1f, brush.getWidth() / 4f);
			float length = (float) Math.hypot(point[0] - lastX, point[1] - lastY);
			int steps = Math.max(1, (int) (length / step));
			for (int i = 1; i <= steps; i++) {
				stamp(lastX + (point[0] - lastX) * i / steps, lastY + (point[1] - lastY) * i / steps);
			}
			break;
		default:
			return true;
		}
		lastX = point[0];
		lastY = point[1];
		invalidate();
		return true;
	}
}

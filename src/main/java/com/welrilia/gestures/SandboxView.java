package com.welrilia.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture that one finger moves and two fingers zoom and turn. The transform is the
 * picture centre's place in the view (offsetX/Y), the zoom, the angle in degrees and whether the
 * picture has been placed yet; it can be read and copied onto another SandboxView.
 * As the brush preview it shows the brush bitmap, scaled, in its middle.
 */
public class SandboxView extends View {

	private Bitmap bitmap = null;
	private Matrix transform = new Matrix();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float offsetX = 0;
	private float offsetY = 0;
	private float zoom = 1;
	private float angle = 0;
	/** false until the picture is first placed in the middle of the view */
	private boolean placed = false;

	private float lastX, lastY, lastDistance, lastAngle;

	private Bitmap brushBitmap = null;
	private Bitmap brush = null;
	private float brushScale = 1;

	public SandboxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a new picture in the middle, unzoomed and unturned.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		zoom = 1;
		angle = 0;
		placed = false;
		invalidate();
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getZoom() {
		return zoom;
	}

	public float getAngle() {
		return angle;
	}

	public boolean getTransformState() {
		return placed;
	}

	public void setTransform(float offsetX, float offsetY, float zoom, float angle, boolean placed) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.zoom = zoom;
		this.angle = angle;
		this.placed = placed;
		invalidate();
	}

	public void setBrushBitmap(Bitmap brushBitmap) {
		this.brushBitmap = brushBitmap;
		scaleBrush();
	}

	public void setBrushScale(float scale) {
		brushScale = scale;
		scaleBrush();
	}

	/**
	 * The brush bitmap at the current scale.
	 */
	public Bitmap getBrush() {
		return brush;
	}

	private void scaleBrush() {
		int width = Math.max(1, Math.round(brushBitmap.getWidth() * brushScale));
		int height = Math.max(1, Math.round(brushBitmap.getHeight() * brushScale));
		brush = Bitmap.createScaledBitmap(brushBitmap, width, height, true);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			if (!placed) {
				offsetX = getWidth() / 2f;
				offsetY = getHeight() / 2f;
				placed = true;
			}
			transform.reset();
			transform.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			transform.postScale(zoom, zoom);
			transform.postRotate(angle);
			transform.postTranslate(offsetX, offsetY);
			canvas.drawBitmap(bitmap, transform, paint);
		}
		if (brush != null) {
			canvas.drawBitmap(brush, (getWidth() - brush.getWidth()) / 2f, (getHeight() - brush.getHeight()) / 2f, paint);
		}
	}

	/**
	 * Takes the pointers left after skipIndex goes as the start of the next move.
	 */
	private void startGesture(MotionEvent event, int skipIndex) {
		int first = -1, second = -1;
		for (int i = 0; i < event.getPointerCount() && second == -1; i++) {
			if (i == skipIndex) {
				continue;
			}
			if (first == -1) {
				first = i;
			} else {
				second = i;
			}
		}
		if (first == -1) {
			return;
		}
		if (second == -1) {
			lastX = event.getX(first);
			lastY = event.getY(first);
		} else {
			lastX = (event.getX(first) + event.getX(second)) / 2;
			lastY = (event.getY(first) + event.getY(second)) / 2;
			lastDistance = distance(event, first, second);
			lastAngle = angle(event, first, second);
		}
	}

	private static float distance(MotionEvent event, int a, int b) {
		return (float) Math.hypot(event.getX(b) - event.getX(a), event.getY(b) - event.getY(a));
	}

	private static float angle(MotionEvent event, int a, int b) {
		return (float) Math.toDegrees(Math.atan2(event.getY(b) - event.getY(a), event.getX(b) - event.getX(a)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			startGesture(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			startGesture(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				offsetX += event.getX() - lastX;
				offsetY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			} else {
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				float distance = distance(event, 0, 1);
				float fingersAngle = angle(event, 0, 1);
				float turn = fingersAngle - lastAngle;
				if (turn > 180) {
					turn -= 360;
				} else if (turn < -180) {
					turn += 360;
				}
				float factor = lastDistance > 0 ? distance / lastDistance : 1;
				// the picture follows the fingers' midpoint and is zoomed and turned about it
				float dx = offsetX - lastX;
				float dy = offsetY - lastY;
				double rad = Math.toRadians(turn);
				float cos = (float) Math.cos(rad);
				float sin = (float) Math.sin(rad);
				offsetX = midX + (dx * cos - dy * sin) * factor;
				offsetY = midY + (dx * sin + dy * cos) * factor;
				zoom *= factor;
				angle += turn;
				lastX = midX;
				lastY = midY;
				lastDistance = distance;
				lastAngle = fingersAngle;
			}
			invalidate();
			break;
		}
		return true;
	}
}

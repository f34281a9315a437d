package com.welrilia.dm.ui2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Turns photos upright and fits them to the screen. A new bitmap replaces the source, which is
 * then recycled, so callers keep only the returned one.
 */
public class BitmapScaler {

	/**
	 * Rotates the bitmap by the EXIF orientation of the file at path. A null path, a file without
	 * EXIF or an upright photo gives the bitmap back as it is.
	 */
	public static Bitmap adjustBitmap(String path, Bitmap bitmap) {
		if (path == null) {
			return bitmap;
		}
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bitmap;
		}
		int degrees = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degrees = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degrees = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degrees = 270;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Turns the photo upright, then shrinks it to fit the screen, keeping its aspect ratio. A photo
	 * that already fits keeps its size, so it stays aligned with a mask of the same size.
	 */
	public static Bitmap scale(String path, Bitmap bitmap) {
		bitmap = adjustBitmap(path, bitmap);
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float ratio = Math.min((float) metrics.widthPixels / bitmap.getWidth(), (float) metrics.heightPixels / bitmap.getHeight());
		if (ratio >= 1f) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}

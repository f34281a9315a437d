package com.welrilia.dm.discount;

/**
 * Told when a displayImage load ends; ok is false when the picture could not be shown.
 */
public interface ImageLoadListener {
	void onImageLoaded(boolean ok);
}

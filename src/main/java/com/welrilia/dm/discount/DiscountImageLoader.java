package com.welrilia.dm.discount;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welrilia.dm.cache.FileCache;

import java.io.File;

/**
 * An ImageLoader with a stub picture, a listener and prefetching. With showStub the view shows the
 * stub drawable until the picture arrives, and keeps it when the load fails. Without it the view is
 * left as it is, so the screens that capture their layout after the load (NoktiKraj,
 * FrizureSnimanje) never capture the stub.
 */
public class DiscountImageLoader extends ImageLoader {

	private boolean showStub;
	private int stubId;
	private ImageLoadListener listener;

	public DiscountImageLoader(Context context, FileCache fileCache, boolean showStub, int stubId) {
		super(context, fileCache);
		this.showStub = showStub;
		this.stubId = stubId;
	}

	/** The listener is told about every displayImage load; prefetches do not tell it. */
	public void setListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	/** Downloads the picture into the cache, unless it is there already, and shows nothing. */
	public void prefetch(final String url) {
		final File f = fileCache.getFileFor(url);
		if (f.exists()) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (!f.exists()) {
					download(url, f);
				}
			}
		});
	}

	@Override
	protected void onLoadStart(ImageView imageView) {
		if (showStub) {
			imageView.setImageResource(stubId);
		}
	}

	@Override
	protected void onLoadEnd(boolean shown) {
		if (listener != null) {
			listener.onImageLoaded(shown);
		}
	}
}

package com.welrilia.dm.discount;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.welrilia.dm.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a picture from the web in an ImageView. The file is downloaded once into the FileCache,
 * in the background, and later loads read it from there. When a view is given a new url before
 * the old one arrives, only the newest picture is shown.
 */
public class ImageLoader {

	protected FileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());
	// Only touched on the main thread.
	private Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context, FileCache fileCache) {
		this.fileCache = fileCache;
	}

	public void displayImage(final String url, final ImageView imageView) {
		pending.put(imageView, url);
		onLoadStart(imageView);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean shown = false;
						if (url.equals(pending.get(imageView))) {
							pending.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								shown = true;
							}
						}
						onLoadEnd(shown);
					}
				});
			}
		});
	}

	/** Called on the main thread when displayImage starts. */
	protected void onLoadStart(ImageView imageView) {
	}

	/** Called on the main thread when a displayImage load ends. */
	protected void onLoadEnd(boolean shown) {
	}

	private Bitmap loadBitmap(String url) {
		File f = fileCache.getFileFor(url);
		if (!f.exists() && !download(url, f)) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Saves the url's content into f. It is written to a temporary file first, so a reader never
	 * sees a half-written picture. Returns false when the server does not answer 200 or the
	 * transfer fails.
	 */
	protected boolean download(String url, File f) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			tmp = File.createTempFile(f.getName(), ".tmp", f.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return tmp.renameTo(f);
		} catch (IOException e) {
			Log.d("ImageLoader", "Slika nije preuzeta: " + url + " " + e);
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

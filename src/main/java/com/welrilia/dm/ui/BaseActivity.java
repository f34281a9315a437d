package com.welrilia.dm.ui;

import android.app.Activity;
import android.net.Uri;

/**
 * Keeps the Uri and path of the file the camera writes to, so the camera result can be read
 * from the file when the returned intent carries no data.
 */
public class BaseActivity extends Activity {

	private Uri photoUri;
	private String photoPath;

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}

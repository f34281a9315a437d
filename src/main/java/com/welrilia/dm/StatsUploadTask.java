package com.welrilia.dm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.gcm.ServerRegistrar;

import java.io.IOException;

/**
 * Posts the stats JSON as the form field "json" to the app server's script. Only when the
 * server answers 200 are the stats cleared from the database.
 */
public class StatsUploadTask extends AsyncTask<Void, Void, Boolean> {

	private String json;
	private ShopDataSource dataSource;
	private String script;

	public StatsUploadTask(String json, Context context, ShopDataSource dataSource, String script) {
		this.json = json;
		this.dataSource = dataSource;
		this.script = script;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return ServerRegistrar.post(script, "json", json) != null;
		} catch (IOException e) {
			Log.d("StatsUploadTask", "Slanje statistike nije uspelo: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean uploaded) {
		if (uploaded) {
			// The screen closes the database when it pauses, which may be before the answer.
			dataSource.open();
			dataSource.clearStatsTable();
		}
	}
}

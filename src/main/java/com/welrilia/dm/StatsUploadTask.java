package com.welrilia.dm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrilia.dm.database.ShopDataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://www.app-server.example/" + script).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = ("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			Log.d("StatsUploadTask", "Odgovor servera: " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.d("StatsUploadTask", "Slanje statistike nije uspelo: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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

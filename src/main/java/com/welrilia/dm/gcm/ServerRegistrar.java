package com.welrilia.dm.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the GCM registration id to the app server. Blocks on the network, so it is called from a
 * background thread.
 */
public class ServerRegistrar {

	/**
	 * Posts regId as the form field "regId" and stores the server's answer as "server_res" in the
	 * "Registracija" preferences; when the server cannot be reached or does not answer 200, "error"
	 * is stored, so the registration is tried again. Returns what was stored.
	 */
	public String register(Context context, String regId) {
		String result = "error";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://www.app-server.example/register.php").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder answer = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					answer.append(line);
				}
				reader.close();
				result = answer.toString().trim();
			}
		} catch (IOException e) {
			Log.d("ServerRegistrar", "Registracija na serveru nije uspela: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		SharedPreferences prefs = context.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("server_res", result);
		editor.commit();
		return result;
	}
}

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
		try {
			String answer = post("register.php", "regId", regId);
			if (answer != null) {
				result = answer;
			}
		} catch (IOException e) {
			Log.d("ServerRegistrar", "Registracija na serveru nije uspela: " + e);
		}
		SharedPreferences prefs = context.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("server_res", result);
		editor.commit();
		return result;
	}

	/**
	 * Posts one form field to the app server's script. Returns the trimmed answer when the server
	 * answers 200, else null.
	 */
	public static String post(String script, String field, String value) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.app-server.example/" + script).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = (field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return answer.toString().trim();
		} finally {
			conn.disconnect();
		}
	}
}

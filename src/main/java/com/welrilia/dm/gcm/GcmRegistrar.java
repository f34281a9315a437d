package com.welrilia.dm.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Keeps its state in the "Registracija" preferences: regId, the appVersion it was obtained on, and
 * server_res. A server_res of "error" means the server is not known to have this regId.
 */
public class GcmRegistrar {
	
	private Context context;
	private String regId;
	private GoogleCloudMessaging gcm;
	private AsyncTask<Void, Void, String> registerTask;
	private ServerRegistrar serverRegistrar;
	
	public GcmRegistrar(Context context) {
		this.context = context;
		serverRegistrar = new ServerRegistrar();
		// Empty when nothing is stored or the app version changed.
		regId = loadRegistrationId(this.context);
	}
	
	/**
     * Gets the current registration id for application on GCM service, if there is one.
     *
     * @return registration id, or empty string if there is no existing
     *         registration ID or the app version changed.
     */
    private String loadRegistrationId(Context context) {
        // A stored id counts only for the versionCode it was saved with. After an update this
        // returns "", so registration starts again.
        final SharedPreferences prefs = context.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regId", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("RegisterGcm", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear registration id to
        // avoid a race condition if GCM sends a message
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("RegisterGcm", "App version changed.");
            return "";
        }
        return registrationId;
    }
	
	/**
     * Stores the registration id and app versionCode in the application's
     * {@code SharedPreferences} and marks the server registration as not done.
     *
     * @param context application's context.
     * @param regId registration id
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i("RegisterGcm", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        editor.putInt("appVersion", appVersion);
        // Every new regId resets the server status, so the new id is sent to the server.
        editor.putString("server_res", "error");
        editor.commit();
    }
    
    private String registerGcm() {

		gcm = GoogleCloudMessaging.getInstance(context);
		
		
		regId = loadRegistrationId(context);

		// registerInBackground runs asynchronously, so regId is still empty when this logs and
		// returns. The server step happens in its onPostExecute.
		if (TextUtils.isEmpty(regId))   {
			registerInBackground();
			Log.d("RegisterGcm", "egisterGCM() - successfully registered with GCM server - regId: "
					+ regId);
		} else {
			Log.d("RegisterGcm", "registerGCM() RegId already available. RegId: "
					+ regId);
			String resp = getServerStatus(context);
			if (resp.compareTo("error") == 0) {
				registerOnServer();
				Log.d("RegisterGcm", "registerGCM() - Registruj se: Saljem serveru, google registrovao ranije!");
			} else {
				// Vec postoji i u bazi uredjaj - to je to!
				Log.d("RegisterGcm", "registerGCM() - Registracija: Svuda registrovan!");
			}
		}

		return regId;
	}
    
    /**
     * Returns "error" after an app update, whatever value is stored.
     */
    private String getServerStatus(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("Registracija", Context.MODE_PRIVATE);
        String serverStatus = prefs.getString("server_res", "error");
        // An app update invalidates the server registration
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("RegisterGcm", "App version changed.");
            return "error";
        }
        return serverStatus;
    }
    
    /**
     * Returns versionCode. A missing own package is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }
    
	private void registerInBackground() {
		Log.d("RegisterGcm", "Registration in background called");
		new AsyncTask<Void, Void, String>() {
			
			/**
			 * Registers with GCM and stores the received registration ID.
			 */
			@Override
			protected String doInBackground(Void... params) {
			    String status = "";
			    try {
			        // Usually already set by registerGcm. This covers a task running without it.
			        if (gcm == null) {
			            gcm = GoogleCloudMessaging.getInstance(context);
			        }
			        // register blocks on the network, which is why it runs in doInBackground. On
			        // IOException nothing is stored, so the next checkRegistration tries again.
			        regId = gcm.register("YOUR_GCM_SENDER_ID");
			        Log.d("RegisterGcm", "registerInBackground() - regId: " + regId);
			        status = "OK";
			        
			        // Persist the regID - no need to register again.
			        storeRegistrationId(context, regId);
			    } catch (IOException ex) {
			    	status = "Error";
			    	Log.d("RegisterGcm", "RegisterActivity Error: " + status);
			    }
			    Log.d("RegisterGcm", "registerInBackground() - doInBackground completed: " + status);
			    return status;
			}

			@Override
			protected void onPostExecute(String status) {
				// Runs on the main thread after the id has been stored. Only then is the server
				// registration started.
				if (status.compareTo("OK") == 0) {
					Log.d("RegisterGcm", "registerInBackground() - Registered with GCM Server: " + status);
					// Probaj da saljes serveru regId
					String resp = getServerStatus(context);
					if (resp.compareTo("error") == 0) {
						registerOnServer();
						Log.d("RegisterGcm", "registerInBackground() - onPostExecute(): Saljem serveru, google upravo registrovao");
					}
				} else {
					Log.d("RegisterGcm", "registerInBackground() - onPostExecute(): Servis je nedostupan");
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends the registration ID to the app's server in the background.
	 */
	private void registerOnServer() {
		// doInBackground reads the regId field at the time it runs. registerTask is cleared when
		// the request finishes.
		registerTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				return serverRegistrar.register(context, regId);
			}

			@Override
			protected void onPostExecute(String response) {
				registerTask = null;
				Log.d("RegisterGcm", "registerInBackgroundServer() - Server register result: "
						+ response);
			}
		};
		registerTask.execute(null, null, null);
	}
	
	/**
	 * Starts GCM and server registration unless the server registration for
	 * this app version is already done.
	 */
	public void checkRegistration() {
		// This is the entry point. Nothing happens while the stored server status for the current
		// app version is anything other than "error".
		String resStatus = getServerStatus(context);
		// REGISTER IF SERVER STATUS IS ERROR
		if(resStatus.compareTo("error") == 0) {
			registerGcm();
		} else {
			Log.d("RegisterGcm", "Registracija GCM. Uredjaj vec registrovan!!!");
		}
	}

}

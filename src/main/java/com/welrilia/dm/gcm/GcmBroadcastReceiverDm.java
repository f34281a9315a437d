package com.welrilia.dm.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake
 * lock for your app. It passes off the work of processing the GCM message to an {@code IntentService}, 
 * while ensuring that the device does not go back to sleep in the transition. The {@code IntentService} 
 * calls {@code GcmBroadcastReceiverDm.completeWakefulIntent()} when it is ready to release the wake lock.
 */
public class GcmBroadcastReceiverDm extends WakefulBroadcastReceiver {

	/**
	 * Defaults to true when the setting was never saved. It is reread on every onReceive.
	 */
	private boolean notificationsEnabled = true;
	public void loadPreferences(Context context) {
		// The file and key names must match the ones the settings screen writes.
		SharedPreferences prefs = context.getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
		notificationsEnabled = prefs.getBoolean("Notifikacije", notificationsEnabled);
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Učitaj da li su notifikacije ukljucene
    	loadPreferences(context);
    	
    	if (notificationsEnabled == true) {
	        // Explicitly specify that GCMNotificationIntentServiceDm will handle the intent.
	        ComponentName comp = new ComponentName(context.getPackageName(),
	                GCMNotificationIntentServiceDm.class.getName());
	        
	        String message = intent.getStringExtra("message");
	        
	        Log.d("GcmBroadcastReceiverDm", "Primio notifikaciju - startWakefulService " + message);
	        Log.d("GcmBroadcastReceiverDm", "Intent action: " + intent.getAction());
	        // Only RECEIVE intents with a non-empty message start the service. Everything else is
	        // dropped without taking a wake lock.
	        if(intent.getAction().compareTo("com.google.android.c2dm.intent.RECEIVE") == 0){
		        Log.d("GcmBroadcastReceiverDm", "RECEIVED MESSAGE");
				if (!TextUtils.isEmpty(message)) {
			        // Start the service, keeping the device awake while it is launching.
			        startWakefulService(context, (intent.setComponent(comp)));
				}
	        }
    	} else {
    		Log.d("GcmBroadcastReceiverDm", "Primio notifikaciju - ali notifikacije nisu dozvoljene!");
    	}
    }
}

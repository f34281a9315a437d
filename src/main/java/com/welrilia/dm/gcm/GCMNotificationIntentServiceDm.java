/*
 * Handles a GCM intent handed over by GcmBroadcastReceiverDm on a worker thread and turns a data
 * message into a system notification. onHandleIntent asks GoogleCloudMessaging for the message
 * type and passes the message, title and link extras of a normal message to showNotification. On
 * every path it releases the receiver's wake lock at the end. showNotification chooses the title
 * and the tap target, then posts the notification under a fixed id.
 */
package com.welrilia.dm.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrilia.dm.R;
import com.welrilia.dm.ui.Splash;

public class GCMNotificationIntentServiceDm extends IntentService {
    private NotificationManager notificationManager;

    private static final String TAG = "GCMNotIntentService";
	
	public GCMNotificationIntentServiceDm() {
        // IntentService uses this name for its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { 

            // Send-error and deleted messages are recognised but produce no notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                
            	
            } else
            	if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // A missing extra comes back as null. showNotification treats a null title or link
                // the same as an empty one.
                String poruka = extras.getString("message");
                String naslov = extras.getString("title");
                String link = extras.getString("link");
                
                showNotification(poruka, naslov, link);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock held by GcmBroadcastReceiverDm
        GcmBroadcastReceiverDm.completeWakefulIntent(intent);
    }

    @SuppressWarnings("deprecation")
	private void showNotification(final String poruka, String naslov, String link)
    {
    	
    	Log.d(TAG, "Preparing to send notification...: " + poruka);
    	Log.d(TAG, "Preparing to send notification with title...: " + naslov);
    	String defaultTitle = getString(R.string.popusti_notifikacije);
    	
    	// A null or empty title falls back to the app's string resource.
    	if (TextUtils.isEmpty(naslov)) {
    		naslov = defaultTitle;
    	}
    	
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 
        Intent notIntent;
        
        // With no link, a tap opens Splash with the boolean extra POP set to true. With a link, a
        // tap sends a VIEW intent for the parsed URI to whatever app handles it.
        if (TextUtils.isEmpty(link)) {
        	notIntent = new Intent(this, Splash.class);
    		notIntent.putExtra("POP", true);
    	} else {
    		notIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    	}
    	
        // Clear-top with single-top reuses an existing instance of the target at the top of the
        // task instead of stacking a new one.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one, so the newest extras and link are the ones used.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
		        0,
		        notIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.btn_notification_normal)
                .setContentTitle(naslov)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(poruka)).setAutoCancel(true).setSound(alarmSound).setContentText(poruka);
		
        mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.build().defaults |= Notification.DEFAULT_SOUND;
        // The fixed id 1 makes each new message replace the notification already shown instead of
        // adding another.
        notificationManager.notify(1, mBuilder.build());
        Log.d(TAG, "Notification sent successfully.");
    }
}

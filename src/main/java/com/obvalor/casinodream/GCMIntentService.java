/*
 * Handles Google Cloud Messaging intents on the IntentService worker thread and turns each
 * non-empty one into a notification. onHandleIntent sends send-error, deleted and ordinary
 * messages alike to sendNotification, then hands the intent to
 * GcmBroadcastReceiver.completeWakefulIntent. sendNotification applies the same push-preference
 * and ONCONNECT checks as AlarmReceiver. It builds the notification from the contentTitle, msg and
 * gameTop extras and posts it under a counter kept in SharedPreferences. It then records the title
 * and message in Utils' static fields.
 */
package com.obvalor.casinodream;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class GCMIntentService extends IntentService {
	
	NotificationManager notiManager = null;
	private NotificationManager mNotificationManager = null;
	
	public static final int NOTIFICATION_ID = 1;
	
	private static final String TAG = "CasinoDream_Gcm";
	/**
	 * Gates all log output, including the full extras dump in sendNotification.
	 */
	private static boolean isDebug = true;
	
	public GCMIntentService() {
		super("GCMIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);
		
		if (isDebug) 
			Log.d(TAG, "Robin Gcm Message Test : " + messageType);
		
		// A bundle with no extras skips the notification but still reaches the completion call
		// below.
		if (!extras.isEmpty()) {
			
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equalsIgnoreCase(messageType)) {
				
				if (isDebug) 
					Log.d(TAG, "Send error : " + extras.toString());
				
				sendNotification(extras);				
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
				
				if (isDebug) 
					Log.d(TAG, "Deleted Messages on Server : " + extras.toString());
				
				sendNotification(extras);
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				
				if (isDebug) 
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				
				sendNotification(extras);
				
				if (isDebug) 
					Log.i(TAG, "Received : " + extras.toString());
				
			}
		}
		
		// Reached on every path, including empty extras and unrecognised message types.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
		
	}
	
	@SuppressLint("NewApi")
	private void sendNotification(Bundle p_extras) {
		Intent intent;
		
		SharedPreferences prefs;

		prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		MainActivity.isAlram = prefs.getBoolean("isPush", true);
		
		if( !MainActivity.isAlram ){
			return;
		}
		
		if(MainActivity.ONCONNECT == 1){
			return;
		}

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (isDebug) {
			// Each key is read as a String; the try lets one unreadable entry be logged without
			// ending the dump.
			Set<String> keys = p_extras.keySet();
			Log.d(TAG, "==========================================================");
			for (String key : keys) {
				try {
					Log.d(TAG, key + " : " + p_extras.getString(key));
				} catch (Exception e) {
					Log.d(TAG, "reading " + key + " has exception : " + e.toString());
				}
			}
			Log.d(TAG, "==========================================================");
		}
		String szTitle = p_extras.getString("contentTitle");
		String szMessage = p_extras.getString("msg");
		String szImage = p_extras.getString("image");
		
		intent = new Intent(this, MainActivity.class);
		intent.putExtra("Message", szMessage);
		intent.putExtra("gameTop", p_extras.getString("gameTop"));
		// FLAG_UPDATE_CURRENT rewrites the extras of the existing PendingIntent. All notifications
		// here share request code 0, so tapping any of them delivers the latest Message and
		// gameTop.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Resources res = this.getResources();
		
		int nIcon = res.getIdentifier( getApplicationContext().getPackageName() + ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) ? ":drawable/ic_launcher" : ":drawable/app_icon" ), null, null );
		
		if (szImage != null) {
			if (szImage.length() > 5) {
				getBitmapFromURL(szImage);
			}
		}
		
		Notification noti = new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(szTitle)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setContentText(szMessage)
				.setSmallIcon(nIcon)
				.setTicker(szMessage)
				.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.build();
		
		// The counter starts at 0 and is saved as nid + 1 after each post, giving ids 0, 1, 2 and
		// so on, so push notifications stack instead of replacing each other.
		int nid = prefs.getInt("re_noti_id", 0);
		mNotificationManager.notify(nid, noti);
		Utils.notiTitle = szTitle;
		Utils.notiMsg = szMessage;
		Utils.notificationReceived = true;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("re_noti_id", nid + 1);
		// commit writes synchronously, which is acceptable here because IntentService runs this
		// off the main thread.
		editor.commit();
	}
	
	/**
	 * Returns null when the download or the decode fails.
	 */
	public static Bitmap getBitmapFromURL(String link) {
		
		// Blocks on the network; only IOException is caught, and then the initial null is
		// returned.
		Bitmap bitmap = null;
		try {
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			if (isDebug) 
				Log.e(TAG, "getBmpFromUrl error: " + e.getMessage().toString());
		}
		return bitmap;
	}
}

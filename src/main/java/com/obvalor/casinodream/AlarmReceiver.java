/*
 * Turns alarm broadcasts into status-bar notifications. onReceive reads the push preference into
 * the shared static MainActivity.isAlram and stops when it is off or when MainActivity.ONCONNECT
 * is 1. It may then drop the alarm if the stored login falls on today's date. Otherwise it picks a
 * title and text from the AlarmType extra and the locale's country and posts the notification
 * under id 0. For the welcome-back type it first calls setWelComeWeekAlarm, which schedules a
 * weekly repeating broadcast that carries that same type, so each welcome-back delivery sets up
 * the next.
 */
package com.obvalor.casinodream;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context p_context, Intent p_intent) {

		SharedPreferences prefs;

		prefs = p_context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		// The preference defaults to true, so a device that never saved "isPush" gets
		// notifications; GCMIntentService reads the same key into the same static field.
		MainActivity.isAlram = prefs.getBoolean("isPush", true);

		Log.i("CasinoDream", "ALRAM_TYPE_WELCOMEBACK Receiver Test " + MainActivity.isAlram);
		
		if(MainActivity.isAlram){
			Log.i("CasinoDream", "ALRAM_TYPE_WELCOMEBACK Receiver Test " + MainActivity.ONCONNECT);
			// With ONCONNECT equal to 1, nothing is shown, whatever the alarm type.
			if(MainActivity.ONCONNECT != 1){
				SharedPreferences deviceInfoPrefs;
				long loginTime;
	
				deviceInfoPrefs = p_context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
				// A missing key yields 0, which skips the same-day check below and lets every type
				// through.
				loginTime = deviceInfoPrefs.getLong("LoginTime", 0);
	
				int alramType = p_intent.getIntExtra("AlarmType", 0);
				Log.i("CasinoDream","ALRAM_TYPE_WELCOMEBACK alramType " + alramType);
				
				if( loginTime > 0){
					// Only types outside these five, such as ALRAM_TYPE_DAILY (5) or an unknown
					// value, are subject to the same-day rule; the listed types always go on to
					// notify.
					if(alramType != IEventType.ALRAM_TYPE_TIME &&
						alramType != IEventType.ALRAM_TYPE_WELCOMEBACK &&
						alramType != IEventType.ALRAM_TYPE_SUPERIORMEMBERSHIP &&
						alramType != IEventType.ALRAM_TYPE_PREMIUMMEMBERSHIP &&
						alramType != IEventType.ALRAM_TYPE_TOURNAMENT_RESERVATION){

							Log.i("CasinoDream", "ALRAM_TYPE_WELCOMEBACK return 0 ");
							// Only the calendar date is compared; the time of day plays no part.
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(loginTime);
				
							Calendar nowCal = Calendar.getInstance();
							nowCal.setTimeInMillis( System.currentTimeMillis() );
				
							// 접속을 했다면 알람이 오지 않도록... 
							if( calendar.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)
								&& calendar.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH)){
								// Example: a login stored at 09:10 and an alarm firing at 21:00 on
								// the same local date give equal year, month and day, so the alarm
								// is dropped; the same alarm on the next date passes.
								return;
							}
	
							Log.i("CasinoDream", "ALRAM_TYPE_WELCOMEBACK return 1 ");
					}
				}
	
				NotificationManager mNotificationManager = (NotificationManager) p_context
						.getSystemService(Context.NOTIFICATION_SERVICE);
	
				// These defaults stay when no case below sets them. An unknown type, or
				// ALRAM_TYPE_SUPERIORMEMBERSHIP, shows this title with empty text. Country cases
				// that set only sText keep this title.
				String sText = "";
				String sTitle = "Full House Casino";
	
				Intent activityIntent;
				activityIntent = new Intent( p_context, MainActivity.class );
				// The extra is stored now, while sText is still empty; the texts chosen below
				// reach only the notification, not this intent.
				activityIntent.putExtra( "Message", sText );

				Log.i("CasinoDream", "ALRAM_TYPE_WELCOMEBACK alramType " + alramType);
				
				String country;
				
				// The type is read again from the extras bundle and matches alramType; 0 matches
				// no case and falls to default.
				switch( p_intent.getExtras().getInt("AlarmType", 0) ){
					case IEventType.ALRAM_TYPE_WELCOMEBACK:
						Log.i("CasinoDream","ALRAM_TYPE_WELCOMEBACK Receiver Test");

						// 예약 알람을 한번 더 걸어 두자...
						setWelComeWeekAlarm( p_context );

						// The country code comes from the configuration locale, for example "JP";
						// any code not listed takes the English default.
						country = p_context.getResources().getConfiguration().locale.getCountry();
						
						
						switch( country )
						{
							case "JP":
								sTitle = "?\uc0a0?\uff43?\u2549????\u7aca????";
								sText = "?????????????\ubc24?\u33db???????????????\u95bb\ube03????\u2549????????\u7aca????";
								break;

							case "TW":
							case "CN":
								sTitle = "?\uc0af?\uba70????";
								sText = "?\uc58d?\u2460?\uc0a3?\u03b9????50\u7aca?000??\u7e15\uc0ac?\u95bb?";
								break;

								case "TH":
									sTitle = "\u932b\uff40\ub9bc\u932b?\u932b\u33c5\ub9b4\u932b?\u932b?\u4ed9?\u932b?\u932b?\u932b\uff40\ub9b4\u932b?";
									sText = "\u932b?\u4ed9?\u932b?\u932b?\u932b?\u932b\ub2ee?\u932b?\u932b?\u932b?\u932b?\u932b\ub4c0?\u932b\u3080?\u932b?50,000\u932b?\u932b\ub2ee?\u932b?\u932b\uff40\ub9c1";
									break;
						
							default:
								sTitle = "Miss You!";
								sText = "Open your inbox and see what we have for you!";
						}
						
						break;
					case IEventType.ALRAM_TYPE_DAILY:
						Log.i("Robin","Daily Bonus Receiver Test");

						country = p_context.getResources().getConfiguration().locale.getCountry();

						switch( country )
						{
							case "JP":
								sTitle = "??????????????????????????";
								sText = "???\u3173?\u3083?\uc1c8???\uc1c8???\ubc24??\uf975????\uc587????\u7aca?";
								break;

							case "TW":
							case "CN":
								sText = "?\uc58d?\u2460?\uc0af??????\uf987?\u9e1a\u2474???\ub4dc??! \u9d5d?\u9913?\u9e1a\u2476??\u4ea6??\uc0af?????\uafe8??.";
								break;

							case "TH":
								sText = "\u932b?\u932b\uba58?\u932b\u2116\ub9b4\u932b?\u4ed9?\u932b?\u4ed9?\u932b\u25a1?\u4ed9?\u932b?\u4ed9?\u932b?\u4ed9?\u932b?\u932b?\u932b?\u932b\ub2ee?\u932b\u33c5\ub9b4\u932b?\u932b?\u932b\ub4c0?\u4ed9?\u932b?\u932b? \u4ed9?\u932b?\u932b?\u932b\uae0d\ub989\u932b\u33c5\ub9b4\u932b?\u932b?\u932b\ub4c0?\u932b?\u932b\ub140\ub978\u932b\uae0d?\u932b\uff40\ub98e\u932b?\u932b\uba58?\u932b?\u932b\u2116\ub9ce\u4ed9?";
								break;
							default:
								sTitle = "??????Touch Here??????";
								sText = "to collect your DAILY BONUS!";
						}
						
						break;

					case IEventType.ALRAM_TYPE_TIME:
						Log.i("Robin","Time Bonus Receiver Test");

						country = p_context.getResources().getConfiguration().locale.getCountry();

						switch( country )
						{
							case "JP":
								sText = "?\uc68d?\u3173?????\uc1c8???\ubc29???\uf974?\u96c5?";
								break;

							case "TW":
							case "CN":
								sText = "?\u2460????\ub4dd?\uff45?\u2460????\u9d5d?\u7aca??\uc58d?\u2460?\uc0af???????\u2460????\ub4dc?\u33c6?";
								break;

							case "TH":
								sText = "\u4ed9?\u932b?\u932b?\u932b\uae0d\ub989\u932b?\u932b?\u932b?\u4ed9?\u932b?\u932b?\u4ed9?\u932b?\u932b\ub140\ub978\u932b\uae0d?\u932b\uff40\ub98e\u932b?\u932b\uba58?\u932b?\u932b\u2116\ub9ce\u4ed9? \u932b?\u4ed9?\u932b?\u932b?\u932b?\u932b\ub2ee?\u4ed9?\u932b?\u932b\ub4c0?\u932b\u2116\ub984\u932b?\u932b\ub4c0?\u4ed9?\u932b?\u932b?";
								break;
							default:
								sTitle = "FREE CHIPS ARE WAITING FOR YOU!";
								sText = "The TIME BONUS is ready to BURST!";
								break;
						}

						break;
		
					case IEventType.ALRAM_TYPE_PREMIUMMEMBERSHIP:
						Log.i("Robin","ALRAM_TYPE_PREMIUMMEMBERSHIP");

						country = p_context.getResources().getConfiguration().locale.getCountry();

						switch( country )
						{
							case "JP":
								sTitle = "??\u30e3???\u0441???\u33c2???\u25b2?\ub148???\uc1c8?\ub8d4???????";
								sText = "\uf987??\u03b5?\ubdf4\ub98e?????\u24e6?\u2549?????\u3173?\u3083?\uc1d4?\uae41?\u0441??GET???\uc587??????\u7aca?";
								break;

							case "TW":
							case "CN":
								sTitle = "?\uc37d??\uf9a7???";
								sText = "\uf987?\u9e1a\u2474?\uc0a3?\u03b9???\uaff4??????????\uf987??\u03b7???\ub4e0?\u95bb\uc1fd?";
								break;

							default:
								sTitle = "PREMIUM MEMBERSHIP";
								sText = "ATTEND EVERYDAY TO COLLECT DAILY CHIPS!";
						}

						break;
				case IEventType.ALRAM_TYPE_TOURNAMENT_RESERVATION:
					Log.i("Robin","ALRAM_TYPE_TOURNAMENT_RESERVATION");
					
					country = p_context.getResources().getConfiguration().locale.getCountry();
					
					switch( country )
					{
						case "JP":
							sTitle = "???\uc1c8???\u25b2?\ub148??";
							sText = "???\uc1c8???\u25b2?\ub148????\u7aca???\u5b43??\u30e3?\ubc24?\uc68d?\uc1c8?????\uc587????";
							break;
							
						case "TW":
						case "CN":
							sTitle = "\u584b\ub748\ub0b8";
							sText = " 5 ????\u5b43?\u5f31?????\u51b6?\u9d5d???\u584b\ub748\ub0b8";
							break;
							
						default:
							sTitle = "TOURNAMENT";
							sText = "YOUR TOURNAMENT STARTS IN 5 MINS!";
					}
					
					break;
					
					default:
							break;
				}
	
				// Request code 0 with no flags: if a matching PendingIntent for MainActivity
				// already exists, Android returns it unchanged, keeping its earlier extras.
				PendingIntent contentIntent = PendingIntent.getActivity(
						p_context.getApplicationContext(), 0, activityIntent, 0 );
				Resources res = p_context.getResources();
				
				 // Lollipop and later look up drawable ic_launcher, older releases app_icon;
				 // getIdentifier returns 0 when the name is not found.
				 int nIcon=res.getIdentifier( p_context.getApplicationContext().getPackageName()
						 + ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) ? ":drawable/ic_launcher" : ":drawable/app_icon" ), null, null );
	
				Notification noti = new NotificationCompat.Builder(
						p_context.getApplicationContext() )
					.setContentTitle( sTitle )
					.setContentIntent( contentIntent )
					.setAutoCancel( true )
					.setContentText( sText )
					.setSmallIcon( nIcon )
					.setTicker( sText )
					.setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE ).build();
	
				// The fixed id 0 makes each alarm notification replace the previous one instead of
				// stacking.
				mNotificationManager.notify(0, noti);
			}
		}
	}
	
	/**
	 * Cancelling before setRepeating leaves a single alarm for this PendingIntent, because
	 * matching compares action and request code 2 but ignores extras.
	 */
	void setWelComeWeekAlarm(Context p_context) {
		AlarmManager Alam;
		Alam = (AlarmManager) p_context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// 예약 알람을 한번 더 건다.. 
		Intent intent = new Intent("com.obvalor.casinodream");
		intent.putExtra("AlarmType", IEventType.ALRAM_TYPE_WELCOMEBACK);
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(p_context.getApplicationContext(),
			2, intent, 0);

		Alam.cancel(mAlarmSender);

		Calendar calendar = Calendar.getInstance();
		// Only date, hour and minute are set, so the current second and millisecond carry over. A
		// call at 18:42:05 gives today 16:00:05 as the base, even though that hour has passed.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH), 16, 0);

		long firstTime = calendar.getTimeInMillis();

		// Both the start and the interval are seven times ONE_DAY_TICK.
		Alam.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + MainActivity.ONE_DAY_TICK * 7L, MainActivity.ONE_DAY_TICK * 7L, mAlarmSender);
	}
}

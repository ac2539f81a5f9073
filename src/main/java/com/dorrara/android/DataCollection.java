/*
 * Gathers device, app and player details into a Bundle and sends them as GET query parameters to
 * the devices/upload path under DorraraBase's base URL. collection() starts a background task only
 * when an app id was given. That task builds the Bundle from the held Activity, adds the
 * advertising id, and calls Util.openUrl, ignoring the response. The static helpers read hardware
 * identifiers, check their permission first, and fall back to empty text or a derived UUID when a
 * read is refused.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class DataCollection {
    private Activity mActivity;
    private String mAppId;
    private String mPlayerId;
    
    public DataCollection(Activity activity, String appId, String playerId) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mPlayerId = playerId;
    }
    
    public void collection() {
        // Without an app id nothing is collected or sent.
        if (mAppId!= null) {
            new CollectionTask().execute();
        }
        
    }
    
    private class CollectionTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		try {
    			Bundle data = getData();
    			// getGAID returns null on failure, which Util.encodeUrl later sends as an empty
    			// value.
    			String gaid = getGAID(mActivity);
                data.putString("gaid", gaid);
    			// Any exception from gathering or sending is printed and dropped, so a failed
    			// upload is not retried.
    			Util.openUrl(DorraraBase.getBaseUrl() + "devices/upload", Util.Method.get, data);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		 
    		return null;
    	}
    	
    	
    }
    
    /**
     * Keys that need a missing permission are left out, except imei and device_mac, which become
     * empty strings.
     */
    private Bundle getData(){
        Bundle bundle = new Bundle();
        
        Display display = mActivity.getWindowManager().getDefaultDisplay(); 
        
        bundle.putString("game_id", mAppId) ;                       //應用程式ID
        bundle.putString("player_id", mPlayerId);
        bundle.putString("platform", "1");
        bundle.putString("imei", getIMEI(mActivity)) ;
        bundle.putString("device_brand", Build.BRAND);             //手機品牌
        bundle.putString("device_model", Build.MODEL);             //手機型號
        bundle.putString("device_cpu", Build.CPU_ABI);             //手機CPU類型
        bundle.putString("device_id", getUUID(mActivity).toString());                //手機裝置編號
        // Example: a 1080 by 1920 display gives 1080X1920.
        bundle.putString("device_resolution", display.getWidth() + "X" + display.getHeight());//手機解析度
        bundle.putString("device_system_version", Build.VERSION.RELEASE);     //手機Android版本 
        bundle.putString("device_mac", getMacAddress(mActivity));
        
        if (mActivity.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE) ;
            bundle.putString("device_number", manager.getLine1Number());    //手機號碼    
        } else {
            Log.w("dorrara", "no READ_PHONE_STATE");
        }
        
        SensorManager sensorService = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
        // Sensor presence is sent as 1 or 0 rather than as a boolean.
        bundle.putString("accelerometer", (sensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) ? "1" : "0");    //手機加速度感應
        bundle.putString("compass", (sensorService.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) ? "1" : "0");         //手機地磁場感應
        
        return bundle;
    }
    
    /**
     * Packs three identifiers into a UUID built from string hashes: the ANDROID_ID hash fills the
     * high 64 bits, and the device id hash, shifted up 32 bits, is ORed with the SIM serial hash
     * for the low 64 bits.
     */
    public final static UUID getUUID(Activity activity) {
 	   TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
 	   final String tmDevice, tmSerial, androidId;
 	   // Without READ_PHONE_STATE Android refuses both reads: the id is then made without them.
 	   boolean canReadPhone = activity.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
 	   // Concatenating with "" turns a null read into the text null, so hashCode is never called
 	   // on null.
 	   tmDevice = "" + (canReadPhone ? tm.getDeviceId() : null);
 	   tmSerial = "" + (canReadPhone ? tm.getSimSerialNumber() : null);
 	   androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
 	   return new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
 	}
 	
 	public final static String getMacAddress(Activity activity){
 		String macHex = "";
 		if (activity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) { 
 		    WifiManager manager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
 		    WifiInfo info = manager.getConnectionInfo(); 	    
 		    // A missing connection info gives an empty string; otherwise the MAC the platform
 		    // reports is returned as is.
 		    macHex = info == null ? "" : info.getMacAddress(); 
 		} else {
 		    Log.w("dorrara", "no ACCESS_WIFI_STATE");
 		}
 		return macHex;
 	}

	/**
	 * AdvertisingIdClient blocks and must not be called on the main thread; any failure, including
	 * missing Play services, yields null.
	 */
	public static String getGAID(Context context) {
		String gaid = null;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			gaid = adInfo.getId();
			adInfo.isLimitAdTrackingEnabled();
			Log.i("GOOGLE AD ID: ", gaid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gaid;		
	}
	
	/**
	 * Picks the first usable identifier in order: telephony device id, then Wi-Fi MAC, then the
	 * derived UUID; without READ_PHONE_STATE none is tried and the empty string is returned.
	 */
	public static String getIMEI(Activity activity) {
		String imei = "";
		if (activity.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

				if (tm.getDeviceId() != null) {
					imei = tm.getDeviceId();
					Util.log("imei" ,imei);
				} else if (getMacAddress(activity) != null && getMacAddress(activity).equals("") == false){
					imei = getMacAddress(activity);
					Util.log("mac" ,imei);
				}else if (getUUID(activity) != null && getUUID(activity).toString().equals("") == false){
					imei = getUUID(activity).toString();
					Util.log("udid" ,imei);
				}else {
					Util.log("dorrara", "cannot READ_PHONE_STATE");
					Util.log("dorrara", "cannot ACCESS_WIFI_STATE");
					Util.log("dorrara", "cannot read DEVICE_ID");
				}

		} else {
			Util.log("dorrara", "no READ_PHONE_STATE");
		}

		return imei;
	}  
}

/*
 * Holds third-party SDK keys in static fields and drives those SDKs from the host app's lifecycle.
 * The setters must run before register or onResume, since both read the fields at call time and
 * skip any SDK whose key is empty. onResume also pops the interstitial unless InterstitialAd finds
 * a show stored for the current local day, and it starts data collection. Events go to the
 * server's log/event endpoint on a background task.
 */
package com.dorrara.android.cpi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.android.DataCollection;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.ad.InterstitialAd;
import com.sponsorpay.SponsorPay;
import com.tapjoy.Tapjoy;

import net.metaps.sdk.Factory;

public class DorraraAgentBase{
	public static String tapjoy_app_id = "";
	public static String tapjoy_secret= "";
	public static String appsflyer_dev_key= "";
	public static String sponsorpay_app_id= "";
	public static String metaps_app_id = "";

	public static void setTapjoy(String app_id, String secret){
		tapjoy_app_id = app_id;
		tapjoy_secret = secret;
	}

	public static void setAppsFlyer(String dev_key){
		appsflyer_dev_key = dev_key;
	}

	public static void setSponsorPay(String app_id){
		sponsorpay_app_id = app_id;
	}

	public static void setMetaps(String app_id){
		metaps_app_id = app_id;
	}

	public static void register(Context context) {
		Util.log("dorrara", "DorraraAgent register");
		// One try covers all three SDKs, so an exception from one skips the ones after it.
		try {
			//tapjoy
			if(!TextUtils.isEmpty(tapjoy_app_id) && !TextUtils.isEmpty(tapjoy_secret)) {
				Tapjoy.connect(context, tapjoy_secret);
				Util.log("dorrara", "tapjoy");
			}

			//appsflyer
			if(!TextUtils.isEmpty(appsflyer_dev_key)) {
				AppsFlyerLib.setAppsFlyerKey(appsflyer_dev_key);
				AppsFlyerLib.sendTracking(context);
				Util.log("dorrara", "appsflyer");
			}

			//metaps
			if(!TextUtils.isEmpty(metaps_app_id)) {
				// The cast requires an Activity context.
				Factory.sendAction((Activity) context,metaps_app_id);
				Util.log("dorrara", "metaps");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static void onResume(Context context, DorraraBase dorrara) {
		Util.log("dorrara", "onResume");
		// The ad pops only when a host object exists and no show time for the current local day is
		// stored.
		if(dorrara != null && !InterstitialAd.IsShowedToday(context))
			dorrara.popUpAd();

		if (!TextUtils.isEmpty(sponsorpay_app_id)) {
			SponsorPay.start(sponsorpay_app_id, null, null,
					(Activity) context);
			Util.log("dorrara", "sponsorpay: " + sponsorpay_app_id);
		}

		if (dorrara != null){
			// Runs on every resume with a host object; the cast needs an Activity context.
			new DataCollection((Activity) context, dorrara.getAppId(), dorrara.getPlayerId()).collection();
			Util.log("dorrara", "tracking: " + dorrara);
		}
	}

	public final static void onPause(Context context) {
		Util.log("dorrara", "onPause");
	}

	public final static void onDestroy(Context context) {

	}

	public static void onEvent(Context context, int eventCode) {
		// eventInfo defaults to 0.
		logEvent(eventCode, 0);
	}

	public static void onEvent(Context context, int eventCode, int eventInfo){
		logEvent(eventCode, eventInfo);
	}

	private static void logEvent(int eventCode, int eventInfo){
		// The network call runs off the main thread; execute passes eventCode then eventInfo,
		// which are read back as params[0] and params[1] and sent as strings. Failures are printed
		// and otherwise ignored.
		new AsyncTask<Integer,Void,Void>(){
			@Override
			protected Void doInBackground(Integer... params) {
				Bundle para = new Bundle();
				para.putString("eventCode", params[0]+"");
				para.putString("eventInfo", params[1]+"");
				try {
					String res = Util.openUrl(DorraraBase.getBaseUrl()+"log/event", Util.Method.post, para);
					Util.log("dorrara", "logEvent: "+res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute(eventCode,eventInfo);
	}

	protected static void tapjoyAction(String desc) {
		if (!TextUtils.isEmpty(tapjoy_app_id)) {
			TextUtils.isEmpty(tapjoy_secret);
		}
	}
}

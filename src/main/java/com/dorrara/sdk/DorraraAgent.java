/*
 * Supplies ad and tracking ids to the base agent and wraps in-app billing consume listeners with
 * AppsFlyer purchase tracking. register sets the Tapjoy, AppsFlyer, SponsorPay and Metaps ids
 * before calling the base register. The decorator returns a listener that looks up the price of
 * each consumed item asynchronously and reports an af_purchase event. The wrapped listener runs
 * right after that lookup starts, whether or not it succeeds, and does not wait for the tracking
 * event.
 */
package com.dorrara.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.android.cpi.DorraraAgentBase;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Inventory;
import com.dorrara.android.payment.util.Purchase;
import com.dorrara.android.payment.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class DorraraAgent extends DorraraAgentBase {
	public static final String TAG = "dorrara";
	
	// 0. setting
	public static String TAPJOY_APP_ID  	= "YOUR_TAPJOY_APP_ID";
	public static String TAPJOY_SECRET	    = "YOUR_TAPJOY_SECRET";
	public static String APPSFLYER_DEV_KEY  = "YOUR_APPSFLYER_DEV_KEY";
	public static String SPONSORPAY_APP_ID  = "YOUR_SPONSORPAY_APP_ID";
	public static String METAPS_APP_ID  = "YOUR_METAPS_APP_ID";
	/**
	 * The ids are public and non-final, so callers can replace them before calling register.
	 */
	public static void register(Context context) {
		setTapjoy(TAPJOY_APP_ID,TAPJOY_SECRET);
		setAppsFlyer(APPSFLYER_DEV_KEY);
		setSponsorPay(SPONSORPAY_APP_ID);
		setMetaps(METAPS_APP_ID);
   	    DorraraAgentBase.register(context);
	}
	// 1. Consume Decorator
	public static IabHelper.OnConsumeFinishedListener AppsflyerDecorator(final Activity activity , final IabHelper iabhelper, final IabHelper.OnConsumeFinishedListener listener) {
		return new IabHelper.OnConsumeFinishedListener() {
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	        	try {
	        		final List<String> skus = new ArrayList<String>();
	        		skus.add(purchase.getSku());
	        		// The lookup asks only for the consumed SKU. Its callback can run after the
	        		// caller's listener below has already finished.
	        		iabhelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
	                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
	                    	try {
		                    	// Response code 0 is the Google Play billing OK result; any other
		                    	// code is only logged.
		                    	if (result.getResponse() == 0) {
		                    		SkuDetails skudetails = inv.getSkuDetails(skus.get(0));
		                    		JSONObject skuJson = new JSONObject(skudetails.getJson());
		                    		String price_amount_micros = skuJson.getString("price_amount_micros");
		                    		String price_currency_code = skuJson.getString("price_currency_code");
		                    		Map<String, Object> eventValue = new HashMap<String, Object>();
		                        	// Prices arrive in micros, so 990000 becomes a revenue of
		                        	// 0.99.
		                        	eventValue.put("af_revenue", Float.parseFloat(price_amount_micros)  / 1000000F);
		    	                	eventValue.put("af_content_type", "google_iap");
		    	                	eventValue.put("af_content_id", skus.get(0));
		    	                	eventValue.put("af_currency", price_currency_code);
		                    		Log.d(DorraraAgent.TAG,eventValue.toString());
		                			AppsFlyerLib.trackEvent(activity, "af_purchase", eventValue);
		                    	} else {
		                    		Log.e(DorraraAgent.TAG,"queryInventoryAsync failed:"+result.getResponse());
		                    	}
	                    	} catch (Exception e) {
	                    		// Missing SKU details or missing JSON keys land here and are only
	                    		// printed, so no event is sent.
	                    		e.printStackTrace();
	                    	}
	                    }
	                });
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	// Runs after the try block, so the caller's listener is called even if starting
	        	// the lookup threw.
	        	listener.onConsumeFinished(purchase, result);
	        }
	    };
	}
}

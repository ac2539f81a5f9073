/*
 * Receives install-referrer and other broadcasts and reports them to the server. When the device
 * is online, it builds one parameter set with the device id, package name and platform. It adds
 * either the Play Store referrer or the action name and sends the set to two endpoints in parallel
 * on the thread pool, each adding the advertising ID in the background. The intent is then passed
 * on to SponsorPay's receiver, online or not.
 */
package com.dorrara.android.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DataCollection;
import com.dorrara.android.Util;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Util.log("dorrara", "InstallReferrerReceiver");
		String action = intent.getAction();
		Bundle extras = intent.getExtras();

		if(Util.isOnline(context)){
			final String REFERRER_URL = "https://sdk.vendor.example/devices/referrer";
			Bundle para = new Bundle();
			para.putString("imei", Util.getIMEI(context));
			para.putString("package_id", context.getApplicationContext().getPackageName());
			para.putString("device", "android");
			String url;
			// Play Store install broadcasts carry the referrer extra; any other action is reported
			// by name to a different endpoint.
			if(action.equals("com.android.vending.INSTALL_REFERRER")){
				url = "https://sdk.vendor.example/referrer.php";
				String referrerString = extras.getString("referrer");
				para.putString("referrer",referrerString);
				Util.log("dorrara", "Referrer is: " + referrerString);
			} else {
				url = "https://sdk.vendor.example/receiver.php";
				para.putString("action",action);
				Util.log("dorrara", "Action is: " + action);
			}

			new AsyncRequest(url, Util.Method.get, para ){
				@Override
				protected String doInBackground(Void... params) {
					// The advertising ID is looked up here, off the main thread, and added before
					// delegating to the superclass.
					String gaidStr = DataCollection.getGAID(context);
					mBundle.putString("gaid", gaidStr);
					return super.doInBackground(params);
				}

				@Override
				protected void onPostExecute(String res) {
					Util.log("dorrara", "SENT TO SERVER");
				}

			}
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Takes a Bundle copy, so its gaid entry is written to a different map than the first
			// request's, which may be running at the same time.
			new AsyncRequest(REFERRER_URL, Util.Method.get, new Bundle(para) ){
				@Override
				protected String doInBackground(Void... params) {
					String gaidStr = DataCollection.getGAID(context);
					mBundle.putString("gaid", gaidStr);
					return super.doInBackground(params);
				}

				@Override
				protected void onPostExecute(String res) {
					Util.log("dorrara", "SENT TO SERVER");
				}

			}
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// Forward the broadcast to SponsorPay's own referrer receiver
		com.sponsorpay.advertiser.InstallReferrerReceiver spInstallReferrerReceiver = new com.sponsorpay.advertiser.InstallReferrerReceiver();
		// Runs outside the online check, so SponsorPay receives the broadcast even when the device
		// is offline.
		spInstallReferrerReceiver.onReceive(context, intent);

	}

}

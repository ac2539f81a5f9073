package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the SponsorPay ad-network SDK: logs the start call (tag "SponsorPay"). */
public class SponsorPay {

	public static void start(String appId, String userId, String securityToken, Activity activity) {
		Log.i("SponsorPay", "start " + appId + " user " + userId + " in " + activity.getLocalClassName());
	}
}

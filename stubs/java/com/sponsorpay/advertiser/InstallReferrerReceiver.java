package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for SponsorPay's install-referrer receiver: logs the broadcast it gets (tag "SponsorPay"). */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SponsorPay", "onReceive " + intent.getAction() + " referrer " + intent.getStringExtra("referrer"));
	}
}

package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;
import com.obvalor.casinodream.LoginTest;
import com.obvalor.casinodream.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SdkServerTest {
	MainActivity activity;
	Dorrara dorrara;
	int from;

	@Before
	public void setUp() {
		activity = StartApp.start();
		dorrara = new Dorrara(activity);
		from = StandInServer.requests().size();
	}

	List<String> requests(String part, int n) {
		return LoginTest.requests(from, part, n);
	}

	@Test
	public void installReferrerReachesBothServersAndTheOfferwall() {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t3"));
		assertTrue(requests("/referrer.php?", 1).get(0).contains("referrer=utm_source%3Dt3"));
		assertEquals(1, requests("/devices/referrer?", 1).size());
		assertTrue(ShadowLog.getLogsForTag("SponsorPay").contains(new ShadowLog.LogItem(Log.INFO, "SponsorPay",
				"onReceive com.android.vending.INSTALL_REFERRER referrer utm_source=t3", null)));
	}

	@Test
	public void dataRequestsReachTheServer() throws Exception {
		final String[] got = new String[2];
		new DorraraGraphRequest(dorrara).request("sns/me", new DorraraGraphRequest.DorraraGraphRequestListener() {
			public void onRequestComplete(String path, String response) {
				got[0] = path;
				got[1] = response + "";
			}

			public void onRequestError(Exception e) {
			}
		});
		assertTrue(requests("/en_US/sns/me?", 1).get(0).contains("game_id=YOUR_APP_ID"));
		// the server has no sns/me: the listener gets no answer
		assertArrayEquals(new String[] { "sns/me", "null" }, got);

		final Bundle[] token = new Bundle[1];
		Thread t = new Thread() {
			public void run() {
				try {
					token[0] = dorrara.refreshToken("rt3");
				} catch (Exception e) {
				}
			}
		};
		t.start();
		t.join(30000);
		assertTrue(requests("/sns/refreshtoken?", 1).get(0).contains("refresh_token=rt3"));
		assertNotNull(dorrara.getAccessToken());
		assertEquals(dorrara.getAccessToken(), token[0].getString("access_token"));

		DorraraAgent.onEvent(activity, 42);
		assertTrue(requests("/log/event body=", 1).get(0).contains("eventCode=42"));
	}

	@Test
	public void updateOpensTheMarketPageFromTheServer() {
		dorrara.getMarketUrl();
		requests("/site/marketUrl?", 1);
		dorrara.showUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals("market://details?id=com.obvalor.casinodream", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void paymentItemsAreStoredAndReloaded() {
		dorrara.getPaymentItemInfo();
		requests("/payment/productDetail?lang=en_US", 1);
		SharedPreferences p = activity.getSharedPreferences(DorraraBase.PAYMENT_SHAREDPREF_KEY, 0);
		assertTrue(p.getString(DorraraBase.KEY_ITEM_NAME_JSON, "").contains("\"items\":[{"));
		dorrara.reloadPayment();
		// the fresh items were dropped and fetched again, with the channels
		assertEquals(2, requests("/payment/productDetail?", 2).size());
		assertEquals(1, requests("/payment/channelList?", 1).size());
		assertTrue(p.contains(DorraraBase.KEY_ITEM_NAME_JSON));
	}
}

/*
 * Drives the SDK from a started MainActivity against StandInServer, and checks what reaches the
 * server's request log. The traffic covers the install referrer broadcast, graph and token
 * requests, the event log, the update dialog's market URL, the device upload and the payment item
 * cache. setUp records the log's size before each test, and requests() matches only entries after
 * that index, so a test sees just its own traffic. Each test triggers an SDK call, uses requests()
 * to pick out the matching path, then asserts on listeners, shared preferences or the next started
 * activity.
 */
package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
	/**
	 * Size of StandInServer's request log when setUp ran; requests() passes it on as the start
	 * index, so requests left by earlier tests don't match.
	 */
	int from;

	@Before
	public void setUp() {
		activity = StartApp.start();
		dorrara = new Dorrara(activity);
		from = StandInServer.requests().size();
	}

	/**
	 * Hands the path fragment and the count wanted to LoginTest.requests, together with from;
	 * callers take get(0) from the result or compare its size() with n.
	 */
	List<String> requests(String part, int n) {
		return LoginTest.requests(from, part, n);
	}

	@Test
	public void installReferrerReachesBothServersAndTheOfferwall() {
		// The referrer comes in as a Play Store INSTALL_REFERRER broadcast. It must reach
		// referrer.php URL-encoded (= becomes %3D), reach the devices/referrer endpoint as well,
		// both over https, and be logged under the SponsorPay tag.
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t3"));
		String referrer = requests("/referrer.php?", 1).get(0);
		assertTrue(referrer.contains("referrer=utm_source%3Dt3"));
		assertTrue(referrer.endsWith(" (https)"));
		List<String> device = requests("/devices/referrer?", 1);
		assertEquals(1, device.size());
		assertTrue(device.get(0).endsWith(" (https)"));
		assertTrue(ShadowLog.getLogsForTag("SponsorPay").contains(new ShadowLog.LogItem(Log.INFO, "SponsorPay",
				"onReceive com.android.vending.INSTALL_REFERRER referrer utm_source=t3", null)));
	}

	/**
	 * Writes the completed path into got[0] and the response into got[1]; appending "" turns a
	 * null response into the string "null", which the array asserts compare against.
	 */
	static DorraraGraphRequest.DorraraGraphRequestListener heard(final String[] got) {
		return new DorraraGraphRequest.DorraraGraphRequestListener() {
			public void onRequestComplete(String path, String response) {
				got[0] = path;
				got[1] = response + "";
			}

			public void onRequestError(Exception e) {
			}
		};
	}

	@Test
	public void dataRequestsReachTheServer() throws Exception {
		final String[] got = new String[2], other = new String[2];
		// two requests under way at once on one instance: each answers its own listener
		DorraraGraphRequest graph = new DorraraGraphRequest(dorrara);
		graph.request("sns/me", heard(got));
		graph.request("sns/friends", heard(other));
		assertTrue(requests("/en_US/sns/me?", 1).get(0).contains("game_id=YOUR_APP_ID"));
		requests("/en_US/sns/friends?", 1);
		// the server has no sns/me: the listener gets no answer
		assertArrayEquals(new String[] { "sns/me", "null" }, got);
		assertArrayEquals(new String[] { "sns/friends", "null" }, other);

		// The test checks that refreshToken(null) sends the refresh_token stored in the SDK's
		// preferences (rt2 here), and that the new access token is saved under access_token.
		SharedPreferences prefs = dorrara.getSharedPref();
		prefs.edit().putString("refresh_token", "rt2").commit();
		graph.refreshToken(null);
		assertTrue(requests("/sns/refreshToken?", 1).get(0).contains("refresh_token=rt2"));
		assertNotNull(dorrara.getAccessToken());
		assertEquals(dorrara.getAccessToken(), prefs.getString("access_token", null));

		final Bundle[] token = new Bundle[1];
		// Dorrara.refreshToken(String) runs on a thread of its own. Exceptions are swallowed, so
		// if it throws, token[0] stays null and the getString assert fails. join waits at most 30
		// s.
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
		// This path is matched as refreshtoken in lower case, unlike the graph refresh above.
		assertTrue(requests("/sns/refreshtoken?", 1).get(0).contains("refresh_token=rt3"));
		assertNotNull(dorrara.getAccessToken());
		assertEquals(dorrara.getAccessToken(), token[0].getString("access_token"));

		// Event code 42 must reach /log/event in the request body as eventCode=42.
		DorraraAgent.onEvent(activity, 42);
		assertTrue(requests("/log/event body=", 1).get(0).contains("eventCode=42"));
	}

	@Test
	public void updateOpensTheMarketPageFromTheServer() {
		// the dialog opens before the URL has come, and Update is pressed after
		dorrara.getMarketUrl();
		dorrara.showUpdate();
		// The marketUrl request is awaited before the click, so Update acts on the URL the server
		// sent; settle then runs the click's work before the started activity is read.
		requests("/site/marketUrl?", 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals("market://details?id=com.obvalor.casinodream", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void deviceUploadGoesOnWithoutThePhoneStatePermission() {
		// READ_PHONE_STATE is withheld through the TelephonyManager shadow; the device upload must
		// still be sent, carrying player_id p1.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		new DataCollection(activity, Dorrara.APP_ID, "p1").collection();
		assertTrue(requests("/devices/upload?", 1).get(0).contains("player_id=p1"));
	}

	@Test
	public void paymentItemsAreStoredAndReloaded() {
		// The first productDetail fetch stores the items JSON under KEY_ITEM_NAME_JSON in the
		// payment preferences. reloadPayment then fetches productDetail a second time plus
		// channelList, and the key must be present again afterwards.
		dorrara.getPaymentItemInfo();
		requests("/payment/productDetail?lang=en_US", 1);
		SharedPreferences p = activity.getSharedPreferences(DorraraBase.PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
		assertTrue(p.getString(DorraraBase.KEY_ITEM_NAME_JSON, "").contains("\"items\":[{"));
		dorrara.reloadPayment();
		// the fresh items were dropped and fetched again, with the channels
		assertEquals(2, requests("/payment/productDetail?", 2).size());
		assertEquals(1, requests("/payment/channelList?", 1).size());
		assertTrue(p.contains(DorraraBase.KEY_ITEM_NAME_JSON));
	}
}

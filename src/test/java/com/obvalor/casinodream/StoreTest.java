/*
 * Opens the payment store from MainActivity and follows it through. store polls for a new chooser
 * dialog holding a ListView, rows are clicked by position, and a channel's web page is fed a
 * signed redirect so the app verifies and reports the payment. Product lists are read from
 * PaymentOption's private fields by reflection. paymentInfo is a static field, so reset clears it
 * and turns sandbox off before each test.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.payment.PaymentTest;
import com.dorrara.android.payment.chooser.ItemInfo;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.sdk.Dorrara;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Before
	public void reset() throws Exception {
		Field f = PaymentOption.class.getDeclaredField("paymentInfo");
		f.setAccessible(true);
		f.set(null, null);
		DorraraBase.setSandBox(false);
	}

	/** Opens the store and returns its chooser's list, once the channel list has come. */
	static ListView store(MainActivity a) throws Exception {
		// The chooser an earlier call left as the latest dialog must not be taken for the new one,
		// so only a different dialog counts.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.showDorraraStore("fh1");
		for (int i = 0; i < 400; i++) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A new dialog whose list has not been added yet means another round.
			ListView list = d == before ? null : find(d.getWindow().getDecorView(), ListView.class);
			if (list != null)
				return list;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("no chooser");
	}

	/**
	 * Depth-first search in child order: returns the view itself if it matches, else the first
	 * match below it, or null.
	 */
	public static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), c) != null)
				return find(((ViewGroup) v).getChildAt(i), c);
		return null;
	}

	static void click(ListView list, int row) {
		list.performItemClick(null, row, row);
		StartApp.settle();
	}

	/** Chooser rows, Google row, a channel's page paid and verified, back. */
	@Test
	public void store() throws Exception {
		MainActivity a = StartApp.start();
		ListView list = store(a);
		List<String> rows = new ArrayList<String>();
		StartApp.texts(list, rows);
		assertEquals("[Google Play, MyCard, PayPal, SMS, Unfinished Transactions]", rows.toString());
		click(list, 0);
		assertTrue(StartApp.unityMessages().contains("AndroidManager.showStore()"));

		click(store(a), 1);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.matches("https://payment-(m|test)\\.sdkhost\\.example/YOUR_APP_ID/payment/pay\\?.*type=mycard.*"));
		// Builds payment_sig as the server side would: snid and a JSON payload signed with the
		// secret key, then URL-encoded for the query. The payload's paymentAmount of 4.99 is what
		// the af_purchase event must report as af_revenue.
		Bundle b = new Bundle();
		b.putString("snid", "p1");
		b.putString("payload", new JSONObject().put("paymentAmount", "4.99").put("channel", "mycard")
				.put("methodId", "m1").put("currency", "USD").toString());
		String sig = URLEncoder.encode(Util.generateSignedRequest(b, "YOUR_SECRET_KEY"), "UTF-8");
		List<String> requests = StandInServer.requests();
		// Counts are taken before the redirect, so the checks below look only at requests and log
		// entries that follow it.
		int sent = requests.size(), tracked = ShadowLog.getLogsForTag("AppsFlyer").size();
		// Handing the redirect URL to the WebViewClient acts as the page navigating there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, DorraraBase.REDIRECT_URL + "?payment_sig=" + sig);
		StartApp.settle();
		assertTrue(StartApp.unityMessages().contains("AndroidManager.dorraraPayComplete(true)"));
		assertTrue(PaymentTest.sent(sent, "GET payment-m.sdkhost.example /YOUR_APP_ID/payment/verify\\?.*"));
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AppsFlyer");
		assertTrue(events.size() > tracked);
		assertTrue(events.get(tracked).msg, events.get(tracked).msg.matches("af_purchase \\{.*af_revenue=4.99.*"));

		// Opening the chooser again and cancelling it must report a failed payment to Unity.
		store(a);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		StartApp.settle();
		assertTrue(StartApp.unityMessages().contains("AndroidManager.dorraraPayComplete(false)"));
	}

	/**
	 * Reads a private List<ItemInfo> field of o and returns the item names in list form, such as
	 * "[s1]".
	 */
	static String names(PaymentOption o, String field) throws Exception {
		Field f = PaymentOption.class.getDeclaredField(field);
		f.setAccessible(true);
		List<String> out = new ArrayList<String>();
		for (ItemInfo i : (List<ItemInfo>) f.get(o))
			out.add(i.name);
		return out.toString();
	}

	/** The channel JSON's products, a channel without items, and an answer without "channels". */
	@Test
	public void channelParsing() throws Exception {
		PaymentOption o = new PaymentOption(null, null, "u", null);
		o.uiPaymentList(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), "UTF-8"));
		assertEquals("[casino_chips_100k, casino_chips_600k, casino_chips_1500k] [sms_chips_50k, sms_chips_150k]",
				names(o, "googleproducts") + " " + names(o, "smsproducts"));
		o = new PaymentOption(null, null, "u", null);
		// A googlewallet channel without items leaves googleproducts empty, while the sms
		// channel's item s1 fills smsproducts.
		o.uiPaymentList("{channels:[{name:googlewallet},{name:sms,items:[{id:s1}]}]}");
		assertEquals("[] [s1]", names(o, "googleproducts") + " " + names(o, "smsproducts"));
		o = new PaymentOption(null, null, "u", null);
		// An answer without channels gives no channel names rather than an exception.
		o.uiPaymentList("{\"error\":\"maintenance\"}");
		assertEquals("[]", names(o, "channelNames"));
	}

	/** A bad channel answer is not kept; the next store open asks the server again. */
	@Test
	public void badChannelAnswerIsFetchedAgain() throws Exception {
		MainActivity a = StartApp.start();
		PaymentOption o = new PaymentOption(a, new Dorrara(a), "u", null);
		o.show("{\"error\":\"maintenance\"}");
		// from is taken after show, so the one channelList request counted comes from showDialog
		// fetching again.
		int from = StandInServer.requests().size();
		o.showDialog();
		assertEquals(1, LoginTest.requests(from, "/payment/channelList?", 1).size());
	}
}

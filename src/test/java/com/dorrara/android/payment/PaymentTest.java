/*
 * Tests the SDK's web payment, redeem, verify and Google Play billing paths against StandInServer.
 * One DialogListener records every outcome in order in heard: a Bundle on completion, otherwise
 * "error" or "cancel". setUp starts the server, resets IabHelper's test state and turns the
 * sandbox off, so each test begins on the non-sandbox payment host. Asynchronous results are
 * awaited by await and sent, which idle the main looper in rounds of 50 ms.
 */
package com.dorrara.android.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dorrara.android.DialogTest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.sdk.Dorrara;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Shared by every flow in a test; the asserts index into it assuming one entry per flow, in
	 * call order.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	private final DorraraBase.DialogListener listener = new DorraraBase.DialogListener() {
		public void onComplete(Bundle values) {
			heard.add(values);
		}

		public void onError(DorraraError e) {
			heard.add("error");
		}

		public void onCancel() {
			heard.add("cancel");
		}
	};
	private Dorrara dorrara;

	@Before
	public void setUp() {
		StandInServer.startOnce();
		IabHelper.resetForTest();
		DorraraBase.setSandBox(false);
		dorrara = new Dorrara(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Idles the main looper until what is heard has this size, for at most 20 s. */
	void await(int size) throws Exception {
		// 400 rounds of 50 ms give the 20 s limit. On timeout it returns quietly and leaves the
		// following assertions to fail.
		for (int i = 0; i < 400 && heard.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Pay page and its redirect, error, back; redeem page in the sandbox; verify sent. */
	@Test
	public void paymentAndRedeem() throws Exception {
		// Builds the signed request the payment flow is expected to hand back (snid plus a JSON
		// payload, signed with the app's secret string), so the payment_sig from the redirect can
		// be compared exactly.
		Bundle b = new Bundle();
		b.putString("snid", "u1");
		b.putString("payload", new JSONObject().put("paymentAmount", "90").put("channel", "mycard")
				.put("methodId", "p9").put("currency", "TWD").toString());
		String sig = Util.generateSignedRequest(b, "YOUR_SECRET_KEY");

		dorrara.payment("u1", "mycard", "p9", "s1", "c1", listener);
		String url = DialogTest.url();
		assertTrue(url, url.matches("https://payment-m\\.sdkhost\\.example/YOUR_APP_ID/payment/pay\\?.*")
				&& url.contains("type=mycard") && url.contains("product_id=p9") && url.contains("snid=u1"));
		// The redirect carries the signature URL-encoded; the listener must receive it decoded,
		// with callback_type normal.
		DialogTest.redirect("payment_sig=" + URLEncoder.encode(sig, "UTF-8"));
		assertEquals(sig, ((Bundle) heard.get(0)).getString("payment_sig"));
		assertEquals("normal", ((Bundle) heard.get(0)).getString("callback_type"));

		// A redirect with error= gives onError, and cancelling the dialog gives onCancel; await(3)
		// waits until both are recorded after the first Bundle.
		dorrara.payment("u1", "mycard", "p9", "s1", "c1", listener);
		DialogTest.redirect("error=denied");
		dorrara.payment("u1", "mycard", "p9", "s1", "c1", listener);
		ShadowDialog.getLatestDialog().cancel();
		await(3);
		assertEquals("[error, cancel]", heard.subList(1, 3).toString());

		// With the payment sandbox on, the redeem page moves to the payment-test host.
		dorrara.setPaymentSandBox(true);
		dorrara.redeemCode("u1", listener);
		url = DialogTest.url();
		assertTrue(url, url.startsWith("https://payment-test.sdkhost.example/YOUR_APP_ID/payment/redeem?"));

		// The verify request line is matched with lookaheads, so snid and signedRequest may appear
		// in either order.
		dorrara.verifyTransaction("u1", sig);
		assertTrue(sent(0, "GET payment-test.sdkhost.example /YOUR_APP_ID/payment/verify\\?(?=.*snid=u1)(?=.*signedRequest=).*"));
	}

	/** Polls the stand-in server's log from index from for a request matching regex, for at most 20 s. */
	public static boolean sent(int from, String regex) throws Exception {
		// Re-reads the whole log each round and loops over an array copy of its tail, starting at
		// from. It returns false after about 20 s without a match.
		for (int i = 0; i < 400; i++) {
			List<String> all = StandInServer.requests();
			for (String r : all.subList(from, all.size()).toArray(new String[0]))
				if (r.matches(regex))
					return true;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return false;
	}

	/** Pre-payment, purchase, consume and record's payment_sig; no purchase gives onError. */
	@Test
	public void googleWallet() throws Exception {
		// Only casino_chips_600k is made purchasable, so the first flow completes and the second,
		// for casino_chips_100k, ends in onError.
		IabHelper.setPurchasableForTest("casino_chips_600k");
		new GooglePlayInAppBillingHelper(dorrara, "casino_chips_600k", "u2", "s1", "c1", listener)
				.startFlow("casino_chips_600k", "s1", "c1", null);
		await(1);
		assertTrue(sent(0, "GET payment-(m|test)\\.example /YOUR_APP_ID/googlewallet/prePayment\\?.*snid=u2.*"));
		// The payment_sig given to the listener is decoded with the same key, and its payload must
		// carry paymentAmount 4.99, currency USD and the product id as methodId.
		Bundle sig = Util.decodeSignedRequest(((Bundle) heard.get(0)).getString("payment_sig"), "YOUR_SECRET_KEY");
		JSONObject payload = new JSONObject(sig.getString("payload"));
		assertEquals("4.99 USD casino_chips_600k", payload.getString("paymentAmount") + " "
				+ payload.getString("currency") + " " + payload.getString("methodId"));

		new GooglePlayInAppBillingHelper(dorrara, "casino_chips_100k", "u2", "s1", "c1", listener)
				.startFlow("casino_chips_100k", "s1", "c1", null);
		await(2);
		assertEquals("error", heard.get(1));
	}
}

/*
 * Walks MainActivity's Google Play purchase calls through IabHelper's test switches and checks the
 * last message sent to Unity after each step. The steps build on each other: initPurchase with
 * nothing owned, a purchase of an item that isn't purchasable (reported as cancelled), then a
 * purchasable one with a set price. The purchase is then queried and consumed, each through
 * later().
 */
package com.obvalor.casinodream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrara.android.payment.util.IabHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Before
	public void reset() {
		IabHelper.resetForTest();
	}

	/** Runs queryPurchase's and consumePurchase's 10 ms delay, then the work it starts. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		StartApp.settle();
	}

	/**
	 * The newest message sent to Unity; throws if none has been sent yet.
	 */
	static String last() {
		List<String> m = StartApp.unityMessages();
		return m.get(m.size() - 1);
	}

	/** Nothing owned, a cancelled and a bought purchase, query, consume and its tracked price. */
	@Test
	public void billing() throws Exception {
		MainActivity a = StartApp.start();
		a.initPurchase(new String[] {"1", "2"}, "key");
		StartApp.settle();
		assertEquals("AndroidManager.purchaseNothing()", last());
		assertTrue(a.isCanGooglePay());

		a.onInAppBuyIn("2", "key");
		StartApp.settle();
		assertEquals("AndroidManager.didPaymentSuccess(User cancelled.)", last());

		IabHelper.setPurchasableForTest("2");
		// 1990000 here is read as 1.99 USD, the af_revenue that the AppsFlyer purchase event must
		// carry after consume.
		IabHelper.setPriceForTest("2", 1990000, "USD");
		a.onInAppBuyIn("2", "key");
		StartApp.settle();
		String bought = last();
		assertTrue(bought, bought.matches("AndroidManager\\.didPaymentSuccess\\(\\{\"Signature\":\"[^\"]+\", \"Purchase\":\\{.*\"productId\":\"2\".*\\}\\}\\)"));

		// The query reports the owned purchase again, with exactly the same message as the
		// purchase.
		a.queryPurchase();
		later();
		assertEquals(bought, last());

		a.consumePurchase();
		later();
		assertEquals("AndroidManager.consumeFinished()", last());
		String event = ShadowLog.getLogsForTag("AppsFlyer").get(ShadowLog.getLogsForTag("AppsFlyer").size() - 1).msg;
		assertTrue(event, event.startsWith("af_purchase ") && event.contains("af_revenue=1.99")
				&& event.contains("af_currency=USD") && event.contains("af_content_id=2"));
	}
}

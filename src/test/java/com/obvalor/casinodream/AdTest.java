/*
 * Exercises MainActivity's interstitial ad calls and initDorrara the way Unity calls them. The
 * tests check the messages sent back to Unity, the log tags of the ad and attribution networks,
 * and which SDK servers are chosen. reset runs both before and after each test, so the static
 * no-fill switch and sandbox flag can't leak into other tests.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrara.android.DorraraBase;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.start.StartApp;

/** The interstitial ad and the SDK's init, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	@Before
	@After
	public void reset() {
		InterstitialAd.setNoFillForTest(false);
		DorraraBase.setSandBox(false);
	}

	@Test
	public void interstitialLoadsShowsAndRewards() {
		MainActivity activity = StartApp.start();
		// initIntertitialAD loads the ad. Showing it through showIntertitialAd1 must report both
		// the load success and a reward tagged with that show method's name.
		activity.initIntertitialAD();
		StartApp.settle();
		assertTrue(activity.mIntertitialAdEvent.isLoaded());
		activity.showIntertitialAd1();
		StartApp.settle();
		List<String> unity = StartApp.unityMessages();
		assertTrue(unity.contains("AndroidManager.IntertitialADLoader(Success)"));
		assertTrue(unity.contains("AndroidManager.inititialAdReward(showIntertitialAD1)"));
	}

	@Test
	public void interstitialWithNoFillFailsWithoutReward() {
		InterstitialAd.setNoFillForTest(true);
		MainActivity activity = StartApp.start();
		// With no fill, showIntertitialAd2 without a prior load reports Failed2 and sends no
		// reward message at all.
		activity.showIntertitialAd2();
		StartApp.settle();
		List<String> unity = StartApp.unityMessages();
		assertTrue(unity.contains("AndroidManager.IntertitialADLoader(Failed2)"));
		assertFalse(unity.toString().contains("inititialAdReward"));
	}

	@Test
	public void initDorraraPicksTheServersAndRegistersTheNetworks() {
		MainActivity activity = StartApp.start();
		// true selects the sandbox base URL and turns on the payment sandbox; false restores both.
		// Each network is checked only by having logged something under its tag.
		activity.initDorrara(true);
		StartApp.settle();
		assertEquals(DorraraBase.BASE_URL_SANDBOX, DorraraBase.getBaseUrl());
		assertTrue(DorraraBase.paymentSandBox);
		for (String tag : new String[] { "AppsFlyer", "Tapjoy", "Metaps" })
			assertFalse(tag, ShadowLog.getLogsForTag(tag).isEmpty());
		assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).toString().contains("GOOGLE AD ID: "));
		activity.initDorrara(false);
		StartApp.settle();
		assertEquals(DorraraBase.BASE_URL, DorraraBase.getBaseUrl());
		assertFalse(DorraraBase.paymentSandBox);
	}
}

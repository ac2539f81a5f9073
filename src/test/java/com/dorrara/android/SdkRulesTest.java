/*
 * Checks SDK rules through public or package-visible entry points, using only a test activity:
 * signing and verifying requests, the expiry and language of the payment item cache, the
 * once-a-day interstitial mark, and the email permission dialog's answer.
 */
package com.dorrara.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.ui.EmailPermissionDialog;
import com.dorrara.sdk.Dorrara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Signs a bundle that holds only player_id with the secret "k".
	 */
	static String sign(String value) {
		Bundle b = new Bundle();
		b.putString("player_id", value);
		return Util.generateSignedRequest(b, "k");
	}

	@Test
	public void signedRequestsRoundTripAndForgeriesGiveNothing() {
		String s = sign("p1");
		assertEquals("p1", Util.decodeSignedRequest(s, "k").getString("player_id"));
		// A wrong key gives an empty bundle rather than null or an exception.
		assertTrue(Util.decodeSignedRequest(s, "wrong").isEmpty());
		// Joins the first part of the p1 request with the second part of the p2 request. The parts
		// no longer match, so even the correct key yields an empty bundle.
		assertTrue(Util.decodeSignedRequest(s.split("\\.")[0] + "." + sign("p2").split("\\.")[1], "k").isEmpty());
	}

	boolean itemsCached(DorraraBase d, String json) {
		// Writes the cached item JSON straight into the payment preferences, then asks the SDK
		// whether that cache counts as set.
		activity.getSharedPreferences(DorraraBase.PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE).edit()
				.putString(DorraraBase.KEY_ITEM_NAME_JSON, json).commit();
		return d.isPaymentItemInfoSharePrefSet();
	}

	@Test
	public void paymentItemsAreCachedOneDayInTheirLanguage() {
		Dorrara d = new Dorrara(activity);
		// Seconds since the epoch, the same unit as receive_ts.
		long now = System.currentTimeMillis() / 1000;
		// 86401 seconds is one second past a day, so that cache is rejected. A fresh timestamp in
		// the current locale is accepted, while a different language or a missing receive_ts is
		// rejected.
		assertFalse(itemsCached(d, "{receive_ts:" + (now - 86401) + ",lang:en_US}"));
		assertTrue(itemsCached(d, "{receive_ts:" + now + ",lang:en_US}"));
		assertFalse(itemsCached(d, "{receive_ts:" + now + ",lang:ja_JP}"));
		assertFalse(itemsCached(d, "{lang:en_US}"));
		d.setLocale("zh_HK");
		// With the locale set to zh_HK, a zh_TW cache still counts as matching.
		assertTrue(itemsCached(d, "{receive_ts:" + now + ",lang:zh_TW}"));
	}

	@Test
	public void popUpAdCountsAsShownForTheDayItWasShown() {
		assertFalse(InterstitialAd.IsShowedToday(activity));
		InterstitialAd.SetShowedToday(activity);
		assertTrue(InterstitialAd.IsShowedToday(activity));
		// Moving LAST_SHOW_TIME back exactly 86400000 ms (one day) makes the ad count as not shown
		// today.
		activity.getSharedPreferences("SHOWAD_SHAREPREF", Context.MODE_PRIVATE).edit()
				.putLong("LAST_SHOW_TIME", System.currentTimeMillis() - 86400000).commit();
		assertFalse(InterstitialAd.IsShowedToday(activity));
	}

	@Test
	public void emailPermissionAnswersOneForYesAndZeroForNo() {
		final List<Integer> answers = new ArrayList<Integer>();
		EmailPermissionDialog.MessageDialogListener l = new EmailPermissionDialog.MessageDialogListener() {
			public void onSubmit(int answer) {
				answers.add(answer);
			}
		};
		EmailPermissionDialog yes = new EmailPermissionDialog(activity, l);
		yes.show();
		// Confirming without touching the radio group answers 1, so Yes is the default.
		yes.findViewById(R.id.dorrara_confirmButton).performClick();
		EmailPermissionDialog no = new EmailPermissionDialog(activity, l);
		no.show();
		((RadioGroup) no.findViewById(R.id.dorrara_yesNoRadioGroup)).getChildAt(1).performClick();
		// After the group's second child is clicked, Confirm answers 0. answers keeps the order of
		// submission, giving 1 and then 0.
		no.findViewById(R.id.dorrara_confirmButton).performClick();
		assertEquals(Arrays.asList(1, 0), answers);
	}
}

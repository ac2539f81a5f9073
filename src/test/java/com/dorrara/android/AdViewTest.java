/*
 * Checks the SDK's ad views through the helpers in DialogTest: the SDK built on a test activity,
 * the WebView found in a dialog, main-looper idling and the Rec listener. It covers the exit
 * dialog's title, page and buttons, and which URLs the interstitial's WebViewClient sends outside
 * the app. It also checks the pages that the more-apps dialog, the interstitial and the banner
 * load, and the cases in which the interstitial refuses to show.
 */
package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.language.MText;
import com.dorrara.sdk.BannerView;
import com.dorrara.sdk.Dorrara;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	Dorrara sdk;
	DialogTest.Rec rec = new DialogTest.Rec();

	@Before
	public void setUp() {
		sdk = DialogTest.sdk();
	}

	/**
	 * Idling after the click lets the dialog's posted work run before the test reads rec.
	 */
	void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		DialogTest.idle();
	}

	@Test
	public void exitDialog() {
		sdk.initCloseGameAds();
		sdk.exitDialogShow(sdk.getActivity(), rec);
		assertEquals(MText.getText("Exit Game?"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The exit ad page is loaded by initCloseGameAds before any dialog is shown. Its URL puts
		// the locale path "en_US/" after BASE_URL.
		assertEquals(DorraraBase.BASE_URL + "en_US/ad/closeGameAd?game_id=" + Dorrara.APP_ID, DialogTest.url());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("complete", rec.heard);
		// The second show reuses the same WebView, which CloseGameAds.show first detaches from the
		// dialog it sat in last time.
		sdk.exitDialogShow(sdk.getActivity(), rec);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("cancel", rec.heard);
	}

	/** The ad page's own redirect, as WebView reports it. */
	static WebResourceRequest redirect(final String url) {
		// A hand-built request lets the test call the WebResourceRequest overload of
		// shouldOverrideUrlLoading as a main-frame redirect, as WebView would.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return true; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	@Test
	public void adPageOpensOnlyWebAndStorePagesOutside() {
		WebView web = DialogTest.web(sdk.getIntertitialAd());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The file URL is claimed (true) and the https redirect is left to the WebView (false).
		// The null check then shows that neither started an activity. A market: URL is claimed and
		// opens an activity whose data is that same URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///sdcard/page.html"));
		assertFalse(client.shouldOverrideUrlLoading(web, redirect("https://ads.example/creative")));
		assertNull(shadowOf(sdk.getActivity()).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game", shadowOf(sdk.getActivity()).getNextStartedActivity().getDataString());
	}

	@Test
	public void adViews() throws Exception {
		assertEquals(DorraraBase.MORE_APP_URL + "?lang=en_US",
				shadowOf(DialogTest.web(sdk.getMoreApp())).getLastLoadedUrl());
		InterstitialAd ad = sdk.getIntertitialAd();
		String url = shadowOf(DialogTest.web(ad)).getLastLoadedUrl();
		// The interstitial page sits under the locale path "en_US/ad/show" and carries the game
		// id.
		assertTrue(url.startsWith(DorraraBase.BASE_URL + "en_US/ad/show?") && url.contains("game_id=" + Dorrara.APP_ID));
		ad.showAd(true);
		assertTrue(ad.isShowing());
		// the ad page says the server has no ad: nothing is shown
		ad = sdk.getIntertitialAd();
		// Fetches the object the interstitial registered as the page's "DorraraSDK" JavaScript
		// interface. It calls showAd("false") by reflection, as the page's script would, to report
		// that the server has no ad.
		Object page = shadowOf(DialogTest.web(ad)).getJavascriptInterface("DorraraSDK");
		Method showAd = page.getClass().getMethod("showAd", String.class);
		showAd.setAccessible(true);
		showAd.invoke(page, "false");
		ad.showAd(true);
		assertFalse(ad.isShowing());
		// With no active network, the next interstitial also stays hidden.
		shadowOf((ConnectivityManager) sdk.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ad = sdk.getIntertitialAd();
		ad.showAd(true);
		assertFalse(ad.isShowing());
		// The banner URL has no locale segment: BASE_URL followed by "ad/index".
		url = shadowOf(new BannerView(sdk.getActivity())).getLastLoadedUrl();
		assertTrue(url.startsWith(DorraraBase.BASE_URL + "ad/index?") && url.contains("game_id=" + Dorrara.APP_ID));
	}
}

/*
 * Holds the helpers that other tests reuse: building the SDK, finding a dialog's WebView, reading
 * its loaded URL, faking its redirect and idling the main looper. It also tests the login, session
 * and push-binding flows. Each flow test opens a dialog through Dorrara and checks the URL its
 * page loaded. It then calls the page's WebViewClient with a REDIRECT_URL carrying a query, and
 * checks what Rec heard and what the SDK saved in SHAREDPREF_KEY.
 */
package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrara.sdk.Dorrara;
import com.obvalor.casinodream.LoginTest;
import com.obvalor.casinodream.MainActivity;
import com.obvalor.casinodream.StoreTest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	/** What a listener heard: "complete" (with values), "error <type>" or "cancel". */
	static class Rec implements DorraraBase.DialogListener {
		/**
		 * Each callback overwrites heard, so an assert always reads the latest outcome.
		 */
		String heard;
		Bundle values;
		public void onComplete(Bundle v) { heard = "complete"; values = v; }
		public void onError(DorraraError e) { heard = "error " + e.getErrorType(); }
		public void onCancel() { heard = "cancel"; }
	}

	/** The SDK as the app makes it, on an activity, INTERNET granted, not in sandbox. */
	static Dorrara sdk() {
		// Sandbox is switched off because the URL checks compare against DorraraBase.BASE_URL.
		// INTERNET is granted because the authorize test shows that no dialog opens without it.
		StandInServer.startOnce();
		DorraraBase.setSandBox(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		return new Dorrara(Robolectric.buildActivity(Activity.class).setup().get());
	}

	static WebView web(Dialog d) {
		// StoreTest.find searches the dialog's decor view for the WebView.
		return StoreTest.find(d.getWindow().getDecorView(), WebView.class);
	}

	/** The URL the latest dialog's page loaded. */
	public static String url() {
		return shadowOf(web(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
	}

	/** The latest dialog's page goes to REDIRECT_URL with this query. */
	public static void redirect(String query) {
		WebView w = web(ShadowDialog.getLatestDialog());
		// Calls the client's shouldOverrideUrlLoading directly, the way a page's navigation would.
		// MDialog then parses the query and reports it to the listener.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, DorraraBase.REDIRECT_URL + "?" + query);
	}

	static void idle() {
		// Runs the work posted to the main looper, such as the cancel callback after a back press.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dorrara sdk;
	SharedPreferences prefs;
	Rec rec = new Rec();

	@Before
	public void setUp() {
		sdk = sdk();
		prefs = sdk.getActivity().getSharedPreferences(DorraraBase.SHAREDPREF_KEY, Context.MODE_PRIVATE);
	}

	void login(String userType) {
		sdk.authorize(rec);
		// The user_type differs between tests: "0" in authorize and "2" in dialogsOfTheSession.
		redirect("access_token=t1&expires_in=3600&player_id=p1&sig=s1&user_type=" + userType);
	}

	@Test
	public void authorize() {
		// With INTERNET denied, authorize opens no dialog at all, so the latest dialog is still
		// null.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		sdk.authorize(rec);
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		sdk.authorize(rec);
		assertTrue(url().startsWith(DorraraBase.BASE_URL + "en_US/sns/login?"));
		redirect("error=denied");
		assertEquals("error denied", rec.heard);
		sdk.authorize(rec);
		// The back press reaches the listener as a cancel only after the looper is idled.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals("cancel", rec.heard);
		login("0");
		assertEquals("p1", rec.values.getString("player_id"));
		assertEquals("t1", rec.values.getString("access_token"));
		// A successful login stores player_id in the SDK's preferences, makes the session valid
		// and dismisses the dialog.
		assertEquals("p1", prefs.getString("player_id", null));
		assertTrue(sdk.isSessionValid());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dialogsOfTheSession() {
		login("2");
		sdk.feedDialog(new Bundle(), rec);
		assertTrue(url().startsWith(DorraraBase.BASE_URL + "en_US/sns/dialog?"));
		// With user_type "2", the feed dialog opens sns/dialog and sends the access token.
		assertTrue(url().contains("access_token=t1") && url().contains("dialog_type=feed"));
		sdk.settings(rec);
		assertTrue(url().startsWith(DorraraBase.BASE_URL + "en_US/account/setting?"));
		// The settings redirect stores user_type "1". After that, the feed dialog opens
		// sns/dialogOnly without the token.
		redirect("user_type=1");
		assertEquals("1", prefs.getString("user_type", null));
		sdk.feedDialog(new Bundle(), rec);
		assertTrue(url().contains("/sns/dialogOnly?") && !url().contains("access_token"));
		Rec last = new Rec();
		sdk.appRequestsDialog(new Bundle(), last);
		assertTrue(url().contains("dialog_type=apprequests"));
		Bundle mine = new Bundle();
		sdk.serverList(mine);
		// serverList takes no listener. The asserts show that its result is written into the given
		// bundle, which then reaches the listener of the preceding appRequestsDialog.
		redirect("server=s9");
		assertSame(mine, last.values);
		assertEquals("s9", mine.getString("server"));
	}

	@Test
	public void authorizeBindsTheAppsPushIdToTheNewToken() throws Exception {
		// Starts the real app, whose "MainActivity" preferences hold the registration_id that
		// DorraraPush.getRegisterId reads.
		MainActivity app = StartApp.start();
		String id = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", null);
		// Requests are counted first so that only those made after this point are examined.
		int from = StandInServer.requests().size();
		sdk = new Dorrara(app);
		sdk.authorize(rec);
		// Fetches the login page without following redirects. The Location header is the redirect
		// the server itself would send, so the token used below is one it issued.
		HttpURLConnection page = (HttpURLConnection) new URL(url()).openConnection();
		page.setInstanceFollowRedirects(false);
		String to = page.getHeaderField("Location");
		redirect(to.substring(to.indexOf('?') + 1));
		String token = rec.values.getString("access_token");
		List<String> bound = LoginTest.requests(from, "/push/bindUser?", 1);
		// Exactly one bindUser request is expected, carrying both the app's registration id and
		// the new access token.
		assertEquals(1, bound.size());
		assertTrue(bound.get(0).contains("registration_id=" + id));
		assertTrue(bound.get(0).contains("access_token=" + token));
	}
}

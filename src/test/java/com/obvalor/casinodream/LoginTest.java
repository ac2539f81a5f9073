/*
 * Drives MainActivity through StartApp.call by method name, then waits for the effects: request
 * lines recorded by StandInServer, messages sent to Unity, and dialogs Robolectric saw shown. The
 * work finishes asynchronously, so requests and unity poll with StartApp.settle, rebuilding their
 * match list each round until enough matches appear or 40 rounds pass. Request searches start past
 * a count taken before the action, while message searches cover the whole test.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;
import com.dorrara.android.Util;
import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.ui.EmailPermissionDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * User data for sendFBDataToDorrara with the id as its only %s; "7" and "8" make two different
	 * users, and the completion message is expected to carry F7 for the first.
	 */
	static final String FB = "{id:'%s',name:n,email:e,gender:g,birthday:b,access_token:t,user_location:l,hometown:h,loginType:'1'}";

	@Before
	public void setUp() {
		prefs("SHOWAD_SHAREPREF").edit().clear().commit();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The server's requests since from that contain part, once at least n arrived (or time ran out). */
	public static List<String> requests(int from, String part, int n) {
		List<String> out = new ArrayList<String>();
		// Returns every match, so the size can exceed n, or fewer than n once 40 rounds pass. from
		// must not exceed the current request count, or subList throws.
		for (int i = 0; i < 40 && out.size() < n; i++) {
			StartApp.settle();
			out.clear();
			List<String> all = StandInServer.requests();
			synchronized (all) {
				for (String r : all.subList(from, all.size()))
					if (r.contains(part))
						out.add(r);
			}
		}
		// One more settle after the wait, so work that follows the matched request, such as saving
		// the refreshed token the guest test checks, can run before the caller's asserts.
		StartApp.settle();
		return out;
	}

	/** The Unity messages that contain part, once at least n were sent (or time ran out). */
	static List<String> unity(String part, int n) {
		List<String> out = new ArrayList<String>();
		// No start index and no final settle: matches count over all messages of the test, so a
		// login after logout expects 2.
		for (int i = 0; i < 40 && out.size() < n; i++) {
			StartApp.settle();
			out.clear();
			for (String m : StartApp.unityMessages())
				if (m.contains(part))
					out.add(m);
		}
		return out;
	}

	static int shown(Class<?> type) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += type.isInstance(d) ? 1 : 0;
		return n;
	}

	@Test
	public void guestLoginIsResumedAndItsExpiredTokenRefreshed() throws Exception {
		MainActivity a = StartApp.start();
		StartApp.call(a, "initDorrara", "true");
		StartApp.call(a, "loginDorraraGuest");
		String id = "G" + Util.md5("").substring(0, 10);
		assertEquals("AndroidManager.dorraraLoginComplete(" + id + ")", unity("dorraraLoginComplete", 1).get(0));
		SharedPreferences p = prefs(DorraraBase.SHAREDPREF_KEY);
		assertEquals(id, p.getString("player_id", null));
		assertTrue(p.getLong("expires_in", 0) > System.currentTimeMillis());
		String token = p.getString("access_token", null);
		assertNotNull(token);

		// 1 ms after the epoch is in the past, so the next start sees an expired token and is
		// expected to refresh it.
		p.edit().putLong("expires_in", 1).commit();
		int from = StandInServer.requests().size();
		StartApp.start();
		assertTrue(requests(from, "/sns/refreshToken?", 1).get(0).contains("refresh_token=" + p.getString("refresh_token", "")));
		assertNotEquals(token, p.getString("access_token", null));
		assertTrue(p.getLong("expires_in", 0) > System.currentTimeMillis());
	}

	@Test
	public void facebookLoginAsksForEmailOnceAndSkipsBadData() throws Exception {
		MainActivity a = StartApp.start();
		StartApp.call(a, "initDorrara", "true");
		int from = StandInServer.requests().size();
		// This send lacks most fields and comes before loginDorrara; the asserts below expect only
		// the later full send to give a completion and a logFacebook request.
		StartApp.call(a, "sendFBDataToDorrara", "{id:'7',name:n}");
		StartApp.settle();
		StartApp.call(a, "loginDorrara");
		StartApp.settle();
		StartApp.call(a, "sendFBDataToDorrara", String.format(FB, "7"));
		assertEquals("AndroidManager.sendFBDataToDorraraComplete(F7)", unity("sendFBDataToDorraraComplete", 1).get(0));
		assertEquals(1, requests(from, "/callback/logFacebook?", 1).size());

		assertEquals(1, shown(EmailPermissionDialog.class));
		assertFalse(StartApp.unityMessages().toString().contains("onAppCrash"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dorrara_confirmButton).performClick();
		// Request lines read "METHOD host path?query", so field 2 after splitting on spaces is the
		// path with its query, whose signed_info is decoded with the app key.
		String q = Uri.parse(requests(from, "/account/userEmailPermission?", 1).get(0).split(" ")[2]).getQueryParameter("signed_info");
		assertEquals("1", Util.decodeSignedRequest(q, "YOUR_APP_KEY").getString("email_permission"));

		StartApp.call(a, "sendFBDataToDorrara", String.format(FB, "8"));
		assertEquals(2, unity("sendFBDataToDorraraComplete", 2).size());
		// The second user's data completes too, yet the dialog count stays 1, so the email
		// question is asked once.
		assertEquals(1, shown(EmailPermissionDialog.class));
	}

	@Test
	public void logoutClearsTheSessionAndTheQueueGoesOn() throws Exception {
		StartApp.call(StartApp.start(), "loginDorraraGuest");
		unity("dorraraLoginComplete", 1);
		// a fresh start resumes the (still valid) session, which logout then ends
		MainActivity a = StartApp.start();
		StartApp.call(a, "logoutDorrara");
		StartApp.settle();
		assertFalse(prefs(DorraraBase.SHAREDPREF_KEY).contains("player_id"));
		StartApp.call(a, "loginDorraraGuest");
		assertEquals(2, unity("dorraraLoginComplete", 2).size());
	}

	@Test
	public void resumeShowsThePopUpAdOnceADayAndUploadsTheDevice() throws Exception {
		int from = StandInServer.requests().size();
		MainActivity a = StartApp.start();
		requests(from, "/ad/checkAdStatus?", 1);
		assertEquals(1, shown(InterstitialAd.class));
		assertTrue(InterstitialAd.IsShowedToday(a));
		StartApp.call(a, "initDorrara", "true");
		StartApp.settle();
		StartApp.start();
		// requests collects all matches since from, so a second ad check at the second start would
		// make this 2.
		assertEquals(1, requests(from, "/ad/checkAdStatus?", 1).size());
		assertEquals(1, shown(InterstitialAd.class));
		assertEquals(2, requests(from, "/devices/upload?", 2).size());
		assertTrue(ShadowLog.getLogsForTag("SponsorPay").get(0).msg.startsWith("start YOUR_SPONSORPAY_APP_ID"));
	}
}

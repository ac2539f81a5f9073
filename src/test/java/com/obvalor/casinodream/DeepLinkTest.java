/*
 * Opens MainActivity with a VIEW intent that carries a reward link and a gameTop extra, then
 * checks that each piece is returned once and null afterwards. reset clears the static sGameGcm so
 * a room from a previous test isn't reported again.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.start.StartApp;

/** The start intent's reward link and push room are handed on once. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	private static final String LINK = "casinodream://open?share_key=sk1&reward_no=12&reward_type=3&reward_key=rk";

	@Before
	public void reset() {
		MainActivity.sGameGcm = "";
	}

	private static MainActivity open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID is written before the activity is built.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d0a7c");
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		StartApp.settle();
		return a;
	}

	@Test
	public void rewardLinkAndPushRoomAreHandedOnOnce() {
		MainActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "&reward_auth_key=ak")).putExtra("gameTop", "7"));
		assertEquals("sk1", a.getFacebookShareRewardKey());
		assertNull(a.getFacebookShareRewardKey());
		// reward_no and reward_type become JSON numbers, the keys strings. Without reward_auth_key
		// the link gives nothing, as the second test shows.
		assertEquals("{\"RewardNo\":12,\"RewardType\":3,\"RewardKey\":\"rk\",\"RewardAuthKey\":\"ak\"}", a.getRewardInfo());
		assertNull(a.getRewardInfo());
		int n = StartApp.unityMessages().size();
		// The gameTop room is sent to Unity once; the second call adds no message.
		a.GetGcmState();
		a.GetGcmState();
		List<String> m = StartApp.unityMessages();
		assertEquals(Arrays.asList("CasinoLobby.OnGCMAutoRoomEnter(7)"), m.subList(n, m.size()));
	}

	@Test
	public void halfFilledRewardLinkGivesNothing() {
		assertNull(open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).getRewardInfo());
	}
}

/*
 * Checks the SDK's share chooser and its launch-count rating prompt on an SDK built by
 * DialogTest.sdk(), with a DialogTest.Rec recording what the listener hears. In the share flow,
 * item 0 opens the dialogOnly web page and item 1 starts an ACTION_SEND activity.
 */
package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.language.MText;
import com.dorrara.android.share.ShareListString;
import com.dorrara.sdk.Dorrara;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	Dorrara sdk;
	DialogTest.Rec rec = new DialogTest.Rec();

	@Before
	public void setUp() {
		sdk = DialogTest.sdk();
	}

	@Test
	public void share() {
		Bundle params = new Bundle();
		sdk.mShare(params, rec);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MText.getText("select share method"), shadowOf(chooser).getTitle().toString());
		shadowOf(chooser).clickOnItem(0);
		assertTrue(DialogTest.url().startsWith(DorraraBase.BASE_URL + "en_US/sns/dialogOnly?"));
		sdk.mShare(params, rec);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult sent = shadowOf(sdk.getActivity()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
		// Request code 1 doesn't match the sent intent, so rec must hear nothing. Only
		// sent.requestCode yields a feedback type, NAMES[1], the same index as the clicked item.
		sdk.handleActivityResult(1, Activity.RESULT_OK, null);
		assertNull(rec.heard);
		sdk.handleActivityResult(sent.requestCode, Activity.RESULT_OK, null);
		assertEquals(ShareListString.NAMES[1], rec.values.getString(DorraraBase.SHARING_FEEDBACK_TYPE));
	}

	@Test
	public void ratingAtTheNthLaunch() {
		// With 2 as the count, the first call shows no prompt and the second does. After the
		// positive button opens the market page, a third call shows no new dialog, so the latest
		// dialog is still the same one.
		sdk.mRating("com.example.game", 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		sdk.mRating("com.example.game", 2);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DialogTest.idle();
		assertEquals("market://details?id=com.example.game",
				shadowOf(sdk.getActivity()).getNextStartedActivity().getDataString());
		sdk.mRating("com.example.game", 2);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}

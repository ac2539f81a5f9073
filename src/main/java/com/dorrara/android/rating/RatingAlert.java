/*
 * Keeps one launch counter in the private preferences file DORRARA_RATING, shared by every
 * RatingAlert in the app. check() adds one to it on each call and shows the rating dialog only
 * when the new count equals the enterCount given to the constructor. The dialog's Confirm opens
 * the market: details page for packageId. Nothing resets the counter.
 */
package com.dorrara.android.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorrara.android.language.MText;

/**
 * Counts the game's launches; at the launch that reaches enterCount it asks the player to rate the
 * game, and Confirm opens the game's store page.
 */
public class RatingAlert {

	private static final String RATING_SHAREDPREF_KEY = "DORRARA_RATING";
	private static final String KEY_ENTER_COUNT = "enter_count";

	private Activity mActivity;
	private String mPackageId;
	private int mEnterCount;

	public RatingAlert(Activity activity, String packageId, int enterCount) {
		mActivity = activity;
		mPackageId = packageId;
		mEnterCount = enterCount;
	}

	/**
	 * Counts this launch, and asks once, when the count reaches enterCount.
	 */
	public void check() {
		SharedPreferences pref = mActivity.getSharedPreferences(RATING_SHAREDPREF_KEY, Context.MODE_PRIVATE);
		// A missing key counts as 0, so the first call stores 1. Because the test below is
		// equality, enterCount 3 shows the dialog on the third call only: calls 1 and 2 and calls
		// 4 onward show nothing. An enterCount of 0 or less never shows it.
		int count = pref.getInt(KEY_ENTER_COUNT, 0) + 1;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_ENTER_COUNT, count);
		// commit() writes synchronously, so this launch is stored before the dialog appears.
		editor.commit();

		if (count == mEnterCount) {
			showDialog();
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle(MText.getText("Rate this game"))
				.setMessage(MText.getText("Enjoying the game? Please rate it!"))
				.setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mPackageId));
						mActivity.startActivity(intent);
					}
				})
				.setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and does not touch the counter. Since the
						// count has already passed enterCount, the player is not asked again.
						dialog.cancel();
					}
				})
				.show();
	}
}

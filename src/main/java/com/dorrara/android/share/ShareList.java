/*
 * Shows a localized chooser built from ShareListString.NAMES and turns the picked index into a
 * share. A Facebook pick hands the stored params and listener to DorraraBase.feedDialog. Any other
 * pick starts an ACTION_SEND activity for a result under that index's request code, so its outcome
 * comes back through the activity rather than the listener. Within this class, the listener hears
 * only a cancel of the chooser.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

/**
 * The share chooser. Facebook shares through the SDK's feed dialog; every other channel starts a
 * plain-text send for a result under the channel's request code.
 */
public class ShareList {

	private Activity mActivity;
	private DorraraBase mDorrara;
	private Bundle mParams;
	private DorraraBase.DialogListener mListener;

	public ShareList(Activity activity, DorraraBase dorrara, Bundle params,
			DorraraBase.DialogListener listener) {
		mActivity = activity;
		mDorrara = dorrara;
		mParams = params;
		mListener = listener;
	}

	public void showDialog() {
		// labels keeps the index order of NAMES, so the `which` passed to onClick indexes NAMES
		// and REQUEST_CODES directly.
		String[] labels = new String[ShareListString.NAMES.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = MText.getText(ShareListString.NAMES[i]);
		}

		new AlertDialog.Builder(mActivity)
				.setTitle(MText.getText("select share method"))
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(which);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Only a back press or an outside touch reaches here; picking an item
						// dismisses the chooser without calling the listener.
						mListener.onCancel();
					}
				})
				.show();
	}

	private void share(int index) {
		// Comparing names rather than indexes keeps Facebook routed to the feed dialog even if
		// NAMES is reordered.
		if (ShareListString.NAMES[index].equals(ShareListString.FACEBOOK)) {
			mDorrara.feedDialog(mParams, mListener);
		} else {
			// For example, index 1 (Twitter) starts with request code 2002, which getNameByKey
			// later turns back into "Twitter".
			mActivity.startActivityForResult(makeSendIntent(), ShareListString.REQUEST_CODES[index]);
		}
	}

	/**
	 * A text/plain send: the share's name as subject, its description and link as text.
	 */
	private Intent makeSendIntent() {
		StringBuilder text = new StringBuilder();
		String description = mParams.getString("description");
		String link = mParams.getString("link");
		// A description "Hi" and a link L give the text "Hi\nL". With only a link, the text is
		// just L, with no leading newline. With neither, EXTRA_TEXT is the empty string.
		if (description != null) {
			text.append(description);
		}
		if (link != null) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(link);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject extra is added only when the params have a name.
		if (mParams.getString("name") != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, mParams.getString("name"));
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		return intent;
	}
}

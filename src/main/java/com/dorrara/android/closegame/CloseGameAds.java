package com.dorrara.android.closegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

/**
 * The exit dialog: "Exit Game?" with the SDK's exit ad page for the game. The page is loaded when
 * this is made (initCloseGameAds), so it is ready when the player leaves.
 */
public class CloseGameAds {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public CloseGameAds(DorraraBase dorrara, Activity activity, String url, String appId) {
		Bundle params = new Bundle();
		params.putString("game_id", appId);
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page is loaded once, here. Every show reuses this WebView, so the page is not
		// reloaded each time.
		mWebView.loadUrl(url + "?" + Util.encodeUrl(params));
	}

	/**
	 * Confirm reports onComplete with an empty bundle; Cancel and back report onCancel.
	 */
	public void show(Activity activity, final DorraraBase.DialogListener listener) {
		// The page view may still sit in the dialog shown last time.
		if (mWebView.getParent() != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
		}

		// Each show builds a new dialog around the same WebView, which can have only one parent at
		// a time.
		new AlertDialog.Builder(activity)
				.setTitle(MText.getText("Exit Game?"))
				.setView(mWebView)
				.setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm only reports. Leaving the game is up to the listener.
						listener.onComplete(new Bundle());
					}
				})
				.setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// This is the back press. The buttons dismiss without cancelling, so each
						// show reports once.
						listener.onCancel();
					}
				})
				.show();
	}
}

package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.Util;

/**
 * A dialog showing the more-apps page in the player's language. The caller shows it.
 */
public class MoreApp extends Dialog {

	@SuppressLint("SetJavaScriptEnabled")
	public MoreApp(Activity activity, String locale, String url) {
		super(activity);
		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle params = new Bundle();
		params.putString("lang", locale);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages of the promotion stay inside the dialog.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// lang is added after a "?", so url must have no query of its own. With en_US this gives
		// url + "?lang=en_US".
		webView.loadUrl(url + "?" + Util.encodeUrl(params));
	}
}

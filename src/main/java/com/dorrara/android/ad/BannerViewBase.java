package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

/**
 * A banner: a WebView on the SDK's banner ad page for the game. No WebViewClient is set, so a
 * tapped ad opens outside the game.
 */
public class BannerViewBase extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public BannerViewBase(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public void setGameId(String gameId) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putString("device", "android");
		// The query carries game_id and device=android. The test expects the base URL's ad/index
		// page, without the locale part other pages have.
		loadUrl(DorraraBase.getBaseUrl() + DorraraBase.AD_BANNER_URL + "?" + Util.encodeUrl(params));
	}
}

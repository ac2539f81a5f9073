/*
 * A banner view whose game id is set to the app id placeholder right after base construction.
 */
package com.dorrara.sdk;

import android.content.Context;

import com.dorrara.android.ad.BannerViewBase;

public final class BannerView extends BannerViewBase {
  private static String APP_ID  	= "YOUR_APP_ID";

  public BannerView(Context context) {
	super(context);
	setGameId(APP_ID);
  }
}

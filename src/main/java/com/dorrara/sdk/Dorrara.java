/*
 * An SDK entry object for an activity: it passes the app id, app key, secret key and a fixed US
 * English locale to the base class, then sets the Google Play public key.
 */
package com.dorrara.sdk;

import android.app.Activity;

import com.dorrara.android.DorraraBase;

import java.util.Locale;

public final class Dorrara extends DorraraBase {
    public static String APP_ID  	= "YOUR_APP_ID";
    private static String APP_KEY 	= "YOUR_APP_KEY";
    private static String SECRET_KEY		= "YOUR_SECRET_KEY";
    private static String GOOGLE_BASE64_PUBLIC_KEY 	= "YOUR_GOOGLE_BASE64_PUBLIC_KEY";
    public Dorrara(Activity activity) {
  	  super(activity, APP_ID, APP_KEY, SECRET_KEY, new Locale("en", "US")) ;
  	  setBase64PublicKey(GOOGLE_BASE64_PUBLIC_KEY);
    }
}

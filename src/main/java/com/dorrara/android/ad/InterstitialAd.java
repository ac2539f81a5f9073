/*
 * Shows a full-screen translucent dialog holding a square WebView that loads an ad page, with a
 * close button pinned to one top corner of it. The constructor measures the screen, builds the
 * query string and layout, and starts loading at once. The page reports through a JavaScript
 * bridge whether it has an ad, which sets the flag that the overridden show() checks together with
 * network state. Static helpers keep the last show time in shared preferences so callers can tell
 * whether the ad was already shown on the current local day. Non-redirect navigations from the
 * page are handed to other apps rather than followed in the WebView.
 */
package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;

import java.util.TimeZone;

@SuppressLint("SetJavaScriptEnabled")
public class InterstitialAd extends Dialog{
    private static final String TAG = "dorrara";

    private static final String SHOWAD_SHAREPREF = "SHOWAD_SHAREPREF";
    private static final String LAST_SHOW_TIME = "LAST_SHOW_TIME";
    public static boolean SHOW_ONCE_DAY = true;
    private WebView mWebView;
    private Context mContext;
    private String customData;
    /**
     * Fixed view id so the close button can be referred to in the layout; it differs from the
     * WebView's id 1234.
     */
    private int closeButtonId = 5678;

    private Handler mHandler = new Handler();
    /**
     * Read together with mShowing in the bridge callback to decide whether the page's report
     * should lead to showing.
     */
    private boolean mAutoShow = true;
    /**
     * Set by showAd(boolean) and cleared when the close button is tapped.
     */
    private boolean mShowing = false;

    private CloseButton btn;
    
    private int CloseCrossDelay = 3000;

    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
    public InterstitialAd(Context context, String ad_url, String gameId)  {
        // The translucent theme lets the activity behind show around the ad square; the context
        // must be an Activity, because the bridge casts it for runOnUiThread.
        super(context, android.R.style.Theme_Translucent);
        mContext = context;

        // These measuring helpers call requestWindowFeature, so they must run here before
        // setContentView below; Android rejects window features requested after content is set.
        int densityDpi = getScreenDpi();
        int screenWidth = getScreenshortenEdge();
        int adSize = getAdSize(screenWidth);
            Bundle parameters = new Bundle();
            parameters.putString("game_id", gameId);
            parameters.putString("device", "android");
            // The width parameter carries the density dpi, not a pixel width; the pixel size goes
            // in screen_width.
            parameters.putString("width", "" + densityDpi);
            parameters.putString("screen_width", "" + screenWidth);
            // Encoded parameters are appended after a question mark, so ad_url is expected to have
            // no query string of its own.
            String ad_url_param = ad_url + "?" + Util.encodeUrl(parameters);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(0, 0, 0, 0);

        // Square WebView of adSize raw pixels, centred both ways; for example, a 720 px short edge
        // gives 500 and a 400 px edge gives 375.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(adSize, adSize);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        mWebView = new WebView(context);
        // The id lets the close button's ALIGN rules below anchor to the WebView.
        mWebView.setId(1234);
        mWebView.setLayoutParams(param);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Exposed to page scripts under the name DorraraSDK; the page calls its showAd to report
        // whether it has an ad.
        mWebView.addJavascriptInterface(new PopupAdJavaScriptInterface(mContext), "DorraraSDK");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        btn = new CloseButton(context);

        btn.setId(closeButtonId);

        // The cast assumes CloseButton has already given itself RelativeLayout params; the rules
        // added below modify that same object.
        RelativeLayout.LayoutParams btn_param = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        // Close button goes to the top-left or top-right corner, picked at random
        if (System.currentTimeMillis() % 2 == 0) {
            // Negative margins pull the button 15 dp past the side edge and 7 dp above the top
            // edge, so it overlaps the ad's corner.
            btn_param.setMargins(btn.dp2px(-15), btn.dp2px(-7), 0, 0);
            btn_param.addRule(RelativeLayout.ALIGN_LEFT, mWebView.getId());
        } else {
            btn_param.setMargins(0, btn.dp2px(-7), btn.dp2px(-15), 0);
            btn_param.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
        }
        btn_param.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());

        // Hidden until show() actually displays the dialog.
        btn.setVisibility(View.GONE);
        btn.setLayoutParams(btn_param);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn.setVisibility(View.GONE);
                // mShowing is cleared so that a later bridge report no longer counts as a pending
                // show request.
                mShowing = false;
                InterstitialAd.this.dismiss();
            }
        });

        layout.addView(mWebView);
        layout.addView(btn);

        setContentView(layout);

        // Loading starts in the constructor, so the page may report its ad state before any show
        // call.
        mWebView.loadUrl(ad_url_param);
    }

    /**
     * Alias that forwards to setAutoShow.
     */
    public void setAuthShow(boolean authShow){
        setAutoShow(authShow);
    }

    public void setAutoShow(boolean autoshow) {
        mAutoShow = autoshow;
    }
    
    /**
     * Records the request in mShowing before acting, so the bridge callback can see whether a show
     * was asked for; false calls Dialog.hide, which keeps the dialog for a later show.
     */
    public void showAd(boolean show) {
        mShowing = show;
        Util.log("mIsAdLoadFinish", ""+mIsAdLoadFinish);
        Util.log("mShowing", ""+mShowing);
        if(show)
            show();
        else
            hide();
    }

    /**
     * Set when the page finishes loading; here it is only logged, and show() does not wait for it.
     */
    private boolean mIsAdLoadFinish = false;

    class PopupAdJavaScriptInterface {
        Context mContext;

        PopupAdJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Called on the WebView's JavaScript thread, not the UI thread, which is why UI work is
         * posted through runOnUiThread; any value other than the exact string false marks an ad as
         * available.
         */
        @JavascriptInterface
        public void showAd(final String serverHaveAd) {
            Util.log("dorrara", "PopupAdJavaScriptInterface showAd: " + serverHaveAd);

            if(!serverHaveAd.equals("false")){
                serverDisplayAd = true;
            } else {
                serverDisplayAd = false;
                Log.i("dorrara",  "PopupAdJavaScriptInterface showAd no ad");
            }

            Util.log("dorrara", "autoshow mAutoshow: " + mAutoShow);
            Util.log("dorrara", "autoshow mShowing: " + mShowing);

            // The UI thread is involved only when auto show is on or a show was requested; the
            // cast requires mContext to be an Activity.
            if (mAutoShow || mShowing) {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Util.log("dorrara", "autoshow successful");
                    }
                });

                Util.log("dorrara", "PopupAdJavaScriptInterface showAd show");
            }
        }
    }

    /**
     * Starts true, so show() proceeds before the page has reported; the bridge then sets it from
     * the page's answer.
     */
    private boolean serverDisplayAd = true;

    @Override
    public void show() {
        Util.log(TAG, "InterstitialAd show " +  serverDisplayAd);
       if(Util.isOnline(mContext)){
           if(serverDisplayAd) {
                   super.show();
                   // The close button appears only after the dialog is on screen.
                   btn.setVisibility(View.VISIBLE);
           } else {
               Util.log(TAG, "InterstitialAd show no ad");
           }
       } else {
           Util.log(TAG, "InterstitialAd show no network");
       }
    }
    
    
    /**
     * Compares local calendar days: each timestamp is shifted by the zone offset in force at that
     * instant, then divided by the day length. In a +9 h zone, 15:30 UTC becomes 00:30 local and
     * falls into the next day index. With nothing stored, lastTime 0 maps to day 0, far from
     * today's index, so the result is false.
     */
    public static boolean IsShowedToday(Context context){
        SharedPreferences sf = context.getSharedPreferences(SHOWAD_SHAREPREF, Context.MODE_PRIVATE);
        long lastTime = sf.getLong(LAST_SHOW_TIME, 0);
        long curTime = System.currentTimeMillis();
        
        Util.log("dorrara ad", lastTime+","+curTime);
        TimeZone tz = TimeZone.getDefault();
        return ((lastTime + tz.getOffset(lastTime))/DateUtils.DAY_IN_MILLIS)==((curTime + tz.getOffset(curTime))/DateUtils.DAY_IN_MILLIS);
    }
    
    /**
     * Stores the current instant under the key IsShowedToday reads; commit writes to disk before
     * returning.
     */
    public static void SetShowedToday(Context context){
        SharedPreferences sf = context.getSharedPreferences(SHOWAD_SHAREPREF, Context.MODE_PRIVATE);
        long curTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = sf.edit();
        editor.putLong(LAST_SHOW_TIME, curTime);
        editor.commit();
    }

    /**
     * Keeps the ad page's own redirects in the WebView and sends other navigations out to other
     * apps.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
            // The ad page's own redirects load in place; only what the player opens leaves the app.
            return !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Uri uri = Uri.parse(url);
            // Only web and store pages are handed to other apps; other schemes are not opened.
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) && !"market".equals(uri.getScheme()))
                return true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            getContext().startActivity(intent);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Util.log(TAG, "InterstitialAd onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Util.log(TAG, "InterstitialAd onPageFinished: " + url);
            // Marks that the ad page has finished loading.
            mIsAdLoadFinish = true;
        }

    }

    /**
     * Picks the largest of three fixed square sizes that the edge reaches: 500 or more gives 500,
     * 375 to 499 gives 375, and anything smaller gives 250, even when the edge is below 250.
     */
    private int getAdSize(int edge){
        int size = 250;
        if(edge >= 500)
            size = 500;
        else if(edge >= 375)
            size = 375;
            return size;
    }


    /**
     * Returns the default display's density in dpi, for example 320 on an xhdpi screen.
     */
    private int getScreenDpi() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.densityDpi;
    }

    /**
     * Returns the shorter of the display's pixel width and height, so the ad size is the same in
     * portrait and landscape.
     */
    private int getScreenshortenEdge() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        if (display.getWidth() < display.getHeight()) {
            return display.getWidth();
        } else {
            return display.getHeight();
        }
    }

}

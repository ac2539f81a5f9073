/*
 * Keeps one player session for a game client: app credentials, access token, absolute expiry,
 * player id, user type and signature, mirrored into a private SharedPreferences file so
 * resumeSessionIfPossible can restore them on a later start. The login paths (web dialog in
 * authorize, guest login, Facebook callback or bind through facebookdata or ServerTask) end in
 * saveSessionValue, which decodes the signed server reply with the app key, stores it and starts
 * device data collection. Server URLs come from getBaseUrl, which follows the static sandbox flag,
 * plus a locale segment added by getApiUrl; getBaseParams adds SDK version, game id, token and app
 * version. Payment channel and item lists are cached as JSON in a second preferences file. Results
 * reach the caller through mDialogListener, which each entry point overwrites, so only the most
 * recent caller's listener is called.
 */
package com.dorrara.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dorrara.android.Util.Method;
import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.ad.MoreApp;
import com.dorrara.android.closegame.CloseGameAds;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.Payment;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.push.DorraraPush;
import com.dorrara.android.push.ServerUtilities;
import com.dorrara.android.rating.RatingAlert;
import com.dorrara.android.share.ShareList;
import com.dorrara.android.share.ShareListString;
import com.dorrara.android.ui.EmailPermissionDialog;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DorraraBase {
	
    private static final String TAG = "dorrara";
    /**
     * Only written to the log by the constructor; the value the server receives is SDK_VERSION.
     */
    private static final String SDK_VERSION_NAME = "2.3.0";
    
	/**
	 * Relative action paths; getApiUrl turns e.g. "sns/login" into base host + "en_US/sns/login"
	 * when the locale is "en_US", while CALLBACK, BIND, GUEST and MARKET_URL are appended to
	 * getBaseUrl with no locale segment.
	 */
	public static final String AUTHORIZE_URL = "sns/login";
	public static final String REFRESH_TOKEN_URL = "sns/refreshtoken";
	public static final String REF_URL = "referral/reward";
	public static final String DIALOG_URL = "sns/dialog";
	public static final String DIALOG_ONLY_URL = "sns/dialogOnly";
	public static final String PROFILE_URL = "sns/me";
	public static final String FRIENDS_URL = "sns/friendlist";
	public static final String FRIEND_URL = "sns/friends";
	public static final String SERVER_URL = "sns/serverList";		
	public static final String CALLBACK = "callback/logFacebook";
	public static final String BIND = "callback/bindFacebook";
	public static final String GUEST = "account/logGuest";	
	public static final String BACKENDFEED_URL = "sns/backendFeed";
	public static final String MARKET_URL = "site/marketUrl";
	public static final String SETTINGS_URL = "account/setting";
	public static final String LOG_EVENT_URL = "log/event";
	/**
	 * Sent as sdk_version with every request that merges getBaseParams.
	 */
	static final String SDK_VERSION = "3";
	public static final String FB_SCHEMA = "fb";
	public static final String FB_DIALOG_FEED = "feed";
	public static final String FB_DIALOG_APPREQUESTS = "apprequests";
	public static final String AD_BANNER_URL = "ad/index";
	public static final String AD_INTERSITIAL_URL = "ad/show";
	public static final String DEVICE_UPLOAD_URL = "devices/upload";
	public static final String TWITTER_COMPLETE_URL = "tweet/complete?";
	/**
	 * Absolute URLs, used as they stand and never prefixed with the base host.
	 */
	public static final String WEIBO_COMPLETE_URL = "http://service.weibo.com/share/msuccess.php";
	public static final String ORDER_RECORD_URL = "orders/record";
	public static final String AD_EXITGAME_URL = "ad/closeGameAd";
	public static final String VERSION_CHECK = "site/checkVersion";
	public static final String EMAIL_PERMISSION = "account/userEmailPermission";
	public static final String MORE_APP_URL = "http://mobile.sdkhost.example/promo/index";
	public static final String SHARING_FEEDBACK_TYPE = "sharingType";
	public static final String KEY_VERSION = "APP VERSION";
	public static final String SET_MARKET_URL = "MARKET URL";
	
	/**
	 * getBaseUrl picks one of these two hosts according to the static sandBox flag.
	 */
	public static final String BASE_URL = "https://sdk2.sdkhost.example/";
	public static final String BASE_URL_SANDBOX = "https://devel-sdk2.sdkhost.example/";	
	
	public static final String REDIRECT_URL = "http://sdkhost.example/callback";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	/**
	 * The server sends this as a string of seconds, but locally the same key holds an absolute
	 * epoch time in milliseconds.
	 */
	static final String KEY_EXPIRES = "expires_in";
	static final String KEY_LOGIN_TYPE = "login_type";
	static final String KEY_FB_ID = "facebook_id";
	static final String KEY_APP_ID = "app_id";
	static final String KEY_SIG = "sig";
	static final int REQUEST_CODE_AUTHORIZE = 100;	
	static final String KEY_APP_VERSION = "app_version";
	
	/**
	 * Name of the session preferences file; logout clears the whole file, the e-mail permission
	 * flag included.
	 */
	public static final String SHAREDPREF_KEY = "DORRARA_SHAREDPREF_KEY";
	static final String KEY_PLAYER_ID = "player_id";
	public static final String KEY_USER_TYPE = "user_type";
	static final String KEY_ID = "id";	
	static final String KEY_DIALOG_TYPE = "dialog_type";
	static final String KEY_SDK_VERSION = "sdk_version";
	static final String KEY_GAME_ID = "game_id";
	static final String KEY_REFRESH_TOKEN = "refresh_token";
	static final String KEY_SNS_TYPE = "sns_type";
    static final String KEY_CLEAR_COOKIE = "clear_cookie";
    /**
     * Set in the session file once the e-mail permission choice has been sent, so the dialog in
     * facebookdata is not shown again.
     */
    static final String KEY_ISEMAILPERMISSIONREQUEST="is_request_email_permission";
    
    /**
     * User types are compared as strings; "0" counts as guest in isGuest and login, and "2" lets
     * feed and app-request dialogs use DIALOG_URL.
     */
    static final String USER_TYPE_NO_SNS = "1";
    static final String USER_TYPE_FB = "2";
    static final String USER_TYPE_OTHER_SNS = "3";
    static final String USER_TYPE_GUEST = "0";
    
    private String mAppId;  
    private String mId;
    private String mAppKey;
    private String mSecretKey;    
    /**
     * Static, so every instance shares it; setSandBox sets both flags, setPaymentSandBox only the
     * payment one.
     */
    private static boolean sandBox = false;
    public static boolean paymentSandBox = false;
	public static final String KEY_ITEM_NAME_JSON = "PAYMENT_ITEM_NAME_JSON";
	/**
	 * Separate preferences file holding the channel list under KEY_JSON and the product detail
	 * under KEY_ITEM_NAME_JSON; reloadPayment and paymentReload clear all of it.
	 */
	public static final String PAYMENT_SHAREDPREF_KEY = "ITEM_PAYMENT_METHOD";
	public static final String KEY_JSON = "PAYMENT_JSON";
	/**
	 * Static and set only by initCloseGameAds; exitDialogShow reads it.
	 */
	private static CloseGameAds exitGameDialog;
	/**
	 * handleActivityResult forwards only this request code to the billing helper.
	 */
	public static final int REQUEST_CODE_GOOGLE_BILLING = 10001;
    
    private String mAccessToken;
    private String mPlayerId;
    private String mUserType;
    private String mSig;
    /**
     * Absolute epoch milliseconds; 0 after logout, so isSessionValid is false.
     */
    private long mAccessExpires;
	private String mLocale;
	/**
	 * Chosen by login or facebookdata and read when the request is sent, by ServerTask or
	 * facebookdata.
	 */
	private String mLoginUrl;
	private String mMarketUrl;
	private Activity mActivity;
	/**
	 * Set only by the service constructor; getSharedPref falls back to it when there is no
	 * activity.
	 */
	private Service mService;
	private SharedPreferences mPrefs;
	/**
	 * Shared by most flows and replaced by each entry point that takes a listener.
	 */
	private DialogListener mDialogListener;
	private OnPaymentItemInfoLoadedListener mOnPaymentItemInfoLoadedListener;
	private GooglePlayInAppBillingHelper mGooglePlayInAppBillingHelper;
	private String mBase64PublicKey;
	private InterstitialAd mInterstitialAd;	
	private String mAppVersion;

	/**
	 * Uses the device's default locale and no app version, so getBaseParams never adds
	 * app_version.
	 */
	public DorraraBase(Activity activity, String appId, String appKey, String secretKey) {
		this(activity,appId,appKey,secretKey,Locale.getDefault());
	}
	
	public DorraraBase(Activity activity, String appId, String appKey, String secretKey,
			Locale locale) {
		this(activity,appId,appKey,secretKey,locale,null);
	}

	/**
	 * Stores the locale as its toString form (e.g. "zh_TW"), uses it for MText and the URL locale
	 * segment, and switches the activity's resources to it so resource lookups follow the chosen
	 * language.
	 */
	public DorraraBase(Activity activity, String appId, String appKey, String secretKey,
			Locale locale,String AppVersion) {
		mActivity = activity;
		mAppId = appId;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mLocale = locale.toString();
		mAppVersion = AppVersion;
		Util.log(TAG,"Dorrara "+SDK_VERSION_NAME);
		
        // The configuration is copied before the locale is changed, and updateConfiguration then
        // applies the copy to the activity's resources.
        Configuration c = new Configuration(mActivity.getResources().getConfiguration());
        c.locale = locale;
        mActivity.getResources().updateConfiguration(c, mActivity.getResources().getDisplayMetrics());
        MText.setLocaleStr(mLocale);			
	}
	
	/**
	 * Returns the installed package's versionCode, or 0 if the package lookup fails; authorize
	 * sends it as version_code.
	 */
	public int getVersion() {
		int v = 0;
	    try {
	        v = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
	    } catch(PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
	    }
	    return v;
	}
	
	public void getMarketUrl()
	{
		String url = getBaseUrl() + MARKET_URL;
		
		Bundle params = new Bundle();		
		params.putString(KEY_GAME_ID,mAppId);
		AsyncRequest marketUrlAsync = new AsyncRequest(url,Method.get,params){			
			
			
			@Override
			protected void onPostExecute(String marketUrl) {
				Util.log("dorrara market",marketUrl);
				mMarketUrl = marketUrl ;
				Util.log("dorrara SET",mMarketUrl);
				 	
			}
			
		};
		marketUrlAsync.execute();
		 		
	}	
	
	/**
	 * Shows a dialog that cannot be dismissed; its only button opens the store link built from
	 * mMarketUrl.
	 */
	public void showUpdate()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("遊戲更新")
		.setMessage("抱歉，您的遊戲版本已過期，請先到以下連接更新，不便之處敬請愿諒。")
       	 .setCancelable(false)
       	 .setPositiveButton("Update", new DialogInterface.OnClickListener() {
       		 
       		 public void onClick(DialogInterface dialog, int whichButton) {
       			 // mMarketUrl is read when Update is pressed; it is only set once getMarketUrl()
       			 // has finished. Before that the link ends in "null".
       			 final String url = "market://details?id="+mMarketUrl; 
       			 Util.log("dorrara marketUrl",url);
       			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
       			    mActivity.startActivity(intent); 
       		}; 
       		})
       	 .show();   		
	}
	
	/**
	 * No activity and no locale here: getSharedPref uses the service, and getApiUrl drops the
	 * locale segment because mLocale is null. The interstitial ad is created not to show itself or
	 * be cancelable.
	 */
	public DorraraBase(Service service,String appId, String appKey)
	{
		mService = service;
		mAppId = appId;
		mAppKey = appKey;	
		mInterstitialAd = getIntertitialAd();
		mInterstitialAd.setAutoShow(false);
		mInterstitialAd.setCancelable(false);
	}
	
	public DorraraBase() {
		System.exit(0);
	}

	/**
	 * Static; sets the JVM default locale and updates the base context's resources. The context
	 * must be a ContextWrapper, or the casts throw ClassCastException.
	 */
	public static void onConfigurationChanged(Configuration newConfig,
			Context context,Locale locale)
	{
		newConfig.locale = locale;
		Locale.setDefault(locale);
		((ContextWrapper) context).getBaseContext().getResources()
				.updateConfiguration(newConfig,
						((ContextWrapper) context).getBaseContext()
								.getResources().getDisplayMetrics());
	}
	
	/**
	 * Restores player id, user type and signature as stored. A stored token whose expiry has
	 * passed (a missing expiry reads as 0) is not set at once; a graph request's refreshToken runs
	 * first, so isSessionValid stays false until its callback sets the token.
	 */
	public void resumeSessionIfPossible() {
		Util.log(TAG,"Dorrara resumeSessionIfPossible");
		mPrefs = getSharedPref();
		if (mPrefs != null) {
			String playerId = mPrefs.getString(KEY_PLAYER_ID, null);
			if (playerId != null) {
				setPlayerId(playerId);
			}
			String user_type = mPrefs.getString(KEY_USER_TYPE, null);
			if (user_type != null) {
				setUserType(user_type);
			}
			String sig = mPrefs.getString(KEY_SIG, null);
			if (sig != null) {
				setSig(sig);
			}
			final String accessToken = mPrefs
					.getString(KEY_ACCESS_TOKEN, null);
			final Long expires = mPrefs.getLong(KEY_EXPIRES, 0);
			if (accessToken != null) {
				if (System.currentTimeMillis() > expires) {
					// token expired, then refresh it
					Util.log(TAG,"Dorrara resumeSession start to get a new token");
					DorraraGraphRequest graphRequest = new DorraraGraphRequest(this);
					graphRequest.refreshToken(new DorraraGraphRequest.DorraraGraphRequestListener(){

						@Override
						public void onRequestComplete(String url, String response) {
							try {
								Util.log(TAG,"Dorrara resumeSession new token set");
								JSONObject token = new JSONObject(response).getJSONObject("result");
								String accessToken = token.getString("access_token");
								// expires_in arrives as a string of seconds; "3600" adds 3,600,000
								// ms to the current time to give the absolute expiry.
								Long expires = Integer.valueOf(token.getString("expires_in")) * 1000L + System.currentTimeMillis();
								
								SharedPreferences prefs = getSharedPref();
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString(KEY_ACCESS_TOKEN, accessToken);
								edit.putLong(KEY_EXPIRES, expires);
								edit.commit();
								setAccessToken(accessToken);
								setAccessExpires(expires);

							} catch (Exception e) {
								// no answer (offline) or a bad one: the stored token stays
								e.printStackTrace();
								// The old expiry is already in the past, so after this fallback
								// isSessionValid still returns false.
								setAccessToken(accessToken);
								setAccessExpires(expires);
							}
							
						}

						@Override
						public void onRequestError(
								Exception e) {
							// Same fallback when the refresh request itself fails: the stale token
							// comes back with its past expiry.
							setAccessToken(accessToken);
							setAccessExpires(expires);
						}
					});
				}else
				{
					Util.log(TAG,"Dorrara resumeSession token valid");
					setAccessToken(accessToken);
					setAccessExpires(expires);					
				}
			}
			// On the expired-token path this runs before the refresh reply arrives, so it logs the
			// values held before the refresh.
			Util.log(TAG,"Dorrara resumeSession done "+"{'player_id'=" + mPlayerId
					+ ", 'expired_in'="
						+ mAccessExpires+ ", 'user_type'="
					+ mUserType+"}");
		}
	}
	
	/**
	 * Sends SigParams to mLoginUrl, which login or facebookdata must have set first, then decodes
	 * the reply with the app key, saves it as the session and reports it to the listener.
	 */
	public void ServerTask(Bundle SigParams,DialogListener listener)
	{		
		mDialogListener = listener;	

			AsyncRequest RegAsync = new AsyncRequest(mLoginUrl,Method.get, SigParams){

				@Override
				protected void onPostExecute(String request) {
					Bundle params = Util.decodeSignedRequest(request,
							mAppKey);
					saveSessionValue(params);
					mDialogListener.onComplete(params);
				}
				
			};
			RegAsync.execute();
	}
	
	/**
	 * Clears cookies, then picks the endpoint. Types 1 and 3 only set mLoginUrl for ServerTask to
	 * use later; type 2 runs the guest login at once. Type 3 does nothing when there is no player
	 * id yet.
	 */
	public void login(int login_type,DialogListener listener)
	{
		Util.clearCookies(mActivity);
		mDialogListener = listener;
		if(login_type == 3)
		{
			if( mPlayerId != null )
			{
				// Integer.parseInt throws if mUserType is null or not numeric; "0" (guest) binds
				// straight away.
				int type = Integer.parseInt(mUserType);
           		if(type == 0)
           		{
           			mLoginUrl = getBaseUrl()+BIND;
           		}else
           		{
					AlertDialog.Builder builder;				 
					builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("Facebook Already Bound")
					.setMessage(mPlayerId+" Has already be bound with a facebook account, would you like to bind with this Facebook account?")
	               	 .setCancelable(false)
	               	 .setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {

	               		 public void onClick(DialogInterface dialog, int whichButton) {
	               			 // For a non-guest player the bind URL is set only when Confirm is
	               			 // pressed; Cancel leaves mLoginUrl unchanged.
	               			 mLoginUrl = getBaseUrl()+BIND;
	               		}; 
	               		})
	               	 .setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {
					
	               		 public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						}
	               	 })
	               	 .setCancelable(false)
	               	 .show(); 					
           		}	
			}
		}
		else if(login_type == 1)
		{
			mLoginUrl = getBaseUrl()+CALLBACK;
		}
		else if(login_type ==2)
		{			
			final Bundle SigParams = new Bundle();
            SigParams.putString(KEY_GAME_ID, mAppId);
            SigParams.putString("imei",DataCollection.getIMEI(mActivity));
            try {
            AsyncRequest regAsync = new AsyncRequest(getBaseUrl()+GUEST,
            		Method.get,SigParams){
				
				@Override
				protected void onPostExecute(String request) {
					try {
						
						// A null or empty reply is reported as "Server returns nothing"; a decode
						// or save failure reaches onError with the exception message.
						if(request != null && !request.isEmpty())
						{
							Bundle params = Util.decodeSignedRequest(request,
									mAppKey);
							saveSessionValue(params);
							mDialogListener.onComplete(params);
							
						}else
						{
							mDialogListener.onError(new DorraraError("Server returns nothing"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						mDialogListener.onError(new DorraraError(e.getMessage()));
					}
				}
            	
            };
            regAsync.execute();
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
		}
        
	}	

	/**
	 * Type 1 uses the Facebook callback endpoint; any other value uses the bind endpoint. The
	 * given bundle is signed as login_sig and sent with the current player id, which may be null
	 * before a first login.
	 */
	public void facebookdata(int login_type,final Bundle bundle, DialogListener listener)
	{		
		mDialogListener = listener;
		mPrefs = getSharedPref();
		if(login_type == 1)
		{
			mLoginUrl = getBaseUrl()+CALLBACK;
		}else
		{
			mLoginUrl = getBaseUrl()+BIND;
		}
        final Bundle SigParams = new Bundle();
        SigParams.putString(KEY_GAME_ID, mAppId);
        SigParams.putString(KEY_PLAYER_ID, mPlayerId);
        SigParams.putString("imei", DataCollection.getIMEI(mActivity));
        SigParams.putString("login_sig", Util.generateSignedRequest(bundle, mAppKey));

        
		AsyncRequest RegAsync = new AsyncRequest(mLoginUrl,Method.get, SigParams){

			@Override
			protected void onPostExecute(String request) {
				try {
					// check server return
					if(request != null && !request.isEmpty())
					{
						try {
							// ask for the e-mail permission only once
							boolean isRequest = mPrefs.getBoolean(KEY_ISEMAILPERMISSIONREQUEST, false);
							if(!isRequest)
							{
							EmailPermissionDialog message = new EmailPermissionDialog(mActivity,new EmailPermissionDialog.MessageDialogListener() {
								
								@Override
								public void onSubmit(int index) {
									final Bundle params = new Bundle();
									params.putString(KEY_GAME_ID, mAppId);
									Bundle sigParams = new Bundle();
									sigParams.putString(KEY_FB_ID, bundle.getString(KEY_FB_ID));
									// The index of the user's choice is sent as a string inside a
									// signed bundle together with the Facebook id from the login
									// data.
									sigParams.putString("email_permission", index+"");
									params.putString("signed_info", Util.generateSignedRequest(sigParams, mAppKey));
									
									AsyncRequest permissionAsync = new AsyncRequest(getBaseUrl()+EMAIL_PERMISSION, Method.get, params)
									{
										@Override
										protected void onPostExecute(String request) {
											
											SharedPreferences.Editor editor = mPrefs.edit();
											// The flag is written only when the permission
											// request's reply arrives; if that never happens, the
											// dialog appears again on the next login.
											editor.putBoolean(KEY_ISEMAILPERMISSIONREQUEST, true);
											editor.commit();
										}
									};
									permissionAsync.execute();
									
								}
							});
							message.show();							
							}
						} catch (Exception e) {
							e.printStackTrace();
						}						
						// Runs right after the e-mail dialog is shown, so the session is saved and
						// reported without waiting for the user's choice.
						Bundle params = Util.decodeSignedRequest(request,
						mAppKey);
						saveSessionValue(params);
						mDialogListener.onComplete(params);
						
					}else
					{
						mDialogListener.onError(new DorraraError("Server returns nothing"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mDialogListener.onError(new DorraraError(e.getMessage()));
				}
			}
			
		};
		RegAsync.execute();
	}	
	
	/**
	 * If a session is valid, the stored values are read back from preferences and returned at once
	 * with no network call. Otherwise the login web dialog opens with signed device identifiers,
	 * and the result is saved and passed to the caller.
	 */
	public void authorize(DialogListener listener) {
		Util.clearCookies(mActivity);
		mDialogListener = listener;
		if (!isSessionValid()) {
			final Bundle sigParams = new Bundle();
			// Device UUID, MAC and IMEI are signed with the app key into one login_sig value
			// rather than sent as separate parameters.
			sigParams.putString("device_id", DataCollection.getUUID(mActivity).toString());
			sigParams.putString("device_mac", DataCollection.getMacAddress(mActivity));
			sigParams.putString("device_imei", DataCollection.getIMEI(mActivity));
			Bundle params = new Bundle();
			params.putString("version_code", Integer.toString(getVersion()));
			params.putString("login_sig", Util.generateSignedRequest(sigParams, mAppKey));
			dialog(mActivity, AUTHORIZE_URL, params, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// An empty result is neither saved nor reported to the caller; the push
					// binding below is still attempted.
					if (!values.isEmpty()) {
						saveSessionValue(values);
						mDialogListener.onComplete(values);
					}
					// When a push registration id exists, the user is bound to it with the new
					// access token on a background thread.
					if (DorraraPush.getRegisterId(getActivity()) != null) {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								ServerUtilities.bindUser(mActivity, values.getString(KEY_ACCESS_TOKEN));						
								return null;
							}
						}.execute();
					}
					
				}
				
				@Override
				public void onCancel() {
					Util.log(TAG,"Dorrara authorize: login canceled");
					mDialogListener.onCancel();
				}

				@Override
				public void onError(DorraraError e) {
					Util.log(TAG,"Dorrara authorize: login failed: "+e.getErrorType());
					mDialogListener.onError(e);
				}
			});
		} else {
			Bundle values = getSessionValue();
			mDialogListener.onComplete(values);
		}
	}
	
	/**
	 * Takes no listener: the chosen server is added to the caller's bundle and reported to
	 * whatever mDialogListener the previous entry point set.
	 */
	public void serverList(final Bundle values)
	{
		Util.log("dorrara", "SERVERLIST");
		Bundle params = new Bundle();
		params.putString("game_id", mAppId);
		dialog(mActivity, SERVER_URL, params, new DialogListener() {
			@Override
			public void onComplete(Bundle value) {
				String server = value.getString("server");
				values.putString("server", server);
					mDialogListener.onComplete(values);
			}
			
			@Override
			public void onCancel() {
				Util.log(TAG,"Dorrara authorize: login canceled");
				mDialogListener.onCancel();
			}
			
			@Override
			public void onError(DorraraError e) {
				Util.log(TAG,"Dorrara authorize: login failed: "+e.getErrorType());
				mDialogListener.onError(e);
			}
		});
	}

	/**
	 * Does nothing for an empty bundle. expires_in must be a numeric string, or Integer.valueOf
	 * throws NumberFormatException; "7200" gives now + 7,200,000 ms. Memory fields and the
	 * preferences file are updated together, then device data collection starts.
	 */
	public void saveSessionValue(Bundle values)
	{
		Util.log(TAG,values.keySet().toString());
		if (!values.isEmpty()) {
			// Only for the app id "10053" is the id field read; it is then used for data
			// collection in place of the player id.
			if (mAppId.equals("10053")) {
				mId = values.getString(KEY_ID);
			}			
			mPlayerId = values.getString(KEY_PLAYER_ID);
			mAccessToken = values.getString(KEY_ACCESS_TOKEN);
			String refreshToken = values.getString(KEY_REFRESH_TOKEN);
			mAccessExpires = Integer.valueOf(values.getString(KEY_EXPIRES))
					* 1000L + System.currentTimeMillis();

			mUserType = values.getString(KEY_USER_TYPE);
			mSig = values.getString(KEY_SIG);
			mPrefs = getSharedPref();
			
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putString(KEY_ACCESS_TOKEN, mAccessToken);
			edit.putString(KEY_REFRESH_TOKEN, refreshToken);
			edit.putString(KEY_PLAYER_ID, mPlayerId);
			// mId is stored for every app, but it stays null unless the "10053" branch set it.
			edit.putString(KEY_ID, mId);
			edit.putLong(KEY_EXPIRES, mAccessExpires);
			edit.putString(KEY_USER_TYPE, mUserType);
			edit.putString(KEY_SIG, mSig);
			
			edit.commit();
			Util.log(TAG,"mid"+mId);
			Util.log(TAG,"mpid"+mPlayerId);
			if (mAppId.equals("10053")) {
				new DataCollection(mActivity, mAppId, mId).collection();	
			} else {
				new DataCollection(mActivity, mAppId, mPlayerId).collection();
			}
		}
	}

	private Bundle getSessionValue() {
		mPrefs = getSharedPref();
		Bundle bundle;
		if (mPrefs != null) {
			bundle = new Bundle();
			bundle.putString(KEY_ACCESS_TOKEN,
					mPrefs.getString(KEY_ACCESS_TOKEN, null));
			bundle.putString(KEY_REFRESH_TOKEN,
					mPrefs.getString(KEY_REFRESH_TOKEN, null));
			// Unlike a server reply, expiry goes back here as a long in milliseconds, not a
			// seconds string.
			bundle.putLong(KEY_EXPIRES, mPrefs.getLong(KEY_EXPIRES, 0));
			bundle.putString(KEY_PLAYER_ID, mPrefs.getString(KEY_PLAYER_ID, null));
			bundle.putString(KEY_USER_TYPE, mPrefs.getString(KEY_USER_TYPE, null));
			bundle.putString(KEY_SIG, mPrefs.getString(KEY_SIG, null));
		} else {
			bundle = new Bundle();
		}
		return bundle;
	}	

	/**
	 * Requires a token and an expiry later than now; restored or refreshed tokens count only after
	 * their setters run.
	 */
	public boolean isSessionValid() {
		return (mAccessToken != null &&
	    		mAccessExpires > System.currentTimeMillis());
	}
	
	/**
	 * A null user type counts as guest.
	 */
	public boolean isGuest() {
		return (mUserType != null) ? mUserType.equals(USER_TYPE_GUEST) : true;
	}		
	
	/**
	 * Only with a valid session; otherwise it just logs and the listener is never called. A user
	 * type in the result updates both the field and the preferences file.
	 */
	public void settings(DialogListener listener) {
		if (isSessionValid()) {
			mDialogListener = listener;
			Bundle params = new Bundle();
			dialog(mActivity, SETTINGS_URL, params, new DialogListener() {
				
				@Override
				public void onComplete(Bundle values) {
					if (!values.isEmpty()) {
						String user_type = values.getString(KEY_USER_TYPE);
						if (user_type != null) {
							setUserType(user_type);
							setToSharedPref(KEY_USER_TYPE, user_type);
						}
					}
					mDialogListener.onComplete(values);
				}
				
				@Override
				public void onCancel() {
					Util.log(TAG,"Dorrara settings canceled");
					mDialogListener.onCancel();
				}
				
				@Override
				public void onError(DorraraError e) {
					Util.log(TAG,"Dorrara settings failed: "+e.getErrorType());
					mDialogListener.onError(e);
				}
			});
		} else {
			Util.log(TAG, "Dorrara user didn't login!");
		}
	}
	
	/**
	 * Errors from the payment dialog lose their code and message; the listener gets a bare
	 * DorraraError.
	 */
	public void payment(String UserIdentity,String paymentType,String productId,String serv,String customId,final DialogListener listener)
	{
        Payment payment = new Payment(this,UserIdentity);
        payment.setIsSandBox(paymentSandBox);
        payment.showPayDialog("0", paymentType, productId, serv, customId, 
      		  new Payment.Callback() {

      		      @Override
      		      public void onError(String code, String msg) {
      		    	  listener.onError(new DorraraError());
      		      }

      		      @Override
      		      public void onComplete(Bundle values) {
      		    	  listener.onComplete(values);
      		      }

      		      @Override
      		      public void onCancel() {
      		    	  listener.onCancel();
      		      }
      		    });
	}
	
	public void redeemCode(String UserIdentity,final DialogListener listener)
	{
        Payment payment = new Payment(this,UserIdentity);
        payment.setIsSandBox(paymentSandBox);
        payment.showEnterCodeDialog(new Payment.Callback() {

      		      @Override
      		      public void onError(String code, String msg) {
      		    	  listener.onError(new DorraraError());
      		      }

      		      @Override
      		      public void onComplete(Bundle values) {
      		    	  listener.onComplete(values);
      		      }

      		      @Override
      		      public void onCancel() {
      		    	  listener.onCancel();
      		      }
      		    });
	}
	
	/**
	 * Identifies the payer by player id when a session is valid, else by the given identity, and
	 * sends the check to the test or live payment host according to paymentSandBox.
	 */
	public void verifyTransaction(String UserIdentity,String payment_sig)
	{
		String mSnid;
		if(isSessionValid())
		{
		 mSnid= getPlayerId();
		}else
		{
		  mSnid = UserIdentity;
		}
		
		String s;
		if(paymentSandBox)
			s="https://payment-test.sdkhost.example/";
		else
			s="https://payment-m.sdkhost.example/";
		
		Payment.verifyTransaction(mAppId, mSecretKey, mSnid, s, payment_sig);
	}

	/**
	 * Same as parseSignedRequest; both pass straight to Util.decodeSignedRequest.
	 */
	public static Bundle parseSingedRequest(String query, String secret) {
		return Util.decodeSignedRequest(query, secret);
	}	
	
	public static Bundle parseSignedRequest(String query, String secret) {
		return Util.decodeSignedRequest(query, secret);
	}
	
	public void feedDialog(Bundle params,final DialogListener listener)
	{
		feedDialog(params,"facebook",listener);
	}
	
	/**
	 * A valid session with user type "2" uses DIALOG_URL; any other state uses DIALOG_ONLY_URL,
	 * from which dialog removes the access token before building the URL.
	 */
	public void feedDialog(Bundle params, String sns_type, final DialogListener listener) {
		String url = "";
		if (isSessionValid()&&mUserType.equals(USER_TYPE_FB)) {
			url = DIALOG_URL;
		} else {
			url = DIALOG_ONLY_URL;
		}
		
		if (!url.equals("")) {
			params.putString(KEY_SNS_TYPE, sns_type);
			params.putString(KEY_DIALOG_TYPE, FB_DIALOG_FEED);
			mDialogListener = listener;
			dialog(mActivity, url, params, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					Util.log(TAG,"Dorrara feedDialog: "+values);
					mDialogListener.onComplete(values);
				}

				@Override
				public void onCancel() {
					Util.log(TAG,"Dorrara feedDialog: login canceled");
					mDialogListener.onCancel();
				}

				@Override
				public void onError(DorraraError e) {
					Util.log(TAG,"Dorrara feedDialog: login failed: "+e.getErrorType());
					mDialogListener.onError(e);
				}
			});
		} else {
			Util.log(TAG,"Dorrara feedDialog: error");
		}
	}	
	
	/**
	 * Chooses the URL the same way as feedDialog but sends no sns_type.
	 */
	public void appRequestsDialog(Bundle params, final DialogListener listener) {
		String url = "";
		if (isSessionValid()&&mUserType.equals(USER_TYPE_FB)) {
			url = DIALOG_URL;
		} else {
			url = DIALOG_ONLY_URL;
		}
		
		if (!url.equals("")) {
			params.putString(KEY_DIALOG_TYPE, FB_DIALOG_APPREQUESTS);
			mDialogListener = listener;
			dialog(mActivity, url, params, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					Util.log(TAG,"Dorrara appRequestsDialog: "+values);
					mDialogListener.onComplete(values);
				}

				@Override
				public void onCancel() {
					Util.log(TAG,"Dorrara appRequestsDialog: login canceled");
					mDialogListener.onCancel();
				}

				@Override
				public void onError(DorraraError e) {
					Util.log(TAG,"Dorrara appRequestsDialog: login failed: "+e.getErrorType());
					mDialogListener.onError(e);
				}
			});
		} else {
			Util.log(TAG,"Dorrara appRequestsDialog: error");
		}
	}
	
	/**
	 * Only with a valid session: clears the whole session file and the cookies, resets the fields
	 * with user type set to guest "0", and calls onComplete with null. Without a session the
	 * listener is never called.
	 */
	public void logout(DialogListener listener) {
		if (isSessionValid()) {
			mPrefs = getSharedPref();
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.clear();
			edit.commit();

			Util.clearCookies(mActivity);
			
			mPlayerId = null;
			mAccessToken = null;
			mAccessExpires = 0;
			mUserType = USER_TYPE_GUEST;
			mSig = null;
			listener.onComplete(null);
		} else {
			Util.log(TAG,"Dorrara logout: user didn't login");
		}
	}
	
	/**
	 * Performs the same steps as logout, including the null result.
	 */
	public void elogout(DialogListener listener) {
		if (isSessionValid()) {
			mPrefs = getSharedPref();
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.clear();
			edit.commit();

			Util.clearCookies(mActivity);
			
			mPlayerId = null;
			mAccessToken = null;
			mAccessExpires = 0;
			mUserType = USER_TYPE_GUEST;
			mSig = null;
			listener.onComplete(null);
		} else {
			Util.log(TAG,"Dorrara logout: user didn't login");
		}
	}	

	/**
	 * Returns the response body directly instead of through a callback.
	 */
	public String request(String graphPath) throws ClientProtocolException, IOException, HttpException {
		return request(graphPath, getBaseParams(), Method.get);
	}

	public String request(String graphPath, Bundle params)
			throws ClientProtocolException, IOException, HttpException {
		return request(graphPath, params, Method.get);
	}

	public String request(String graphPath, Bundle params, Method method)
			throws ClientProtocolException, IOException, HttpException {
		// Base values overwrite same-named keys in the caller's bundle, which is changed in place.
		params.putAll(getBaseParams());
		return Util.openUrl(getApiUrl(getBaseUrl(),graphPath),
				method, params);
	}
	
	public void dialog(Context context, String action, DialogListener listener) {
		dialog(context, action, new Bundle(), listener);
	}

	public void dialog(Context context, String action,
			Bundle parameters, DialogListener listener) {
		String endpoint = getApiUrl(getBaseUrl(),action);
		// The caller's bundle is changed in place; base parameters replace any same-named keys.
		parameters.putAll(getBaseParams());
		// DIALOG_ONLY_URL pages get no access token even when a session exists.
		if(action.equals(DIALOG_ONLY_URL))
		{
			parameters.remove(KEY_ACCESS_TOKEN);
		}
		String url = endpoint + "?" + Util.encodeUrl(parameters);

		Util.log(TAG,"Dorrara dialig: url is "+endpoint);
		
		// Without the INTERNET permission no dialog opens and the listener is never called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
			new MDialog(this, url,
					listener).show();
		}
	}
	
	/**
	 * Updates the in-memory token and expiry but does not write them to preferences. Returns an
	 * empty bundle for a null response or bad JSON; a non-numeric expires_in throws
	 * NumberFormatException, which is not caught here.
	 */
	public Bundle refreshToken(String refreshToken) throws ClientProtocolException, IOException, HttpException {
		Bundle params = new Bundle();
		params.putString(KEY_REFRESH_TOKEN,refreshToken);
		params.putString(KEY_GAME_ID, mAppId);
		Util.log(TAG,"Dorrara "+params.keySet().toString());
		String response = Util.openUrl(getApiUrl(getBaseUrl(), REFRESH_TOKEN_URL),Method.get,params);
		Bundle values = new Bundle();
		if (response != null) {
			try {
				JSONObject result = new JSONObject(response).getJSONObject("result");
				mAccessToken = result.getString(KEY_ACCESS_TOKEN);
				mAccessExpires = Integer.valueOf(result.getString(KEY_EXPIRES)) * 1000L + System.currentTimeMillis();
				values.putString(KEY_ACCESS_TOKEN, mAccessToken);
				values.putLong(KEY_EXPIRES, mAccessExpires);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	public String getSharePrefKey() {
		return SHAREDPREF_KEY;
	}
	
	public Activity getActivity() {
		return mActivity;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getSecretKey() {
		return mSecretKey;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
	
	public long getAccessExpires() {
		return mAccessExpires;
	}

	public String getPlayerId() {
		return mPlayerId;
	}	
	
	public String getSig() {
		return mSig;
	}		
	
	public String getUserType() {
		return mUserType;
	}

	public String getLocale()
	{
		return mLocale;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setPlayerId(String playerId) {
		mPlayerId = playerId;
	}		
	
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	
  public void setAccessExpires(long accessExpires) {
      mAccessExpires = accessExpires;
  }
  
  public void setUserType(String userType) {
      mUserType = userType;
  }	

  public void setSig(String sig) {
      mSig = sig;
  }  
	/**
	 * Unlike the constructor, this does not change the activity's resource configuration; it only
	 * updates MText and the locale used in URLs.
	 */
	public String setLocale(Locale locale)
	{
		MText.setLocaleStr(locale.toString());
		return mLocale = locale.toString();
	}
	
	public String setLocale(String locale)
	{
		MText.setLocaleStr(locale);
		mLocale = locale;
		return locale;
	}
	
	/**
	 * Static: switches both the API host and the payment host for every instance.
	 */
	public static void setSandBox(Boolean sandBox) {
		DorraraBase.sandBox = sandBox;
		DorraraBase.paymentSandBox = sandBox;
	}
	
	public void setPaymentSandBox(Boolean sandBox) {
		
		DorraraBase.paymentSandBox = sandBox;
	}	

	/**
	 * Prefers the activity, then the service; returns null when neither is set.
	 */
	public SharedPreferences getSharedPref() {
		SharedPreferences pRef = null;
		if (mActivity != null) {
			pRef = mActivity.getSharedPreferences(
					DorraraBase.SHAREDPREF_KEY, Context.MODE_PRIVATE);
		} else if (mService != null) {
			pRef = mService.getSharedPreferences(
					DorraraBase.SHAREDPREF_KEY, Context.MODE_PRIVATE);
		}
		return pRef;
	}
	
	/**
	 * A new bundle on each call; keys whose values are null are left out entirely.
	 */
	public Bundle getBaseParams() {
		Bundle params = new Bundle();
		params.putString(KEY_SDK_VERSION, SDK_VERSION);
		if (mAppId != null) {
			params.putString(KEY_GAME_ID, mAppId);
		}
		if (mAccessToken != null) {
			params.putString(KEY_ACCESS_TOKEN, mAccessToken);
		}
		if (mAppVersion != null) {
			params.putString(KEY_APP_VERSION, mAppVersion);
		}
		return params;
	}
	
	public static String getBaseUrl() {
		String url;
		if (sandBox) {
			url = BASE_URL_SANDBOX;
		} else {
			url = BASE_URL;
		}
		return url;
	}

	public String getApiUrl(String baseUrl,String action) {
		String url;
		
		if(mLocale !=null)			
			url = baseUrl+mLocale+"/"+action;
		else 
			url = baseUrl+action;
		return url;
	}
	
	private void setToSharedPref(String KEY, String value) {
		mPrefs = getSharedPref();
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(KEY, value);
		edit.commit();
	}
	
	/**
	 * A new MoreApp is built on each call.
	 */
	public MoreApp getMoreApp() {
		return new MoreApp(mActivity, mLocale,
				MORE_APP_URL);
	}
	
	/**
	 * A new ad object on each call, pointed at the localized ad/show URL.
	 */
	public InterstitialAd getIntertitialAd() {
		return new InterstitialAd(mActivity, getApiUrl(getBaseUrl(),AD_INTERSITIAL_URL),
				mAppId);
	}
	
	/**
	 * Clears the payment cache file, then fetches both lists again; with the cache gone,
	 * getPaymentItemInfo fetches whenever the device is online.
	 */
	public void reloadPayment()
	{
        SharedPreferences mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.clear();
        editor.commit();
        
        getPaymentInfo();
        getPaymentItemInfo();
	}
	
	/**
	 * True only when the stored channel list exists and parses as a JSON object.
	 */
	public boolean isPaymentInfoSharePrefSet()
	{
		boolean ispaymentinfosetted = false;
		SharedPreferences  mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
	    String Json = mPref.getString(KEY_JSON, null);

	    if(Json!= null)
	    {
	    	try{
	    		new JSONObject(Json);
	    		ispaymentinfosetted = true;
	    	}catch(JSONException e)
	    	{

	    		e.printStackTrace();
	    	}
	    }
	    return ispaymentinfosetted;
	}

	public void getPaymentInfo()
	{	
		getPaymentInfo(false,null);
	}	
	/**
	 * Offline, nothing happens and no callback runs. Online, the channel list for the current
	 * language is fetched behind a progress dialog and cached; a null reply falls back to the
	 * cached copy. The option is shown only when needCallback is true and some JSON is available,
	 * so it must be non-null in that case.
	 */
	public void getPaymentInfo(final boolean needCallback,final PaymentOption option)
	{
		Util.log(TAG,"Dorrara getPaymentInfo");
		if(Util.isOnline(mActivity))
		{
			String paymentHost ;
			if(paymentSandBox)
				paymentHost="https://payment-test.sdkhost.example/";
			else
				paymentHost="https://payment-m.sdkhost.example/";
			
			String paymentBaseUrl = paymentHost+mAppId+"/payment/channelList";
			Bundle params = new Bundle();
			params.putString("lang",mLocale);
			AsyncRequest paymentInfoAsync = new AsyncRequest(paymentBaseUrl,Method.get,params){

				ProgressDialog progDialog;
				@Override
				protected void onPreExecute() {
					try {

			              progDialog = new ProgressDialog(mActivity,R.style.ProThemeOrange);

						 progDialog.setMessage("Please Wait...");
						 progDialog.setIndeterminate(false);
						 progDialog.setCancelable(true);
						 progDialog.show();
					} catch (Exception e) {
			
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String Json){
			
					try {
						progDialog.dismiss();
						// A non-null reply replaces the cache, and is cached even when it is not
						// valid JSON.
						if(Json != null )
						{
						SharedPreferences mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPref.edit();
						editor.putString(KEY_JSON, Json);
						editor.commit();							
						}
						else
						{
							 Json = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE)
							    	  .getString(KEY_JSON, null);							
						}
						if(needCallback && Json != null )
							option.show(Json);
					} catch (Exception e) {

						e.printStackTrace();
					}
					Util.log(TAG,"Dorrara getPaymentInfo sharepref set");
				}
			};
			paymentInfoAsync.execute();
		}else
		{
			Util.log(TAG,"Dorrara getPaymentInfo offline");
		}
	}
	
	/**
	 * The cached item list counts only if it is under 24 hours old and matches the current locale;
	 * missing fields raise JSONException and give false.
	 */
	public boolean isPaymentItemInfoSharePrefSet()
	{
		boolean isitemsetted = false;
		// Mode 0 is the same as MODE_PRIVATE, so this reads the same file as the other payment
		// methods.
		SharedPreferences mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, 0);
	    String Json = mPref.getString(KEY_ITEM_NAME_JSON, null);

	    if(Json!= null)
	    {
	    	try{
	    		JSONObject paymentItem = new JSONObject(Json);
	    		long receiveTime = paymentItem.getLong("receive_ts");
				// receive_ts is in seconds: a stamp of 1,000 becomes 1,000,000 ms plus 86,400,000
				// ms, so the cache expires at 87,400,000 ms.
				long expireTime = receiveTime*1000 +86400000;
				long currentTime = System.currentTimeMillis();
				if( currentTime > expireTime)
				{
					isitemsetted = false;
				}else 
				{
					String jsonLang = paymentItem.getString("lang");
					// A list cached as "zh_TW" is compared as "zh_HK", so it matches only when the
					// current locale is "zh_HK".
					if(jsonLang.equals("zh_TW"))
					  jsonLang = "zh_HK";		
					isitemsetted =  jsonLang.equals(getLocale());
				}				

	    	}catch(JSONException e)
	    	{

	    		e.printStackTrace();
	    	}
	    }
	    return isitemsetted;
	}
	
	/**
	 * Fetches the product details only when the cache is stale or missing and the device is
	 * online, then notifies the optional loaded listener.
	 */
	public void getPaymentItemInfo()
	{
		if(!isPaymentItemInfoSharePrefSet())
		{
			if(Util.isOnline(mActivity))
			{
				String paymentHost ;
				if(paymentSandBox)
					paymentHost="https://payment-test.sdkhost.example/";
				else
					paymentHost="https://payment-m.sdkhost.example/";
				
				String paymentBaseUrl = paymentHost+mAppId+"/payment/productDetail";
				Bundle params = new Bundle();
				params.putString("lang",mLocale);
				AsyncRequest paymentAsync = new AsyncRequest(paymentBaseUrl,Method.get,params){
					
					@Override
					protected void onPostExecute(String Json) {
						SharedPreferences mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPref.edit();
						// The raw reply is stored as it comes; a null reply removes the key, since
						// putString with null acts as remove.
						editor.putString(KEY_ITEM_NAME_JSON, Json);
						editor.commit();
						
						Util.log(TAG,"Dorrara getPaymentItemInfo: sharepref set");
						
						if(mOnPaymentItemInfoLoadedListener != null)
						{
							mOnPaymentItemInfoLoadedListener.onComplete();
						}
					}
				};
				paymentAsync.execute();
			}else
			{
				Util.log(TAG,"Dorrara getPaymentItemInfo: offline");
			}
		}else
		{
			Util.log(TAG,"Dorrara getPaymentItemInfo: sharepref exist");
		}
	}	
	
	/**
	 * reload payment info 
	 */
	public void paymentReload()
	{
        // Same steps as reloadPayment: clear the payment cache file, then fetch both lists.
        SharedPreferences mPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.clear();
        editor.commit();
        
        getPaymentInfo();
        getPaymentItemInfo();
	}

	/**
	 * 
	 * @param onPaymentItemInfoLoadedListener
	 * set a listener for get the item info return
	 */
	public void setOnPaymentItemInfoLoadedListener(
			OnPaymentItemInfoLoadedListener onPaymentItemInfoLoadedListener) {
		// Holds one listener; a later call replaces the earlier one.
		mOnPaymentItemInfoLoadedListener = onPaymentItemInfoLoadedListener;
	}	
	
	/**
	 * 
	 * @param helper
	 * Required google play billing initialize
	 */
	public void setGooglePlayInAppBillingHelper(GooglePlayInAppBillingHelper helper)
	{
		// The previous helper is disposed before being replaced.
		if(mGooglePlayInAppBillingHelper!=null)
		{
			mGooglePlayInAppBillingHelper.dispose();
		}
		mGooglePlayInAppBillingHelper = helper;
	}
	
	/**
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * call in activity handle activity result
	 */
	public void handleActivityResult(int requestCode,
			int resultCode,
			Intent data){
		// Billing results go to the helper only when one is set. Any request code that
		// ShareListString maps to a channel name is reported as that name under "sharingType" to
		// mDialogListener, normally the one mShare set.
		Log.e("DorraraBase", "handleActivityResult called");
		if(requestCode == REQUEST_CODE_GOOGLE_BILLING){
			if(mGooglePlayInAppBillingHelper!=null){
				mGooglePlayInAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
			}
		}
		if (ShareListString.getNameByKey(requestCode)!=null){
			String channelType = ShareListString.getNameByKey(requestCode);
			Bundle channelBundle = new Bundle();
			channelBundle.putString(SHARING_FEEDBACK_TYPE, channelType);
			mDialogListener.onComplete(channelBundle);
		}	 
	}
	
	/**
	 * call in android activity onDestory
	 * disposes the google play billing helper
	 */
	public void onDestory(){
		// The helper is cleared after disposal, so calling this again does nothing.
		if(mGooglePlayInAppBillingHelper!=null){
			mGooglePlayInAppBillingHelper.dispose();
			mGooglePlayInAppBillingHelper = null;
		}
	}
	
	/**
	 * 
	 * @return
	 * Required google play billing base64 public key
	 */
	public String getBase64PublicKey(){
		return mBase64PublicKey;
	}
	
	/**
	 * 
	 * @param base64PublicKey
	 * setting up the public key for google play billing
	 */
	public void setBase64PublicKey(String base64PublicKey){
		// For the app id "10052" the argument is ignored and a fixed key string is stored instead.
		if(this.mAppId.equals("10052"))
        {
            this.mBase64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnvVCMZOYZsUjh1sWduDnMLnGnYc0tb73zrb72aRNaUBLIli2RrcZUdoZnilUTth16psh5B8qZuI3d1NS8filQ9zTgzVfuUtTx6IAXmYmTKqSfaWJ7kYOMjcazdVfmCt35Dc1TpPt3FVUqJXZ1mlyfVeTuTLtc23nxdbf1i+kzkt4gspvlWGE6okxe6ar29qqFzCQjYVCXsQGA8dPJOZK39W1hc5Fkage2bOdW2aDvMkm4HNmqVl9PgJTr0t4VrIJBwW0IL9iL2tsv2ga55coZ224afcHQQuZq0UqD68Rh/3Vb/MFUe383krPvL2Cp+sE2IL7ak0I2Eew8Q20eDXqcwIDAQAB";          
        }
        else
        {
        	this.mBase64PublicKey = base64PublicKey;
        }
	}
	
	/**
	 * 
	 * @param params
	 *  which bundle you want to put in to the share url
	 *  
	 */
	public void mShare(Bundle params,DialogListener listener) {
		// Setting mDialogListener lets handleActivityResult report the chosen share channel back
		// to this listener.
		Util.log(TAG,"Dorrara mShare");
		mDialogListener = listener;
		ShareList shareList = new ShareList(mActivity, this, params,listener);
		shareList.showDialog();
	}

	/**
	 * Hands the package id and entry count to the rating alert, which decides whether to show.
	 */
	public void mRating(String packageId,int enterCount) {
		Util.log(TAG,"Dorrara mRating");
		RatingAlert ratingAlert = new RatingAlert(mActivity,packageId,enterCount);
		ratingAlert.check();
	}
	
	/**
	 * Must be called before exitDialogShow, which reads the static dialog this sets.
	 */
	public void initCloseGameAds(){
		exitGameDialog = new CloseGameAds(this, mActivity, getApiUrl(getBaseUrl(),AD_EXITGAME_URL), mAppId);
	}
	
	/**
	 *  call in specific activity so it will show on the activity
	 * @param activity
	 * @param listener
	 */
	public void exitDialogShow(final Activity activity, final DialogListener listener){
		// Uses the static dialog built by initCloseGameAds on the activity passed in.
		exitGameDialog.show(activity,listener);
	}
	
	/**
	 * Asks base + ad/checkAdStatus (no locale segment) whether to show an ad for this game on
	 * Android.
	 */
	public void popUpAd() {
		String Url = getBaseUrl()+"ad/checkAdStatus";
		Bundle params = new Bundle();
		params.putString("game_id", mAppId);
		params.putString("device", "android");
		AsyncRequest CheckInterAdAsync = new AsyncRequest(Url, Method.get, params){
			
			@Override
			protected void onPostExecute(String status) {
				Util.log("dorrara popup", status+"");
				
				try {
				 if(status!=null)
				 {
					 // Only the exact reply "1" shows a new interstitial, which shows itself and
					 // can be cancelled, and records that an ad was shown today.
					 if(status.equals("1")){
						 mInterstitialAd = getIntertitialAd();
						 mInterstitialAd.setAutoShow(true);
						 mInterstitialAd.setCancelable(true);
						 mInterstitialAd.showAd(true);
						 InterstitialAd.SetShowedToday(mActivity);				 	
					 	}
				 }
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
		};
		
		CheckInterAdAsync.execute();
		
	}
	
	/**
	 * Callback set used by every flow; logout calls onComplete with null rather than a bundle.
	 */
	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onError(DorraraError e);

		public void onCancel();
		
	}
	
	
	/**
	 * Called after the product detail reply has been written to the payment cache.
	 */
	public interface OnPaymentItemInfoLoadedListener
	{
		public void onComplete();
	}
}

/*
 * Hosts the Unity player and connects its scripts to Android services: push registration,
 * interstitial ads, in-app billing, Dorrara login and payment, local alarms, device details and a
 * self-update download. Results go back to Unity as UnitySendMessage calls, mostly to the
 * GameObject in szUnityGameObject. onCreate reads any launch link, then procceedNext creates
 * mDorrara, registers for push, sets isGoogleServiceActive and reads myVersion, which later calls
 * rely on. Billing must start with initPurchase, because buying, querying and consuming all go
 * through the mHelper it creates. Dorrara requests are queued and run one at a time on one worker
 * thread, and VersionCheck must run before VersionUpdate because the download name uses the
 * updateVersion it stores.
 */
package com.obvalor.casinodream;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Inventory;
import com.dorrara.android.payment.util.Purchase;
import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vungle.mediation.VungleInterstitialAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{	
	/**
	 * Receiving GameObject for almost every UnitySendMessage call here; only the lobby push
	 * hand-off and the version and download messages name other objects.
	 */
	private String szUnityGameObject = "AndroidManager";	
	/**
	 * Starts true and keeps that value until initDorrara overwrites it; besides logging it also
	 * picks the Dorrara sandbox mode and IabHelper debug logging.
	 */
	private boolean isDebug = true;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";	
	String sMessage = null;	
	public static final String TAG = "CasinoDream";
	public Activity mActivity = null;
	public int iVersion = 0;
	GoogleCloudMessaging gcm = null;
	boolean isGoogleServiceActive = false;	
	
	/**
	 * Value of the launch link's share_key parameter, handed out once by
	 * getFacebookShareRewardKey.
	 */
	String facebookShareEventRewardKey = null;
	/**
	 * JSON text built in onCreate from the launch link's reward parameters, or null; getRewardInfo
	 * hands it out once.
	 */
	String rewardKey = null;
	
	/**
	 * Connection state for Unity: 1 while the game is active and 2 after ApplicationPause(true).
	 */
	public static int ONCONNECT = 0;
	
	/**
	 * Names the interstitial that is on screen ("showIntertitialAD1" or "showIntertitialAD2"); it
	 * is sent to Unity when the ad closes and then reset to "none".
	 */
	public String AdEventKey = "none";
	
	public URI deviceInfoUri = null;
	
	SharedPreferences prefs;
	
///////////////////////////////////////////////////////////////////
// PROPERTIES
///////////////////////////////////////////////////////////////////
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored next to the push token so that an app update makes the saved token count as stale.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static boolean isAlram;
	/**
	 * versionCode of the installed app, read in procceedNext and compared in VersionCheck.
	 */
	private static int myVersion = 0;
	/**
	 * Latest version number given to VersionCheck; doThreadFileDownload builds the download file
	 * name from it.
	 */
	private static int updateVersion = 0;
	/**
	 * Push token, either read from preferences or returned by a new registration, and sent to
	 * Unity as didNotificationID.
	 */
	public static String regId = null;
	/**
	 * Cached result of GetDeviceUUID; it stays empty until that method can read the telephony ids.
	 */
	public static String szDeviceId = "";
	/**
	 * Value of the launch intent's gameTop extra, passed once to the lobby by GetGcmState.
	 */
	public static String sGameGcm = "";
	public static String sLoale = "";
	private static String deviceInfoUrl = "http://devinfo.example/api/etc/casinodeviceinfoset.asp"; 
	
///////////////////////////////////////////////////////////////////
// Request Permission Properties
///////////////////////////////////////////////////////////////////
	AlertDialog.Builder mPermissionAlert = null;
	
	
	
	/** Called when the activity is first created. */
	@SuppressLint("HandlerLeak") @Override protected void onCreate(Bundle savedInstanceState) {
		// Reads the launch link before anything else. A reward JSON is kept only when all four
		// reward parameters are present and both numbers parse. For example,
		// ?reward_no=5&reward_type=2&reward_key=k&reward_auth_key=a gives
		// {"RewardNo":5,"RewardType":2,"RewardKey":"k","RewardAuthKey":"a"}. A reward_type of 300
		// is out of the byte range, so the parse fails, the value stays -1 and nothing is stored.
		super.onCreate(savedInstanceState);

		Intent gcmIntent = getIntent();
		if ( gcmIntent != null )
		{		
			if ( gcmIntent.hasExtra("gameTop") ){
				sGameGcm = gcmIntent.getStringExtra("gameTop");
			}
			
			Uri uri = gcmIntent.getData();
			if ( uri != null ){
				facebookShareEventRewardKey = uri.getQueryParameter("share_key");
				
				String tmp = uri.getQueryParameter("reward_no");
				int rewardno = -1;
				if ( tmp != null && tmp.length() > 0 ){
					try {
						rewardno = Integer.parseInt(tmp);
					} catch ( Exception e ){
						
					}
				}
				
				tmp = uri.getQueryParameter("reward_type");
				byte rewardtype = -1;
				if ( tmp != null && tmp.length() > 0 ){
					try {
						rewardtype = Byte.parseByte(tmp);
					} catch ( Exception e ){
					}
				}
				
				// This local variable hides the field of the same name, so the result is stored
				// with this.rewardKey below.
				String rewardKey = uri.getQueryParameter("reward_key");
				if ( rewardKey == null || rewardKey.length() == 0 )
					rewardKey = null;		
				
				String rewardAuthKey = uri.getQueryParameter("reward_auth_key");
				if ( rewardAuthKey == null || rewardAuthKey.length() == 0 )
					rewardAuthKey = null;
				
				if ( rewardno != -1 && rewardtype != -1 && rewardKey != null && rewardAuthKey != null ){
						
					this.rewardKey = "{\"RewardNo\":" + rewardno + ",\"RewardType\":" + rewardtype +
							",\"RewardKey\":\"" + rewardKey +
							"\",\"RewardAuthKey\":\"" + rewardAuthKey +
							"\"}";
				}
				
			}
			
			 
		}
		else
		{
			sGameGcm = "";
			Log.i(TAG, "gcmIntent is null !"); 
		}

		// Main-thread handler that queryPurchase, consumePurchase and testExit use to post delayed
		// work.
		handle = new Handler();

		/**
		 * 유니티 온 커넥트 상태에 대한 디폴트 값.
		 */
		ONCONNECT = 1;
		
		mActivity = this;
		
		// Installed before procceedNext runs, so a crash during setup also reaches Unity as
		// onAppCrash.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
		
		procceedNext();
	}

	
	/**
	 * Setup order matters here. The Dorrara session must exist before onResume and the login queue
	 * use it. checkPlayService decides isGoogleServiceActive, which gates initPurchase and
	 * consumePurchase. A saved token is sent to Unity at once, but a missing or stale token (empty
	 * or null from getRegistraionId) starts a background registration that sends the token later.
	 * A notification that arrived before launch is shown last.
	 */
	void procceedNext () {
		Log.d (TAG, "procceedNext()");
		mDorrara = new Dorrara(this);
		mDorrara.resumeSessionIfPossible();
		DataSend();
		if (isDebug)
		{
			Log.d(TAG, "????????\u5360\uc372??????\u5360\uc3d9\uc619?????? ID : " + GetDeviceUUIDbySerial());			
			Log.d(TAG, "RAM SIZE : "+ getTotalRamSize() + "");
		}

		if (checkPlayService())
		{
			this.gcm = GoogleCloudMessaging.getInstance(this);
			regId = getRegistraionId(mActivity);
			isGoogleServiceActive = true;

			if (isDebug) Log.d (TAG, "regId : " + regId);
			
			if (regId == null || regId.isEmpty())
			{
				registerInBackground();
			}
			else
			{
				UnityPlayer.UnitySendMessage(szUnityGameObject, "didNotificationID", regId);					
			}			
		}
		else
		{
			isGoogleServiceActive = false;
			if (isDebug) Log.i(TAG, "No valid Google Play Services Apk Found");
		}
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			// myVersion stays 0 if the package lookup fails, so in that case any positive version
			// passed to VersionCheck counts as newer.
			myVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if(Utils.notificationReceived)
			onNotification();		
	}

	/**
	 * Below API 23 the permission is granted at install time, so only newer systems ask for the
	 * runtime grant.
	 */
	public boolean HasReadPhoneStatePermission() {

		boolean ret = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(mActivity,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "HasReadPhoneStatePermission : has READ_PHONE_STATE, AOS >= 5.0");
				ret = true;
			}
			else {
				Log.d(TAG, "HasReadPhoneStatePermission : has not READ_PHONE_STATE ...");
				ret = false;
			}
		}
		else {
			Log.d(TAG, "HasReadPhoneStatePermission : has READ_PHONE_STATE, AOS < 5.0");
			ret = true;
		}


		return ret;
	}

	/**
	 * Request code 2222 sends the user's answer to onRequestPermissionsResult; when the permission
	 * is already held, Unity gets "YES" at once and no prompt is shown.
	 */
	public void RequestReadPhoneStatePermission() {
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M 
			    && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
			            != PackageManager.PERMISSION_GRANTED){
			List<String> mList = new ArrayList<String>();
			
			mList.add(Manifest.permission.READ_PHONE_STATE);			
			ActivityCompat.requestPermissions(mActivity, mList.toArray(new String[mList.size()]), 2222);
		}
		else {
			Log.d(TAG, "RequestReadPhoneStatePermission : has READ_PHONE_STATE");
			UnityPlayer.UnitySendMessage(szUnityGameObject, "OnResponseReadPhoneStatePermission", "YES");
		}
	}
	// IntertitialAd Set
	InterstitialAd mIntertitialAdEvent;
	/**
	 * Loads an interstitial with no listener set, so nothing is shown or reported to Unity from
	 * this load.
	 */
	public void initIntertitialAD()
	{
		requestAdRequestInterstitial();
	}
	private void requestAdRequestInterstitial() {
		// The ad object is created on the calling thread, but its ad unit and load are set up on
		// the UI thread.
		mIntertitialAdEvent = new InterstitialAd(this);
		runOnUiThread(new Runnable(){
				@Override
				public void run(){
					mIntertitialAdEvent.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					mIntertitialAdEvent.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
				}});
	}
	/**
	 * Creates a new interstitial on every call and shows it as soon as it loads. When the user
	 * closes it, IntertitialAdReward passes "showIntertitialAD1" to Unity. A failed load reports
	 * "Failed1" and shows nothing.
	 */
	public void showIntertitialAd1(){
		Log.d("IntertitialAd Init", "IntertitialAd showIntertitialAd1");
		mIntertitialAdEvent = new InterstitialAd(this);
		runOnUiThread(new Runnable(){
				@Override
				public void run(){
					Log.d("IntertitialAd Init", "IntertitialAd Init");
					mIntertitialAdEvent.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");				

					mIntertitialAdEvent.setAdListener(new AdListener() {

						@Override
						public void onAdClosed() {

							IntertitialAdReward();
						}
						@Override
						public void onAdOpened() {

						}

						@Override
						public void onAdLoaded() {

							// The ad is shown only after this load succeeds, and the close event
							// then triggers the reward.
							if(mIntertitialAdEvent.isLoaded())
							{
								UnityPlayer.UnitySendMessage(szUnityGameObject, "IntertitialADLoader", "Success");
								Log.d("IntertitialAd Init", "IntertitialAd isLoaded Complete11111");
								AdEventKey="showIntertitialAD1";
								mIntertitialAdEvent.show();
							}
						}
						public void onAdFailedToLoad(int errorCode) {

							UnityPlayer.UnitySendMessage(szUnityGameObject, "IntertitialADLoader", "Failed1");
						}
					});
	
					// Empty extras bundle for the mediation adapter, attached to the request
					// below.
					Bundle bundle= new Bundle();
					Log.d("IntertitialAd Init", "IntertitialAd AdRequest");
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("4EA838FAFFDF089F67C2C0BAB55C6D7B")
							.addTestDevice("18687255D0784C61F493DD8DC1858ADF")
							.addTestDevice("F8B76A685E9D53C0BD37A8B4722A0541")
							.addTestDevice("F8EB8783F5765264A5EE24579C544C1E")
						.addTestDevice("EF2E7E8EC8461EDB2C32E48A13569C11")
						  .addNetworkExtrasBundle(VungleInterstitialAdapter.class, bundle)
						  .build();
	
					mIntertitialAdEvent.loadAd(adRequest);
				}});
	}
	/**
	 * Same flow as showIntertitialAd1, but the key "showIntertitialAD2" and the failure text
	 * "Failed2" let Unity tell the two placements apart.
	 */
	public void showIntertitialAd2(){
		
		Log.d("IntertitialAd Init", "IntertitialAd showIntertitialAd1");
		mIntertitialAdEvent = new InterstitialAd(this);
		runOnUiThread(new Runnable(){
		@Override
		public void run(){
			Log.d("IntertitialAd Init", "IntertitialAd Init");
			mIntertitialAdEvent.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");				
	
			mIntertitialAdEvent.setAdListener(new AdListener() {
	
				@Override
				public void onAdClosed() {
	
					IntertitialAdReward();
				}
				@Override
				public void onAdOpened() {
	
				}
	
				@Override
				public void onAdLoaded() {
	
					if(mIntertitialAdEvent.isLoaded())
					{
						UnityPlayer.UnitySendMessage(szUnityGameObject, "IntertitialADLoader", "Success");
						Log.d("IntertitialAd Init", "IntertitialAd isLoaded Complete2222");
						AdEventKey="showIntertitialAD2";
						mIntertitialAdEvent.show();
					}
				}
				public void onAdFailedToLoad(int errorCode) {
	
					UnityPlayer.UnitySendMessage(szUnityGameObject, "IntertitialADLoader", "Failed2");
				}
			});
	
			Bundle bundle= new Bundle();
			Log.d("IntertitialAd Init", "IntertitialAd AdRequest");
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("4EA838FAFFDF089F67C2C0BAB55C6D7B")
					.addTestDevice("18687255D0784C61F493DD8DC1858ADF")
					.addTestDevice("F8B76A685E9D53C0BD37A8B4722A0541")
					.addTestDevice("F8EB8783F5765264A5EE24579C544C1E")
					.addTestDevice("EF2E7E8EC8461EDB2C32E48A13569C11")
					.addNetworkExtrasBundle(VungleInterstitialAdapter.class, bundle)
					.build();
	
			mIntertitialAdEvent.loadAd(adRequest);
		}});
	}
	/**
	 * Runs from onAdClosed. Sending the key first and resetting it afterwards means a second close
	 * with no new ad shown reports "none".
	 */
	public void IntertitialAdReward() {
		Log.d("IntertitialAd Init", "IntertitialAd reward Complete555555");
		UnityPlayer.UnitySendMessage(szUnityGameObject, "inititialAdReward", AdEventKey);
		AdEventKey = "none";
	}
	/**
	 * Handles two request codes. For 1111, the first denied permission opens the exit dialog and
	 * stops the loop. For 2222, the first granted READ_PHONE_STATE sends "YES" and returns. If
	 * nothing was granted, or the result arrays are empty because the prompt was dismissed, the
	 * loop ends and "NO" is sent.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		if (isDebug) Log.d(TAG, "onRequestPermissionsResult : " + requestCode + " grants.count = " + grantResults.length
								+ " permissions.count = " + permissions.length);
		
		if ( requestCode == 1111 ) {
			for ( int i = 0 ; i < grantResults.length ; ++i ) {
				if ( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
					if (isDebug) Log.d(TAG, permissions[i] + " PERMISSION_GRANTED");
				}
				else {
					if (isDebug) Log.d(TAG, permissions[i] + " PERMISSION_DENIED");
					ShowPermissionDeniedAlertAndExit();
					return;
				}
			}
		}
		else if ( requestCode == 2222 ) {
			String response = "NO";

			for ( int i = 0 ; i < grantResults.length ; ++i ) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED 
					 && permissions[i].compareTo(Manifest.permission.READ_PHONE_STATE) == 0) {
					Log.d(TAG, "2222 1111 " + i + " " + permissions[i] + " PERMISSION_GRANTED");
					response = "YES";					
					UnityPlayer.UnitySendMessage(szUnityGameObject, "OnResponseReadPhoneStatePermission", response);
					return;
				}
				else {
					Log.d(TAG, "2222 2222 " + i + " " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " PERMISSION_GRANTED" : " PERMISSION_DENIED")	);
				}
			}
			Log.d(TAG, "OnResponseReadPhoneStatePermission send " + response);
			UnityPlayer.UnitySendMessage(szUnityGameObject, "OnResponseReadPhoneStatePermission", response);
		}
	}


	Handler handle;
	String testString;
	/**
	 * Posts its runnable to the main-thread handler, which runs it 10000 ms later.
	 */
	public void testExit(){
		
		
		handle.postDelayed(new Runnable(){
			@Override
			public void run() {
				testString.replace("452345", "345234");
			}
		}, 10000);
		
	}
	/**
	 * Ends the app's own process at once, without going through the activity lifecycle.
	 */
	public void exitGame()
	{
		android.os.Process.killProcess( android.os.Process.myPid() );
		System.exit(10);
	}
    

	/*
	 * 디바이스 정보를 전송 합니다.
	 * 처음 호출 후 SharedPreferences에 정보가 저장 되며 이후 부턴 우측 호출은 무시 됩니다.
	 */
	public void DataSend()
	{
		// A separate preferences file, "deviceInfo", holds both the sent flag and the login
		// timestamps written by the Dorrara queue.
		SharedPreferences tprefs = getSharedPreferences("deviceInfo",MODE_PRIVATE);
		
		if(tprefs.getBoolean("deviceInfoSend", false)== false)
		{
			try
			{
				deviceInfoUri= new URI(deviceInfoUrl);
				// The HTTP post runs on its own thread because network calls are not allowed on
				// the main thread.
				new Thread(){
					public void run(){
						try{
							long totalRamValue = 0;
							ActivityManager actManager = (ActivityManager) MainActivity.this.getSystemService(ACTIVITY_SERVICE);
							ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
							actManager.getMemoryInfo(memInfo);
							
							
							// totalMem exists only from API 16, so on older systems the value sent
							// stays 0.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							{
								totalRamValue = memInfo.totalMem;
							}
							DisplayMetrics displayMetrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							
							int DeviceWidth = displayMetrics.widthPixels;
							int DeviceHeigth = displayMetrics.heightPixels;
						
											
							URLConnection conn;
							conn = new URL(deviceInfoUrl).openConnection();
				        	HttpURLConnection hurlc = (HttpURLConnection)conn;
				        	hurlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				        	hurlc.setRequestMethod("POST");
				        	hurlc.setDoOutput(true);
				        	hurlc.setDoInput(true);
				        	hurlc.setUseCaches(false);
				        	hurlc.setDefaultUseCaches(false);
				        	
				        	String cpu;
				        	
				        	// SUPPORTED_ABIS exists only from API 21; before that, the single
				        	// CPU_ABI field is used.
				        	if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				        	{
				        		cpu= android.os.Build.CPU_ABI.toString();
				        	}
				        	else
				        	{
				        		cpu=android.os.Build.SUPPORTED_ABIS[0];
				        	}
				        	
				        	// Form body, for example
				        	// phoneUUID=<id>&androidVer=23&cpuInfo=arm64-v8a-<model>&totMemInfo=...&usableMemInfo=...&displayInfo=1080X1920.
				        	String param = "phoneUUID=" + GetDeviceUUIDbySerial() + "&androidVer=" + android.os.Build.VERSION.SDK_INT
				        			+ "&cpuInfo=" + cpu + "-" + Build.MODEL + "&totMemInfo=" +  totalRamValue
				        			+ "&usableMemInfo=" + memInfo.availMem + "&displayInfo=" + DeviceWidth +  "X" + DeviceHeigth; 
				        	
				        	OutputStream opstrm = hurlc.getOutputStream();
				        	opstrm.write(param.getBytes());
				        	opstrm.flush();
				        	opstrm.close();
				        	
				        	// read the output from the server
				        	BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
				        	String result = "";
				        	// Lines are joined with no separator; the text is only logged.
				        	while (true) {
				        		String buffer = in.readLine();
				        		if (buffer == null) break;
				        		result += buffer;
				        	}
				        	in.close();
				        	
				        	Log.i("CasinoDream", "HTTP Entiry : " + result );
						}
						catch(Exception e)
						{
							Log.e("CasinoDream", "device send Fail : " + e);
						}						
						// This runs after the try and catch, so the flag is written whether the
						// post worked or threw, and a failed send is not attempted again.
						SharedPreferences.Editor editor = getSharedPreferences("deviceInfo",MODE_PRIVATE).edit();
						editor.putBoolean("deviceInfoSend", true);
						editor.commit();
					}
				}.start();
			}
			catch (Exception e) {}
		}
	}
	/**
	 * Reads the stream line by line and joins the lines with no separators, then closes the
	 * stream; a read error goes to the caller.
	 */
	private String convertStreamToString(InputStream is)
			throws Exception {
			BufferedReader reader = new BufferedReader
			(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
			sb.append(line);
			}
			is.close();
			return sb.toString();
	}

    /**
    * 매일 알람을 알람 매니저를 이용하여 설정하는 함수입니다.
    */
   public void SetDailyAlarm (){   
      // Request code 0 with this action identifies the daily alarm. The parameterless RealeseAlarm
      // builds the same request to cancel it, because extras are not part of PendingIntent
      // matching.
      mActivity.runOnUiThread(new Runnable(){
         @Override
         public void run() {   
            Log.i("Robin Daily Bonus Alram Release", "Release Daily Alam");
            AlarmManager Alam = (AlarmManager )getApplicationContext()
                     .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.obvalor.casinodream");
            intent.putExtra("AlarmType", IEventType.ALRAM_TYPE_DAILY);
            PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(),
                  0 ,intent, 0);            
             
            // Cancelling first means calling this again replaces the schedule instead of adding a
            // second one.
            Alam.cancel(pIndent);                                          
            Calendar calendar = Calendar.getInstance();    
            // The seconds and milliseconds keep their current values. Adding one day always puts
            // the first alarm at tomorrow's 10:00, even when today's 10:00 has not yet passed;
            // after that it repeats every 24 hours.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 10, 0); 
            calendar.add(Calendar.DATE, 1);
            Alam.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIndent);
         }
      });
   }
   
   /**
    * 푸시 알람을 받을지 안받을지의 상태
    * @return
    */
   public boolean isPushAlram(){
		// Push alerts default to on when nothing has been stored.
		isAlram = getSharedPreferences("myPref",MODE_PRIVATE).getBoolean("isPush", true); 
		return isAlram;
	}
   
   /**
	  푸시알람 set
    * @param p_isAlram
    */
	public void setPushAlram(boolean p_isAlram)
	{
		// The static field and the stored preference are both updated, and commit writes
		// synchronously so the value survives an immediate exit.
		isAlram = p_isAlram;
		SharedPreferences prefs = getSharedPreferences("myPref",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPush", isAlram);
		editor.commit();
	}
	
	/**
	 * FIFO of (command, argument) pairs waiting for the Dorrara worker thread; it is created on
	 * first use.
	 */
	Queue<Pair<String, String>> dorraraCallingQ;
	/**
	 * Must run before the other Dorrara requests, because the worker handles this command first:
	 * it sets sandbox mode from isDebug and registers the agent.
	 */
	void initDorrara(boolean p_isDebug)
	{
		isDebug = p_isDebug;
		if ( isDebug ) Log.d (TAG, "initDorrara : " + isDebug);		
		Util.setDebug(isDebug);

		enqueueForDorraraCall(new Pair<String, String>("initDorrara", ""));
	}

	// AsyncTask<Params, Progress, Result> 
	private void registerInBackground() {		
		// Registration blocks on the network, so it runs in an AsyncTask. On success the token is
		// stored under the current app version and then sent to Unity. An IOException leaves regId
		// null and sends nothing.
		new AsyncTask(){			
			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {
					if(gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mActivity);
					}
					regId = gcm.register(SENDER_ID);					
					storeRegistrationId(mActivity, regId);
					
					msg = "Device registered, registration Id = " + regId;
					
					if (isDebug) Log.d (TAG, "doInBackground : " + msg);
				
					sendRegistrationIdToBackend();
					
				} catch (IOException ex) {					
					msg = "Error : " + ex.getMessage();
					if (isDebug) Log.d (TAG, "regId Error : " + msg);
				}				
				return msg;
			}

			protected void onPostExecute(String msg){
			}
		}.execute(null,null,null); 
	}
	
	// 푸시 토큰을 유니티로 전달 합니다.
	private void sendRegistrationIdToBackend() {		     
		UnityPlayer.UnitySendMessage(szUnityGameObject, "didNotificationID", regId);		
	}
	
	// APP이 지워지기 전 까지 토큰을 저장하는 함수	
	private void storeRegistrationId (Context context, String regId){
		// The app version is stored with the token so that getRegistraionId can treat the token as
		// stale after an upgrade.
		SharedPreferences prefs = getGCMPreferences (context);
		
		int appVersion = getAppVersion(context);
		
		if (isDebug) Log.i (TAG, "Saving regId on app version : " + appVersion);		
		SharedPreferences.Editor editor = prefs.edit();		
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);		
		editor.commit();
	}
	// APP 에 세이브 된 토큰값을 읽어 오는 함수
	private String getRegistraionId (Context context){
		// The two results differ: an empty string means no token was saved, and null means a token
		// was saved under another version. For example, a token saved at version 12 and read at
		// version 13 gives null. procceedNext checks for both and registers again.
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if ( registrationId.isEmpty() ) {
			if (isDebug) Log.i(TAG, "Registration not found.");
			registrationId = "";
		}
		else {
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if ( registeredVersion != currentVersion ) {
				if(isDebug) Log.i(TAG, "App Version changed.");
				registrationId = null;
			}
		}
		return registrationId;
	}
	
	/**
	 * The app's own package always exists while it runs, so the not-found case is turned into an
	 * unchecked exception instead of a return value.
	 */
	private int getAppVersion (Context context){
		try {			
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch ( PackageManager.NameNotFoundException e ){
			throw new RuntimeException("Could not get package name : " + e);
		}
	}
	/**
	 * The token and its version are kept in a preferences file named after this class.
	 */
	private SharedPreferences getGCMPreferences (Context context){
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}	
	
	/**
	 * Only SUCCESS counts as available; any other status, or an exception during the check, gives
	 * false.
	 */
	private boolean checkPlayService()
	{
		try {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);		
			return (resultCode == ConnectionResult.SUCCESS);
		}
		catch ( Exception e ){

		}
		return false;
	}	
	
	@SuppressLint("Wakelock")
	public void onNotification () {		
		// The flag is cleared first, so each received notification is shown only once.
		Utils.notificationReceived = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock turns the screen on for the alert, and it is held until the dialog is
		// dismissed by either button or by cancelling.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire();
		
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
		mAlert.setCancelable(true);
		mAlert.setTitle(Utils.notiTitle);
		mAlert.setMessage(Utils.notiMsg);	
		
		mAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {		
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.dismiss();		    	 
		     }
		});			
		
		mAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 				
			}
		});
		// the screen may sleep again once the alert is closed
		mAlert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				wl.release();
			}
		});
	}
	
	/**
	 * Releases the Dorrara session and the billing helper; mHelper is then set to null.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if ( mDorrara != null ){
			mDorrara.onDestory();
			DorraraAgent.onDestroy(this);
		}
		if (mHelper != null) mHelper.dispose();
	    mHelper = null;
	}
	/**
	 * Passes the activity lifecycle to the Dorrara agent, which needs the session created in
	 * procceedNext.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ( mDorrara != null )
			DorraraAgent.onResume(this, mDorrara);
		
	}
	@Override
	public void onPause(){
		super.onPause();
		if ( mDorrara != null )
			DorraraAgent.onPause(this);
	}

	/**
	 * Dorrara session created in procceedNext and used by the login queue, the payment dialog and
	 * activity results.
	 */
	private Dorrara mDorrara;
	/**
	 * Last value given to showDorraraStore; it is read on the UI thread when the payment dialog is
	 * built.
	 */
	String fhId = "";
	/**
	 * Handles the result of the Dorrara payment dialog. If the google_payment extra equals
	 * "google_payment", Unity is told to open the store instead (showStore). Any other value, or
	 * no extra at all, verifies the signed payment, reports "true" and sends the purchase to
	 * tracking. Cancel and error both report "false".
	 */
	DorraraBase.DialogListener dorraraPayListener = new DorraraBase.DialogListener() {
	        @Override
	        public void onComplete(Bundle values) {
	        	if ( isDebug ) Log.d (TAG, "dorraraPayListener onComplete " + values.getString("payment_sig"));	        	
	        	
	        	String paytest = values.getString("google_payment");
	            
	            if( paytest != null )
	            { 
	               if(paytest.equals("google_payment"))
	               {
	                  UnityPlayer.UnitySendMessage(szUnityGameObject, "showStore", "");
	               }
	               else
	               {
	            	   mDorrara.verifyTransaction(mDorrara.getPlayerId(), values.getString("payment_sig"));	            	   
	            	   UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraPayComplete", "true");	
	            	   dorraraPaymentTracking(values);
	               }
	            }
	            else
	            {
	            	mDorrara.verifyTransaction(mDorrara.getPlayerId(), values.getString("payment_sig"));            	
	            	UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraPayComplete", "true");	
	            	dorraraPaymentTracking(values);
	            }
	        }

	        @Override
	        public void onCancel() {
	        	if ( isDebug ) Log.d (TAG, "dorraraPayListener onCancel");
	        	UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraPayComplete", "false");	
	        }

			@Override
			public void onError(DorraraError e) {
				if ( isDebug ) Log.d (TAG, "dorraraPayListener onError " + e.getErrorCode() );
				UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraPayComplete", "false");	
			}
			// Decodes the signed payment with the session's secret key and reads its payload JSON.
			// paymentAmount, channel, methodId and currency are mapped to purchase event fields;
			// for example, channel "card" becomes af_content_type "dorrara_channel_card". Any
			// missing field or parse error drops the event without notice.
			public void dorraraPaymentTracking (Bundle values){
				String payload = Util.decodeSignedRequest(values.getString("payment_sig"), mDorrara.getSecretKey()).getString("payload");				
				try {				 
					JSONObject data = new JSONObject(payload);
					Map<String, Object> eventValue = new HashMap<String,Object>();
					eventValue.put("af_revenue", Float.parseFloat(data.getString("paymentAmount")));
					eventValue.put("af_content_type", "dorrara_channel_" + data.getString("channel"));
					eventValue.put("af_content_id", data.getString("methodId"));
		            eventValue.put("af_currency", data.getString("currency"));
		            Log.d("dorrara", eventValue.toString());	            
					AppsFlyerLib.trackEvent(mActivity, "af_purchase", eventValue);					
				} catch (Exception e) {}
			}
	    };
	
	
	/**
	 * The dialog must be built on the UI thread, so the id is stored in fhId first and read inside
	 * the runnable.
	 */
	public void showDorraraStore (String p_fhId) {
		
		this.fhId = p_fhId;
		
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {

				PaymentOption option = new PaymentOption(mActivity, mDorrara, mDorrara.getPlayerId(), dorraraPayListener, "1", fhId);
				option.showDialog();
			}});
	}
	
	/**
	 * Purchase results from IabHelper come back here under request code 10001. Both helpers get
	 * every result and each acts only on its own requests.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(isDebug) Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
		
		if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mDorrara != null) {
			mDorrara.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
///////////////////////////////////////////////////////////////////
// 퍼미션 체크에 따른 에러 처리 함수
///////////////////////////////////////////////////////////////////	
	public void ShowPermissionDeniedAlertAndExit () {
		
		// The builder is created only once, so repeated denials never stack dialogs. The dialog
		// cannot be cancelled, and its button closes the activity.
		if ( mPermissionAlert == null ) {
			if(isDebug) Log.d (TAG, "MainActivity::ShowPermissionDeniedAlertAndExit()");
			
			mPermissionAlert = new AlertDialog.Builder (this);
			mPermissionAlert.setCancelable(false);			
			String title = "Casino Dream";
			String message = "You need to set app authority option.\n" 
							+ "Please go to 'Application Manager>Casino Dream',\n"
							+ "and change all the 'Permissions' to 'ON'.";
			String ok = "OK";
			// The text switches by the locale's country, not its language: only CN, TW and HK get
			// the alternative strings, and every other country gets English.
			String country = mActivity.getResources().getConfiguration().locale.getCountry();
			switch ( country ) 
	        {
	        case "CN":
	        case "TW":          
	        case "HK":     
	        	title = "\u91ce?\u7a69\u3085?\u8207???";
	        	message = "??\u8aa4?\u9f07?\u71df????\u2460?\uf979?\u8f5d???\u7aca?\n?\uafe8?? '???\u2460?\uf979?\u5db8\u2190??>\u91ce?\u7a69\u3085?\u8207???'\u7aca?\n\u7344???????????\u9f07\uae37????\u9f07?\u71df?????????????";
	        	ok = "\u95bb\ube03?";
	        	break;
	        }
			mPermissionAlert.setTitle(title);
			mPermissionAlert.setMessage(message);
			
			mPermissionAlert.setPositiveButton(ok, new DialogInterface.OnClickListener() {		
			     public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss();		    	 
			    	 mActivity.finish();
			     }
			});
			mPermissionAlert.show();			
		}
	}
	
///////////////////////////////////////////////////////////////////
// 디바이스 정보 유니티로 전달 함수
///////////////////////////////////////////////////////////////////		
	public static String szDeviceIdbySerial = null;
	/**
	 * Reads the telephony ids only while the cache is still empty and the phone-state permission
	 * is held (or the system is below API 23); otherwise the cached or empty value is returned.
	 * Concatenating with "" turns a null id into the text "null". The UUID's high half is the
	 * Android ID hash and its low half combines the device id and SIM serial hashes.
	 */
	public String GetDeviceUUID () {
		
		if ( szDeviceId == "" && 
			 ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M 
			|| ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED ) ) {
		
			final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			 final String tmDevice, tmSerial, androidId;
			 tmDevice = "" + tm.getDeviceId();
			 tmSerial = "" + tm.getSimSerialNumber();
			 androidId = "" + android.provider.Settings.Secure.getString(
					 getContentResolver(),
	                    android.provider.Settings.Secure.ANDROID_ID);
	
			 UUID deviceUuid = new UUID(androidId.hashCode(),
			            ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	
			 szDeviceId = deviceUuid.toString();
		 }		
			return szDeviceId; 
	}	
	/**
	 * Computed once per process and cached in a static field. The bytes of the Android ID and the
	 * build serial are interleaved and hashed into a name-based UUID. For example, "ab" and "xyz"
	 * give the bytes "axbyz". When one string runs out, the rest of the other is copied in order.
	 */
	public String GetDeviceUUIDbySerial(){
		if (szDeviceIdbySerial == null)
		{
			String androidId = android.provider.Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			String serial = android.os.Build.SERIAL; 
			byte[] androidIdBytes = androidId.getBytes(); 
			byte[] serialBytes = serial.getBytes();
			
			byte[] scrambled = new byte[androidIdBytes.length+serialBytes.length];
			  
			            // fill array with chars from both strings
			 int i=0;
			 int j=0;
			 int k=0;     
			 // Each pass copies at most one byte from each source, and the loop ends once the
			 // combined array is full.
			 while (i<scrambled.length) {
			                if (j<androidIdBytes.length) {scrambled[i] = androidIdBytes[j]; i++; j++;}
			                if (k<serialBytes.length) {scrambled[i] = serialBytes[k]; i++; k++;}
			 }
			
			// 추출된 아이디
			 UUID deviceUuid = UUID.nameUUIDFromBytes(scrambled);
	
			 szDeviceIdbySerial = deviceUuid.toString(); 
	
			 return szDeviceIdbySerial;
		}
		else 
		{
			return szDeviceIdbySerial;
		}
	}
	
	/**
	 * Returns the default locale as JSON. For an English US default it gives
	 * {"display_country":"United States","country":"US","language":"en"}.
	 */
	public String GetDeviceCountry ()
	{
		Locale loc = Locale.getDefault();
		String strDisplayCountry = loc.getDisplayCountry();
		String strCountry = loc.getCountry();
		String strLanguage = loc.getLanguage();
		String szRet = "{\"display_country\":\"%s\",\"country\":\"%s\",\"language\":\"%s\"}";
		szRet = String.format(szRet, strDisplayCountry, strCountry, strLanguage);
		return szRet;
	}
	
	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	public String GetBundleVersion ()
	{
		String szRet = "";
		try {
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			szRet = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {			
		}			
		return szRet ;
	}

	/**
	 * One-shot hand-off: the lobby gets the gameTop value once, and it is then cleared so the next
	 * call sends nothing.
	 */
	public void GetGcmState ()
	{
		if ((sGameGcm != null) && (!sGameGcm.isEmpty())) {
			UnityPlayer.UnitySendMessage("CasinoLobby", "OnGCMAutoRoomEnter", sGameGcm);
			sGameGcm = "";
		}
	}
	
	/**
	 * Stores the given version for the download step. For example, with myVersion 12, "13" sends
	 * CheckDown, while "12" or "11" sends EqualsVersion. Text that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public void VersionCheck (String _sVersion)
	{	
		updateVersion = Integer.valueOf(_sVersion);
		
		if ( myVersion < updateVersion )
		{
		  if( isDebug ) Log.i("Download", "Check Version");
		  UnityPlayer.UnitySendMessage("LoginScene", "CheckDown", "");
		}
		else
			UnityPlayer.UnitySendMessage("LoginScene", "EqualsVersion", "");	
	}
	
	public void VersionUpdate(String sUrl) {
		doThreadFileDownload(sUrl);
	}
		
	public void SetDownload () {}
	
	public String GetOSVersion () {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public String GetDeviceModelName () {
		return android.os.Build.MODEL;
	}
	
	/**
	 * Set true by the first completed inventory query and false when billing setup fails;
	 * queryPurchase checks it.
	 */
	boolean _isCanGooglePay = false;
		
	public boolean isCanGooglePay () {
		return _isCanGooglePay;
	}
	
	// Billing
	IabHelper mHelper = null;
	/**
	 * Closes the wait dialog opened by onInAppBuyIn, then reports the outcome. A failure sends its
	 * message text under the same didPaymentSuccess name that is used for success. A success whose
	 * SKU is in iappProducts is stored in gasPurchase so it can be consumed, and is sent as
	 * {"Signature":"...", "Purchase":<original JSON>}. Any other SKU sends nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	= new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{		
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}		
			
			if ( isDebug ) Log.d(TAG, "??????????\u5360\uc3d9\uc619?????? \u5360\uc388??\u5360\uc3d9\uc619\u5360? ??????\u5360\uc388???: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) 
			{
				Log.d(TAG, "??????????\u5360\uc3d9\uc619?????? \u5360\uc388??\u5360\uc3d9\uc619\u5360? ???\u044d\uc619??????\u5360?: "+result.getMessage());
				UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", result.getMessage());
				return;
			}
			else
			{
				if(isDebug) Log.d(TAG, "??????????\u5360\uc3d9\uc619?????? \u5360\uc388??\u5360\uc3d9\uc619\u5360? ????\u5360\uc3d9\uc619\u5360?");
				
				for (int i = 0; i < iappProducts.length; ++i)
				{
					if (purchase.getSku().equals(iappProducts[i]))
					{				
						gasPurchase = purchase;
						String szRet = "{\"Signature\":\"%s\", \"Purchase\":%s}";
						szRet = String.format(szRet, gasPurchase.getSignature(), gasPurchase.getOriginalJson());			
						UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", szRet);
						break;
					}
					
				}
			}			
		}
	};

	/**
	 * Wait dialog shared by onInAppBuyIn and the purchase result listener; it is set to null after
	 * dismissal so the next purchase creates a new one.
	 */
	ProgressDialog progressDialog;	
	/**
	 * The dialog is shown on the UI thread, but the purchase flow is launched right away on the
	 * calling thread, so the two can happen in either order. The flow reports to
	 * mPurchaseFinishedListener under request code 10001, which onActivityResult passes to the
	 * helper.
	 */
	public void onInAppBuyIn(final String strName, String strPublicKey) 
	{
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				if( progressDialog == null )
				{
					progressDialog = new ProgressDialog (MainActivity.this);
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
				}
			}
		});		
		mHelper.launchPurchaseFlow(this, strName, 10001, mPurchaseFinishedListener);	
	}
	
	/**
	 * The one purchase waiting to be consumed, set by a successful buy or by an inventory query,
	 * and cleared by a successful consume.
	 */
	Purchase gasPurchase;
	/**
	 * Does nothing without Play services or when a helper already exists, so the product list from
	 * the first call stays in use. After setup succeeds, an inventory query runs at once to find
	 * purchases that were never consumed. A failed setup tells Unity purchaseNothing and leaves
	 * Google billing off.
	 */
	public void initPurchase (final String[] products, String strPublicKey) 
	{
		try {
			if ( isGoogleServiceActive )
			{
				if (isDebug) Log.d(TAG, "???\uc1fd\uc619?????? ??????????\u5360\uc372???????\u30eb????");
				if (mHelper == null){
					mHelper = new IabHelper(mActivity, strPublicKey);
			
					if (isDebug) Log.d(TAG, "???\uc1fd\uc619?????? ????????\u6028\u317c????\u8aed??? ???\uc1fd\uc619??\u5360? : " + isDebug);
					mHelper.enableDebugLogging(isDebug);
					iappProducts = products;
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
					{
						public void onIabSetupFinished(IabResult result) 
						{
							if ( isDebug ) Log.d( TAG, "???\uc1fd\uc619?????? ???????????? ????\u5360\uc3d9\uc619\u5360?" );
							try {
								if (result.isSuccess()) 
								{				
									mHelper.queryInventoryAsync(mGotInventoryListener);			
								}
								else
								{
									UnityPlayer.UnitySendMessage( szUnityGameObject, "purchaseNothing", "" );
									_isCanGooglePay = false;
								}
							}
							catch (Exception e) {
								UnityPlayer.UnitySendMessage( szUnityGameObject, "purchaseNothing", "" );
								_isCanGooglePay = false;
							}		
						}
					});
				}	
			}
		} catch (Exception e){
			Log.d( TAG, "initPurchase exception ------ " + e.getMessage() );
		}		
	}
	
	/**
	 * Product ids "1" to "21", used by the inventory query when initPurchase never set a list.
	 */
	public String[] defaultProducts = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21"};
	public String[] iappProducts;
	/**
	 * Reports at most one owned purchase per query: the first product in list order that the
	 * inventory holds. It is sent as didPaymentSuccess and kept for consumePurchase. If no product
	 * is owned, or the inventory is null, Unity gets purchaseNothing.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	= new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			_isCanGooglePay = true;
			if (isDebug) Log.d( TAG, "????\u5360\uc378????????\ubc44\uc619\u6e90??? \u5360\uc3d9\uc619\u5360\uc384\uaef4\u5360\uc3d9\uc619 ??????\u5360\uc388???" );
			if (isDebug) Log.d( TAG, "????\u5360\uc378????????\ubc44\uc619\u6e90??? ??????????\u5360\uc3d9\uc619?????? \u5360\uc3d9\uc619\u5360\uc384\uaef4\u5360\uc3d9\uc619 ????\u5360\uc3d9\uc619\u5360?" );
			if (iappProducts == null) iappProducts = defaultProducts;
			for (int i = 0; i < iappProducts.length && inventory != null; ++i) {
				gasPurchase = inventory.getPurchase(iappProducts[i]);
				if (gasPurchase != null) 
				{
					String szRet = "{\"Signature\":\"%s\", \"Purchase\":%s}";
					szRet = String.format(szRet, gasPurchase.getSignature(), gasPurchase.getOriginalJson());
							
					UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", szRet);	
					return;
				}
			}
			UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
		}
	};
	
	/**
	 * Unity gets consumeFinished whether or not the consume worked; gasPurchase is cleared only on
	 * success, so a failed consume can be tried again.
	 */
	public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {			
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if ( isDebug ) Log.d(TAG, "consumed => Purchase: " + purchase + ", result: " + result );			
			
			if (result.isSuccess()) 
			{
				if(isDebug) Log.d(TAG, "consume result is success");
				gasPurchase = null;
			}
			UnityPlayer.UnitySendMessage(szUnityGameObject, "consumeFinished", "");
		}
	};
	
	/**
	 * Posted to the main thread with a 10 ms delay. Until an inventory query has finished once,
	 * the call only logs and does nothing else.
	 */
	public void queryPurchase ()
	{
		try {
			handle.postDelayed(
								new Runnable() 
								{
									@Override
									public void run() 
									{
										
										if ( !_isCanGooglePay)
										{
											if (isDebug) Log.d(TAG, "\u5360\uc388??\u5360\uc372??\u5360? ???\u044d\uc619????????????\u5360? ???\uc1fd\uc619?????? \u5360\uc388????\ub770\uc619??\u5360?");
											
										}
										else
										{									
											try {
												mHelper.queryInventoryAsync(mGotInventoryListener);
											} catch(Exception e) {
												Log.d(TAG, "queryInventoryAsync() exception ... " + e.getMessage() );
											}
										}
									}
								}, 10);
		} catch (Exception e){
			Log.d( TAG, "queryPurchase() exception ... " + e.getMessage() );
		}				
	}
	
	
	/**
	 * Consumes the stored purchase on the main thread after 10 ms, and does nothing when no
	 * purchase is pending. The listener is wrapped by DorraraAgent.AppsflyerDecorator before it is
	 * passed to the helper.
	 */
	public void consumePurchase ()
	{		
		try {
			if (isGoogleServiceActive)
			{
						handle.postDelayed(new Runnable() 
										{
											@Override
											public void run() 
											{
												try{
													if(gasPurchase != null)
													{
														mHelper.consumeAsync(gasPurchase, DorraraAgent.AppsflyerDecorator(mActivity, mHelper, mConsumeFinishedListener));	
													}
												}catch(Exception e)
												{
													Log.d(TAG, "mHelper.comsumeAsync calling .... " + e.getMessage() );
												}
											}
										}, 10);				
			}
		} catch (Exception e ){
			Log.d( TAG, "consumePurchase() excetpion ... " + e.getMessage() );
		}
	}
	

	
	/**
	 * Read-once: the key is cleared on return, so a second call gives null.
	 */
	public String getFacebookShareRewardKey() 
	{  
		String ret = facebookShareEventRewardKey;
		facebookShareEventRewardKey = null;
		return ret; 
	}
	
	/**
	 * Read-once like the share key; it returns the reward JSON built in onCreate, or null.
	 */
	public String getRewardInfo() {
		String ret = rewardKey;
		rewardKey = null;
		return ret;
	}
	
	/**
	 * Runs Dorrara commands one at a time in the order they were queued. A worker thread starts
	 * only if none is running; it polls until the queue is empty and then clears its own
	 * reference. Before each command it sets isDorraraQueueProcessing, and it waits in 10 ms
	 * sleeps until a listener or the code after the call clears the flag.
	 */
	void enqueueForDorraraCall (Pair<String, String> element) {
		if ( dorraraCallingQ == null ) dorraraCallingQ = new LinkedList<Pair<String, String>>();
		dorraraCallingQ.add(element);
		if ( isDebug ) Log.d( TAG, "enqueueForDorraraCall : [" + element.first + "] [" + element.second + "]" );
		if ( dorraraQueueingThread == null ){
			dorraraQueueingThread = new Thread (new Runnable (){
				@Override
				public void run() {
					while ( !dorraraCallingQ.isEmpty() ){
						Pair<String, String> el = dorraraCallingQ.poll();
						// Entries with a null or empty command are skipped without setting the
						// busy flag.
						if ( el == null || el.first == null || el.first == "" ) {
							Log.i( TAG, "enqueueForDorraraCall run is invalid ....");
							continue;
						}
						
						if ( isDebug ) Log.d( TAG, "enqueueForDorraraCall run : [" + el.first + "] [" + el.second + "]" );
						isDorraraQueueProcessing = true;
						
						if(el.first == "initDorrara")
						{
							try
							{
								Dorrara.setSandBox(isDebug);
								DorraraAgent.register(MainActivity.this);
							}catch(Exception e){}
							
							// The advertising id lookup blocks, and Play services does not allow
							// it on the main thread, which is one reason it runs on this worker.
							// Every failure is absorbed and the id is only logged.
							AdvertisingIdClient.Info adInfo=null;
							try {
							    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());
							} catch (IOException e) {
							    // Unrecoverable error connecting to Google Play services (e.g.,
							    // the old version of the service doesn't support getting AdvertisingId).
							} catch (GooglePlayServicesNotAvailableException e) {
							    // Google Play services is not available entirely.
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (GooglePlayServicesRepairableException e) {
								e.printStackTrace();
							}							
							if (adInfo != null) {							    
							    Log.d( TAG, "GOOGLE AD ID: "+adInfo.getId() );
							}
							
							isDorraraQueueProcessing = false;
						}
						else if(el.first == "loginDorrara")
						{
							// Each login kind records the current time under LoginTime in the
							// deviceInfo preferences before calling Dorrara.
							SharedPreferences tprefs = getSharedPreferences("deviceInfo",MODE_PRIVATE);
							SharedPreferences.Editor editor = tprefs.edit();
							editor.putLong("LoginTime", System.currentTimeMillis());
							editor.commit();
							try
							{
								mDorrara.login(1, new DorraraBase.DialogListener()
								{
			                        @Override
			                        public void onCancel()
			                        {
			                        	isDorraraQueueProcessing = false;
			                        	Log.i("DORRARA LOGIN", "onCancel");
			                        }

			                        @Override
			                        public void onComplete(Bundle values)
			                        {
			                        	Log.i("DORRARA LOGIN", "onCompleted");
			                        	
										// Unity hears about a login only when the session has a
										// player id; otherwise the result is just logged.
										String playerid = mDorrara.getPlayerId();
			                        	
			                        	if(playerid != null)
			                        		UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraLoginComplete", playerid);
			                        	else
			                        		Log.i("DORRARA LOGIN", "onCompleted failed");
			                        	
			                        	isDorraraQueueProcessing = false;
			                        }

			                        @Override
			                        public void onError(DorraraError values)
			                        {
			                        	isDorraraQueueProcessing = false;
			                        	Log.i("DORRARA LOGIN", "onError "+values);
			                        }
		                        });
								// login type 1 only picks the login URL and calls no listener
								isDorraraQueueProcessing = false;
							}
							catch(Exception e)
							{
								Log.i("DORRARA LOGIN", "Exception "+e.toString());
								isDorraraQueueProcessing = false;
							}							
						}
						else if(el.first == "loginDorraraGuest")
						{
							SharedPreferences tprefs = getSharedPreferences("deviceInfo",MODE_PRIVATE);
							SharedPreferences.Editor editor = tprefs.edit();
							editor.putLong("LoginTime", System.currentTimeMillis());
							editor.commit();
							
							try
							{
								mDorrara.login(2, new DorraraBase.DialogListener()
								{
		                            @Override
		                            public void onCancel()
		                            {
		                            	isDorraraQueueProcessing = false;
		                            	Log.i("DORRARA LOGIN", "onCancel");
		                            }

		                            @Override
		                            public void onComplete(Bundle values)
		                            {
		                            	Log.i("DORRARA LOGIN", "onCompleted");
		                            	
										String playerid = mDorrara.getPlayerId();
			                        	
			                        	if(playerid != null)
			                        		UnityPlayer.UnitySendMessage(szUnityGameObject, "dorraraLoginComplete", playerid);
			                        	else
			                        		Log.i("DORRARA LOGIN", "onCompleted failed");
		                            	
		                            	isDorraraQueueProcessing = false;
		                            }

		                            @Override
		                            public void onError(DorraraError values)
		                            {
		                            	isDorraraQueueProcessing = false;
		                            	Log.i("DORRARA LOGIN", "onError "+values);
		                            }
								});
							}
							catch(Exception e)
							{
								Log.i("DORRARA LOGIN", "Exception "+e.toString());
								isDorraraQueueProcessing = false;
							}							
						}
						else if(el.first == "logoutDorrara")
						{
							try
							{
								mDorrara.logout(new DorraraBase.DialogListener() {

			                        @Override
			                        public void onComplete(Bundle values) {
			                            Log.i("LOGOUT", values+"");
			                        }
			                        @Override
			                        public void onError(DorraraError e) {
			                        	isDorraraQueueProcessing = false;
			                        }

			                        @Override
			                        public void onCancel() {
			                        	isDorraraQueueProcessing = false;
			                        }
			                    });
								// logout answers at once, or not at all when nobody is logged in
								isDorraraQueueProcessing = false;
							}
							catch(Exception e)
							{
								isDorraraQueueProcessing = false;
							}
						}
						else if(el.first == "sendFBDataToDorrara")
						{
							SharedPreferences tprefs = getSharedPreferences("deviceInfo",MODE_PRIVATE);
							SharedPreferences.Editor editor = tprefs.edit();
							editor.putLong("LoginTime", System.currentTimeMillis());
							editor.commit();
							
							// The argument must be JSON with id, name, email, gender, birthday,
							// access_token, user_location, hometown and loginType (a number in
							// text form). A missing key or bad JSON throws in the block below,
							// which clears the busy flag and sends nothing to Unity.
							JSONObject json = null;
							try {
								json = new JSONObject(el.second);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try 
							{	
								Bundle bundle = new Bundle();
								bundle.putString("facebook_id", json.getString("id"));
								bundle.putString("name", json.getString("name"));
								bundle.putString("email", json.getString("email"));
								bundle.putString("gender", json.getString("gender"));
								bundle.putString("birthday", json.getString("birthday"));
								bundle.putString("access_token", json.getString("access_token"));
								bundle.putString("user_location", json.getString("user_location"));
								bundle.putString("hometown", json.getString("hometown"));
								int tLoginType = Integer.valueOf(json.getString("loginType"));
								Log.i("CasinoDream", "facebookdata tLoginType "+tLoginType);
								mDorrara.facebookdata(tLoginType, bundle, new DorraraBase.DialogListener()
								{
			                        @Override
			                        public void onCancel()
			                        {		
			                        	Log.i("CasinoDream", "sendFBDataToDorrara : onCancel");
			                        	isDorraraQueueProcessing = false;
			                        }

			                        @Override
			                        public void onComplete(Bundle values)
			                        {
			                        	Log.i("CasinoDream", "sendFBDataToDorrara : onComplete : "+(values!=null?"true":"false"));
			                        	
			                        	if(values != null)
			                        	{
			                        		String playerid = mDorrara.getPlayerId();
				                        	
				                        	if(playerid != null)
				                        		UnityPlayer.UnitySendMessage(szUnityGameObject, "sendFBDataToDorraraComplete", playerid);
				                        	else
				                        		Log.i("DORRARA LOGIN", "onCompleted failed");
			                        	}
			                        	isDorraraQueueProcessing = false;
			                        }

			                        @Override
			                        public void onError(DorraraError values)
			                        {
			                        	Log.i("CasinoDream", "sendFBDataToDorrara : onError"+values);
			                        	isDorraraQueueProcessing = false;
			                        }
								});
							} catch (Exception e) {						
								isDorraraQueueProcessing = false;
							}
						}
						else isDorraraQueueProcessing = false;
						
						// Every branch clears this flag, either directly or from a listener, so
						// this loop only waits for the asynchronous Dorrara reply.
						while ( isDorraraQueueProcessing ) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					dorraraQueueingThread = null;
				}
			});
			dorraraQueueingThread.start();
		}
	}
	public void loginDorrara()
	{
		enqueueForDorraraCall(new Pair<String, String>("loginDorrara", ""));
	}
	public void loginDorraraGuest()
	{
		enqueueForDorraraCall(new Pair<String, String>("loginDorraraGuest", ""));
	}
	public void logoutDorrara()
	{
		enqueueForDorraraCall(new Pair<String, String>("logoutDorrara", ""));
	}
	public void sendFBDataToDorrara(String fbData)
	{
		enqueueForDorraraCall(new Pair<String, String>("sendFBDataToDorrara", fbData));
	}
	
	/**
	 * Set while a worker is draining the queue; the worker sets it back to null when it finishes.
	 */
	Thread dorraraQueueingThread;
	boolean isDorraraQueueProcessing;

	
	
	/**
	 * One-shot alarm after millis from now, under request code 1. A new call with the same code
	 * replaces the previous time-bonus alarm instead of adding another.
	 */
	public void SetTimeBonusAlam (final long millis) {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				Log.i("Robin Time Bonus Alam Test", "Second : " + millis );
				AlarmManager Alam = (AlarmManager )getApplicationContext()
				                     .getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("com.obvalor.casinodream");
				intent.putExtra("AlarmType", IEventType.ALRAM_TYPE_TIME);
				PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(),
				                      1 ,intent, 0);                   
				
				Alam.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pIndent); 
			}
		});	    
	}
	

	/**
	 * 24 × 60 × 60 × 1000 = 86400000 ms in one day.
	 */
	public static long ONE_DAY_TICK = 86400000;
	
	/**
	 * One-shot alarm three days ahead (3 × 86400000 = 259200000 ms) under request code 2, so each
	 * call moves the previous one.
	 */
	public void SetWelComeBackAlam () {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				AlarmManager Alam = (AlarmManager )getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("com.obvalor.casinodream");
				intent.putExtra("AlarmType", IEventType.ALRAM_TYPE_WELCOMEBACK);
				Log.i("CasinoDream", "SetWelComeBackAlam " + ONE_DAY_TICK );
				PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(), 2 ,intent, 0);                   				
				Alam.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (ONE_DAY_TICK * 3), pIndent); 
			}
		});
	}
	
	
	
	
	
	/*
    * 매일 알람의 기능을 해제한다.
    */
   public void RealeseAlarm () {      
      // No extras are set, but extras are not part of PendingIntent matching, so request code 0
      // with the same action finds and cancels the daily alarm.
      mActivity.runOnUiThread(new Runnable(){
         @Override
         public void run() {   
            Log.i("Robin Time Bonus Alram Release", "Release Alam");
            AlarmManager Alam = (AlarmManager )getApplicationContext()
                     .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.obvalor.casinodream");
            PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(),
                  0 ,intent, 0);   
            
            Alam.cancel(pIndent);
         }
      });         
   }
   
   /**
    * Total memory on API 16 and later; below that the field does not exist, and the available
    * memory is returned instead.
    */
   public long getTotalRamSize()
   {
	   long ramValue = 0;
	    
	    ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	    actManager.getMemoryInfo(memInfo);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    {
	    	ramValue = memInfo.totalMem;
	    }
	    else
	    {
	    	ramValue = memInfo.availMem;
	    }
	    
	    return ramValue;
   }
   

// Alram Manager
AlarmData alarmData;
/**
 * Holds the arguments of SetAlarm, where startTime is hour × 100 + minute, and the base request
 * code of RealeseAlarm.
 */
class AlarmData {
	public int alarmType;
	public int reqCodeStart; 
	public int startTime;
	public int repeatCount;
	public int repeatIntervalHour;
	public int startIndex; // index starts to set : last index = repeat count 
}

/**
 * Cancels only the one request code given; clearing a series made by SetAlarm takes one call for
 * each code from reqCodeStart + startIndex up to reqCodeStart + repeatCount - 1.
 */
public void RealeseAlarm (int p_reqCodeStart) {		
	final AlarmData alarmRealeseData = new AlarmData();
	alarmRealeseData.reqCodeStart = p_reqCodeStart;
	mActivity.runOnUiThread(new Runnable(){
		@Override
		public void run() {   
			Log.i("Robin Time Bonus Alram Release", "Release Alam");
			AlarmManager Alam = (AlarmManager )getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.obvalor.casinodream");
			PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(),
					alarmRealeseData.reqCodeStart ,intent, 0);                   				
			Alam.cancel(pIndent);
		}
	});	    
}
AlarmData alarmRealeseData;

/**
 * Arguments are copied into a final holder so the UI-thread runnable can read them.
 */
public void SetAlarm(final int alarmType, final int reqCodeStart, final int startTime, final int repeatCount, final int repeatIntervalHour, final int startIndex)
{
	final AlarmData alarmData = new AlarmData();
	alarmData.alarmType = alarmType;
	alarmData.reqCodeStart = reqCodeStart; 
	alarmData.startTime = startTime; 
	alarmData.repeatCount = repeatCount; 
	alarmData.repeatIntervalHour = repeatIntervalHour;
	alarmData.startIndex = startIndex;
	
   mActivity.runOnUiThread(new Runnable(){
      @Override
      public void run() {   
         Log.i("Robin Daily Bonus Alram Release", "Release Daily Alam " + alarmData.repeatCount + " alarmData.alarmType " + alarmData.alarmType);
         AlarmManager alarm = (AlarmManager )getApplicationContext()
                  .getSystemService(Context.ALARM_SERVICE);
         // Slot i uses request code reqCodeStart + i and fires at today's startTime plus i ×
         // repeatIntervalHour hours. For example, startTime 1930, interval 8 and indexes 0 to 2
         // give 19:30 today, then 03:30 and 11:30 tomorrow. Cancelling before each set replaces
         // earlier alarms in the same slots.
         for ( int i = alarmData.startIndex ; i < alarmData.repeatCount ; ++i )
         {
        	 Intent intent = new Intent("com.obvalor.casinodream");
        	 intent.putExtra("AlarmType", alarmData.alarmType);
        	 PendingIntent pIndent = PendingIntent.getBroadcast(getApplicationContext(),
        			 alarmData.reqCodeStart+i ,intent, PendingIntent.FLAG_UPDATE_CURRENT);            
        	 
          alarm.cancel(pIndent);                                          
          Calendar calendar = Calendar.getInstance();     
          // startTime 1930 splits into hour 19 and minute 30; the seconds and milliseconds keep
          // their current values.
          calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), alarmData.startTime / 100, alarmData.startTime % 100); 
          // With an interval of zero or less, every slot gets the same time.
          if (alarmData.repeatIntervalHour > 0) calendar.add(Calendar.HOUR, alarmData.repeatIntervalHour*i);
          alarm.set (AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIndent);
         }
      }
   });
   	  
}

 /**
  * Unity reports pause and resume here, and the flag moves between 2 (paused) and 1 (active).
  */
 public void ApplicationPause( boolean paused )
 {
	if ( paused == true )
	{
		ONCONNECT = 2;
	}
	else
	{
		ONCONNECT = 1;
	}
 }


/*
 * Network check
 */

public boolean InternetReachablity() {
	// Returns true as soon as any network reports connected. Before API 21 every network's info is
	// listed; after that each Network handle is looked up, and a lookup can give null, which is
	// skipped.
	ConnectivityManager manager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
		NetworkInfo[] infos = manager.getAllNetworkInfo();

		if( infos != null && infos.length > 0 ){
			for( int i = 0 ; i < infos.length ; i ++ ){
				if( infos[i].isConnected() )
					return true;
			}
		}
	}
	else {
		Network[] networks = manager.getAllNetworks();
		
		if ( networks != null && networks.length > 0 )
		{
			for ( int i = 0 ; i < networks.length ; i++ )
			{			
				NetworkInfo info = manager.getNetworkInfo(networks[i]);
				
				if (info != null && info.isConnected())
					return true;				
			}
		}
	}
	
	return false;		
}

/*
 * App 다운로드 후 설치 화면 호출
 */
@SuppressLint("SdCardPath") public void doThreadFileDownload(final String strURL)
{    
	// Downloads the new package on a worker thread and opens the system installer only if the file
	// carries this app's package name and signers. Any failure, including a signer mismatch,
	// deletes the partial file. The toast below appears as soon as the thread starts, not when the
	// download finishes.
	Thread threadFileDownload = null;
	
	threadFileDownload = new Thread(new Runnable()
	{ 
		public void run()
		{
			// The file name ends with the version stored by VersionCheck; for example, prefix
			// "update_" and version 13 give "update_13.apk".
			String sURL = strURL + MainActivity.updateVersion + ".apk";			
			if (isDebug) Log.i("download", "strURL : " + sURL );			
			String foldername = "/mnt/sdcard/Fulpot/tmp/";
			File folder = new File(foldername);
			if(!folder.exists())
				if(!folder.mkdirs())
					if(isDebug) Log.i("Download", "Folder Create Fail");
			String filename = foldername+"Update.apk";
			int toSize=0;
			int tempSize = 0;
			float TotalSize = 0;
			float maxSize=0;
			
			byte[] buf = new byte[1024];

			try{
				URL url = new URL(sURL);
			    URLConnection ucon = url.openConnection();
			    // Only the length is used from this connection; openStream opens a second
			    // connection for the data.
			    maxSize = ucon.getContentLength();
			    		    
			    InputStream is = url.openStream();
			    FileOutputStream fos = new FileOutputStream(filename);

			    int n;
			    while((n = is.read(buf)) >= 0){
			    	TotalSize += n;
			        fos.write(buf, 0, n);
			        // Progress is an integer percentage, and Unity gets SetDown only when it
			        // changes. For example, 1024 of 2,000,000 bytes is 0.05%, which truncates to
			        // 0, so nothing new is sent for that chunk.
			        toSize = (int) ((TotalSize/maxSize)*100);
			        if(tempSize != toSize)
			        {
			        	tempSize = toSize;
			        	UnityPlayer.UnitySendMessage("LoginScene", "SetDown", String.valueOf(tempSize));
			        }
			        if(isDebug) Log.i("Download", "Download : " + toSize);
			    }
			    if(isDebug) Log.i("Download", "Download Success");
			    fos.close();
			    is.close();
			    
			    if (!isSignedLikeThisApp(filename))
			    	throw new SecurityException("Downloaded package does not match this application");
			    
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    
			    // A new task is required because the installer is started with the activity's
			    // intent outside its usual flow, and CLEAR_TOP clears activities above the target.
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    
			    intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
			    MainActivity.this.startActivity(intent);
			}
			catch ( Exception e )
			{
				new File(filename).delete();
			}
		}
	});
	
	threadFileDownload.start();
	Toast.makeText(mActivity, "???????????????\ub182\uc619\u5360\uc372????????\u5360? ???\u044d\uc619?\uc38c??\u5360\uc3d9\uc619?????????\ubc44\uc619\u5360\uc372??\u5360? ???????????????\u247c\uc619\uf9cf???????????\u5360?.", Toast.LENGTH_SHORT).show();
}

/**
 * Both the archive and the installed app must have signers, the package names must be equal, and
 * the two signer sets must match exactly. Order and duplicates do not matter, but an extra signer
 * does: installed {A} against archive {A, B} fails.
 */
private boolean isSignedLikeThisApp(String apkPath)
{
	PackageManager pm = getPackageManager();
	PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
	if (archive == null || archive.signatures == null || archive.signatures.length == 0
			|| !getPackageName().equals(archive.packageName))
		return false;
	try {
		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		if (installed.signatures == null || installed.signatures.length == 0)
			return false;
		return new HashSet<Signature>(Arrays.asList(installed.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
	} catch (PackageManager.NameNotFoundException e) {
		return false;
	}
}

/**
 * Shows a short fixed message; nothing in this class calls it.
 */
void nativeApkDownloadComplete() 
{
	Toast.makeText(mActivity, "???\u044d\uc619?\uc38c??\u5360\uc3d9\uc619????????\u5360? ????\u5360\uc3d9\uc619\u5360?, ???\u044d\uc619?\uc38c??\u5360\uc3d9\uc619??\u5360? ???????????????\u247c\uc619\uf9cf???????????\u5360?.", Toast.LENGTH_SHORT).show();
}

// Android's own handler, in place before onCreate sets TopExceptionHandler: it ends the process.
static Thread.UncaughtExceptionHandler platformExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

/**
 * Formats the full stack trace, sends it with the device model to Unity as onAppCrash, and then
 * hands the exception to the platform handler, which ends the process.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);			
		
		Log.i(TAG, "TopExceptionHandler ");
		Log.i(TAG, "TopExceptionHandler " + result.toString());
		UnityPlayer.UnitySendMessage(szUnityGameObject, "onAppCrash", result.toString()+"_"+android.os.Build.MODEL);						
		if (platformExceptionHandler != null)
			platformExceptionHandler.uncaughtException(thread, ex);
	}	
}
}

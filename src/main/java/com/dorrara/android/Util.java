/*
 * Static helpers that turn parameter Bundles into query strings and back, make HTTP calls through
 * HttpURLConnection, sign data with MD5 or HMAC-SHA256, and read device and system state. openUrl
 * is the network entry point, encoding the Bundle with encodeUrl into the URL for GET or into a
 * form body for POST. generateSignedRequest and decodeSignedRequest form a pair that agrees on
 * hashHmac, Base64 flags and the dot-separated layout. Logging through log is gated by the static
 * DEBUG flag or a fixed cutoff time.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class supporting the Dorrara Object.
 */
public final class Util {
	public enum Method{
		get, post
	}
	
	/**
	 * Process-wide switch read by log on every call; setDebug unboxes its argument, so passing
	 * null throws.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Set Debug Mode.
	 * @param debug true/false
	 */
	public static void setDebug(Boolean debug){
		Util.DEBUG = debug;
	}
	
	public static boolean getDebug(){
		return Util.DEBUG;
	}
	
	/**
	 * Encode a key-value bundle into a URL query string.
	 * 
	 * @param parameters
	 *            the parameters to encode
	 * @return the encoded query, or an empty string if parameters is null
	 */
	public static final String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Every value is read as a string, so non-string entries come out empty, and pairs follow
		// the Bundle's iteration order. Example: name=a b and id=7 give name=a+b&id=7, in some
		// order.
		for (String key : parameters.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");
			String value = parameters.getString(key);
			if (value == null) {
				value = "";
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Parse a URL query string into a key-value bundle.
	 * 
	 * @param s
	 *            the query string to parse
	 * @return a dictionary bundle of keys and values
	 */
	public static final Bundle decodeUrl(String s) {

		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				// Splitting with limit 2 keeps any later = inside the value; parts with no = are
				// dropped.
				String v[] = parameter.split("=", 2);

				if (v.length == 2) {
					params.putString(URLDecoder.decode(v[0]),
							URLDecoder.decode(v[1]));
				}

			}
		}
		return params;
	}

	/**
	 * Parse a URL query and fragment parameters into a key-value bundle.
	 * 
	 * @param url
	 *            the URL to parse
	 * @param protocol
	 *            the protocol to replace with http
	 * @return a dictionary bundle of keys and values
	 */
	public static Bundle parseUrl(String url, String protocol) {
		// hack to prevent MalformedURLException
		return parseUrl(url.replace(protocol, "http"));
	}

	/**
	 * Parse a URL query and fragment parameters into a key-value bundle.
	 * 
	 * @param url
	 *            the URL to parse
	 * @return a dictionary bundle of keys and values
	 */
	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
		url = url.replace("rrconnect", "http");
		// the fragment's parameters join the query's, or start it when there is none
		url = url.replace("#", url.contains("?") ? "&" : "?");

		
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}

	}

	/**
	 * Concatenates key=value pairs with no separator in the Bundle's iteration order, appends the
	 * secret and returns the MD5 hex. Example: {a=1} with secret s hashes the text a=1s.
	 */
	public static String sig(Bundle params, String appSecret) {

		StringBuilder sb = new StringBuilder();

		for (String key : params.keySet()) {
			sb.append(key + '=' + params.getString(key));
		}

		return Util.md5(sb.toString() + appSecret);
	}

	public static String md5(String str) {

		String ret = null;

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(str.getBytes());

			byte[] b = md.digest();

			StringBuffer buf = new StringBuffer();

			// Each byte is made unsigned and padded to two hex digits, giving 32 lowercase
			// characters; byte -1 becomes 255, written ff, and 5 is written 05.
			for (int offset = 0; offset < b.length; offset++) {

				int i = b[offset];

				if (i < 0)
					i += 256;

				if (i < 16)
					buf.append("0");

				buf.append(Integer.toHexString(i));

			}

			ret = buf.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

		return ret;

	}

	/**
	 * Adds algorithm to the caller's Bundle, changing it in place, then signs the Base64 of its
	 * JSON form. Output is URL-safe Base64 of the HMAC, a dot, then the payload.
	 */
	public static String generateSignedRequest(Bundle params, String secret) {

		params.putString("algorithm", "HMAC-SHA256");
		JSONObject jsonObject = new JSONObject();
		Set<String> keySet = params.keySet();

		for (String key : keySet) {

			try {
				jsonObject.put(key, params.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		String json, b64;
		json = jsonObject.toString();

		// Base64.DEFAULT wraps lines with newlines, and the payload is signed in that wrapped
		// form.
		b64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);

		return Base64.encodeToString(hashHmac(secret, b64), Base64.URL_SAFE) + '.' + b64;
	}

	public static Bundle decodeSignedRequest(String request, String secret) {

		Bundle params = new Bundle();

		Log.d("dorrara", "Util decodeSignedRequest: " + request);
		try {
			String[] query = request.split("\\.");

			// Anything other than exactly one dot yields an empty Bundle, as does a signature
			// mismatch.
			if (query.length == 2) {
				String sig = query[0].trim();
				String jsonString = query[1];

				// Flag 8 is Base64.URL_SAFE, matching generateSignedRequest; trim drops the
				// trailing newline that encodeToString adds without NO_WRAP.
				if (Base64
						.encodeToString(
								Util.hashHmac(secret, jsonString),
								8).trim().equals(sig)) {

					try {
						JSONObject jsont = new JSONObject(new String(Base64
								.decode(jsonString, 0)));
						Iterator<String> keySet = jsont.keys();
						while (keySet.hasNext()) {
							String key = keySet.next();
							// The algorithm entry added at signing is left out of the result.
							if (!key.equals("algorithm")) {
								params.putString(key, jsont.getString(key));
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					log("dorrara", "Util decodeSignedRequest fail");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.625 gives 26.25,
		// which rounds to 26.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void clearCookies(Context context){
		// A CookieSyncManager instance must exist before CookieManager is used.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	public static final String openUrl(String url, Method method, Bundle parameters){
		URL oURL;
        HttpURLConnection con = null;
        // Any method other than get is sent as POST.
        String strMethod = method == Method.get ? "GET" : "POST" ;

        Util.log("dorrara", "Util openUrl: " + url);
        Util.log("dorrara", "Util openUrl: " + parameters);
		try {
			if (method == Method.get) {
				// For GET the parameters go on the URL, joined with & when it already has a query;
				// an empty Bundle still leaves a trailing ? or &.
				url = url + (url.contains("?") ? "&" : "?");
                url += Util.encodeUrl(parameters);
            } 
			
			oURL = new URL(url);
			
			String params = Util.encodeUrl(parameters);
			    
			
			con = (HttpURLConnection) oURL.openConnection();
			con.setRequestMethod(strMethod);
			
			if (method == Method.post) {
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts bytes, not characters; the URL-encoded form is ASCII, so
                // the two match.
                con.setRequestProperty("Content-Length", Integer.toString(params.getBytes().length));
                con.setRequestProperty("Content-Language", "en-US");
                con.setInstanceFollowRedirects(true);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();
                
                
                //Send request
                DataOutputStream wr = new DataOutputStream (con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();
            }
            
            // Lines are joined without their line breaks, so a multi-line body comes back as one
            // line. Any failure returns null, including HTTP error codes that make getInputStream
            // throw.
            InputStream is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer(); 
            while((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
                
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			
			// The connection is released whether the call returned a body or null.
			if (con != null) {
                con.disconnect();
            }
		}
		
	}
	
	/**
	 * log
	 * @param name String
	 * @param value String
	 */
	public final static void log(String name, String value) {
		// Output is written only when DEBUG is set or before a fixed cutoff time built from the
		// calendar; a null value is logged as {null}.
		Calendar logDeadlineCal = Calendar.getInstance();
		logDeadlineCal.clear();
		logDeadlineCal.set(2013,7,13,0,0,0);
		Date logDeadline = logDeadlineCal.getTime();
		Date now = new Date();
		if (now.before(logDeadline) || DEBUG) {
			Log.d(name, (value == null) ? "{null}" : value);
		}
	}
		
	/**
	 * hash sha256.
	 * @param key String
	 * @param data String
	 * @return hash value in byte array
	 */
    public final static byte[] hashHmac(String key, String data) {
    	byte[] hmac = null;
        try {
          //初始化KEY材料
            String algorithm = "HmacSHA256";
            
          //產生金鑰
            Mac mac = Mac.getInstance(algorithm);
            // Key and data are turned to bytes in the platform default charset; failure to create
            // or init the Mac logs a warning and returns null.
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), algorithm);
            
          //取出摘要編碼結果
            mac.init(secret);
            hmac = mac.doFinal(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            Log.w("dorrara", "Util hashHmac: " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.w("dorrara", "Util hashHmac: " + e.getMessage());
        }
        return hmac;
    }
    
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True while still connecting, not only when fully connected; no active network gives
        // false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Unlike DataCollection.getIMEI, this falls back to the Wi-Fi MAC even without
     * READ_PHONE_STATE, and returns null rather than empty when nothing is readable.
     */
    public static String getIMEI(Context context){
		String uniqueId = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm.getDeviceId() != null) {
				uniqueId = tm.getDeviceId();
			}

		} else {
			Util.log("dorrara", "Util getIMEI no READ_PHONE_STATE");
		}
		if (uniqueId == null) {
			if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
				WifiManager wifiMan = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				uniqueId =  wifiInf.getMacAddress();
			}
		}
		return uniqueId;
	}

    /**
     * All five keys must hold non-null strings; an empty string still counts as present.
     */
    public static boolean isFBShareShow(Bundle params) {
        if (params.getString("link") != null
                && params.getString("picture") != null
                && params.getString("caption") != null
                && params.getString("name") != null
                && params.getString("description") != null) {
            return true;
        }else {
            return false;
        }  
    }
    
    /**
     * Checks through the PackageManager whether an application with the given package name is installed.
     * @param sourceActivity activity used to reach the PackageManager
     * @param packageName package name of the application
     * @return true if the application is installed
     */
    public static boolean checkApplicationExist(Activity sourceActivity, String packageName){
    	PackageManager packageManager = sourceActivity.getApplicationContext().getPackageManager();
    	ApplicationInfo ai = null;
    	
    	try {
    		ai = packageManager.getApplicationInfo(packageName,0);
    	} catch(PackageManager.NameNotFoundException e){
    		
    	}
    	
		// A package name that is not found leaves ai null, giving false.
		return ai != null;
    }
    

	/**
	 * Same packing as DataCollection.getUUID, but the telephony ids are read without checking
	 * READ_PHONE_STATE.
	 */
	public final static UUID getUUID(Context context){
		   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		   final String deviceId,simSerial, androidId;
		   deviceId = "" + tm.getDeviceId();
		   simSerial = "" + tm.getSimSerialNumber();
		   androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		   return new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | simSerial.hashCode());
	}
}

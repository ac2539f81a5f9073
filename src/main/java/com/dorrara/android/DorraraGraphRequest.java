/*
 * Sends requests to paths under sns through DorraraBase.request on a background task and reports
 * the outcome to a listener on the main thread. The request overloads default to GET and an empty
 * Bundle. Each one stores the listener in a shared field, which the new RequestTask copies when it
 * is created. refreshToken sends the stored refresh token. When that response arrives, the new
 * access token and expiry are pushed into DorraraBase and saved to shared preferences before the
 * listener is told.
 */
package com.dorrara.android;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class DorraraGraphRequest {
	private static final String TAG = "AsyncDorraraRequest";

	private DorraraBase mDorrara;
	private DorraraGraphRequestListener mListener;

	public static interface DorraraGraphRequestListener {
		void onRequestComplete(String graphPath, String responseString);

		void onRequestError(Exception e);
	}

	public DorraraGraphRequest(DorraraBase dorrara) {
		mDorrara = dorrara;
	}

	public void request(String graphPath, DorraraGraphRequestListener listener) {
		mListener = listener;
		request(graphPath, new Bundle(), mListener, Util.Method.get);
	}

	public void request(String graphPath, Bundle bundle,
			DorraraGraphRequestListener listener) {
		mListener = listener;
		request(graphPath, bundle, mListener, Util.Method.get);
	}

	public void request(String graphPath, Bundle bundle,
			DorraraGraphRequestListener listener, Util.Method method) {
		mListener = listener;
		new RequestTask(graphPath, method, bundle).execute();
	}

	public void refreshToken(DorraraGraphRequestListener listener) {
		mListener = listener;
		SharedPreferences prefs = mDorrara.getSharedPref();
		String refresh_token = prefs.getString("refresh_token", null);

		Bundle params = new Bundle();
		params.putString("refresh_token", refresh_token);
		request("/refreshToken", params, mListener, Util.Method.get);
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {
		private String mGraphPath;
		private Util.Method mMethod;
		private Bundle mBundle;
		// Each request answers the listener it was made with, not one of a later request.
		private DorraraGraphRequestListener mListener = DorraraGraphRequest.this.mListener;
		private Exception mError;

		public RequestTask(String graphPath, Util.Method method,
				Bundle params) {
			mGraphPath = graphPath;
			mMethod = method;
			mBundle = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.log(TAG, "requesting...");
		}

		@Override
		protected String doInBackground(Void... arg) {
			String result = null;
			try {
				// A path lacking sns anywhere gets it prefixed, so /refreshToken becomes
				// sns/refreshToken, the value onPostExecute matches.
				if (mGraphPath.contains("sns") == false) {
					mGraphPath = "sns" + mGraphPath;
				}

				result = mDorrara.request(mGraphPath, mBundle, mMethod);

			} catch (Exception e) {
				e.printStackTrace();
				mError = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			// A request that threw is reported as an error only, on the main thread.
			if (mError != null) {
				if (mListener != null) {
					mListener.onRequestError(mError);
				}
				return;
			}
			// Example: expires_in of 3600 sets the expiry 3,600,000 ms after now. A malformed JSON
			// response is printed and skipped, and the listener still gets onRequestComplete with
			// the raw text.
			if (mGraphPath.equals("sns/refreshToken") && response != null) {
				try {
					JSONObject json;
					json = new JSONObject(response);

					JSONObject jsonResult = json.getJSONObject("result");
					String access_token = jsonResult.getString("access_token");
					int expires_in = Integer.valueOf(jsonResult
							.getString("expires_in"));
					Long expires = System.currentTimeMillis() + expires_in * 1000L;

					mDorrara.setAccessToken(access_token);
					mDorrara.setAccessExpires(expires);

					SharedPreferences prefs = mDorrara.getSharedPref();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("access_token", access_token);
					// The expiry is stored as an absolute time in milliseconds under the key
					// expires_in.
					edit.putLong("expires_in", expires);
					edit.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// A null response from a request that did not throw is also passed on as a completion.
			if (mListener != null) {
				mListener.onRequestComplete(mGraphPath, response);
			}
			super.onPostExecute(response);
		}
	}
}

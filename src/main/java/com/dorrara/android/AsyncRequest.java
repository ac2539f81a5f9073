/*
 * Runs one HTTP call through Util.openUrl on a background thread and yields the response body as
 * the task result; the constructors differ only in defaulting the method to GET and the parameters
 * to an empty Bundle.
 */
package com.dorrara.android;

import android.os.AsyncTask;
import android.os.Bundle;

public class AsyncRequest extends AsyncTask<Void, Void, String> {
	protected String mUrl;
	protected Util.Method mMethod;
	protected Bundle mBundle;
	
	public AsyncRequest(String url) {
		mUrl = url;
		mMethod = Util.Method.get;
		mBundle = new Bundle();
	}
	
	public AsyncRequest(String url, Util.Method method) {
		mUrl = url;
		mMethod = method;
		mBundle = new Bundle();
	}
	
	public AsyncRequest(String url, Util.Method method, Bundle bundle) {
		mUrl = url;
		mMethod = method;
		mBundle = bundle;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
	
	@Override
	protected String doInBackground(Void... arg) {
		String result = null;
		try {
			// Any failure leaves the result null rather than ending the task with an exception.
			result = Util.openUrl(mUrl, mMethod, mBundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}

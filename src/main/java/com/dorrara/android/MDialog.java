package com.dorrara.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web dialog: a WebView on the SDK page. When the page goes to
 * DorraraBase.REDIRECT_URL its parameters are the result ("error" means it failed), and the dialog
 * closes. The listener hears exactly one of onComplete, onError or onCancel.
 */
public class MDialog extends Dialog {
	private static final String TAG = "dorrara";

	private DorraraBase.DialogListener mListener;
	private WebView mWebView;
	/**
	 * Every result path checks and sets this first, so the listener hears one result even if both
	 * shouldOverrideUrlLoading and onPageStarted see the same redirect.
	 */
	private boolean mFinished = false;

	@SuppressLint("SetJavaScriptEnabled")
	public MDialog(DorraraBase dorrara, String url, DorraraBase.DialogListener listener) {
		super(dorrara.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		mListener = listener;

		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new DialogWebViewClient());
		setContentView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Back press cancels the dialog.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A back press after a result has been reported is ignored.
				if (!mFinished) {
					mFinished = true;
					mListener.onCancel();
				}
			}
		});

		mWebView.loadUrl(url);
	}

	/**
	 * Reports the redirect's values once: "error" goes to onError, anything else to onComplete.
	 */
	private void finishWithRedirect(String url) {
		if (mFinished) {
			return;
		}
		// Set before the listener runs, so anything the listener triggers finds the dialog already
		// finished.
		mFinished = true;
		Bundle values = Util.parseUrl(url);
		String error = values.getString("error");
		if (error != null) {
			mListener.onError(new DorraraError(error));
		} else {
			mListener.onComplete(values);
		}
		dismiss();
	}

	private class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.log(TAG, "MDialog shouldOverrideUrlLoading: " + url);
			// A prefix match, so REDIRECT_URL followed by any query counts as the redirect.
			if (url.startsWith(DorraraBase.REDIRECT_URL)) {
				finishWithRedirect(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Util.log(TAG, "MDialog onPageStarted: " + url);
			if (url.startsWith(DorraraBase.REDIRECT_URL)) {
				// Some loads reach onPageStarted without going through shouldOverrideUrlLoading,
				// such as the first loadUrl. Stopping here keeps the redirect page from loading.
				view.stopLoading();
				finishWithRedirect(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error before any result ends the dialog, with the description as the error
			// type.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.log(TAG, "MDialog onReceivedError: " + errorCode + " " + description + " " + failingUrl);
			if (!mFinished) {
				mFinished = true;
				mListener.onError(new DorraraError(description));
				dismiss();
			}
		}
	}
}

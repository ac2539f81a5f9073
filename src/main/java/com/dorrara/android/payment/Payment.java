package com.dorrara.android.payment;

import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.MDialog;
import com.dorrara.android.Util;

/**
 * The payment server's channel payment and redeem-code pages, shown in an MDialog. The page's
 * redirect carries the result (payment_sig), which goes to the Callback.
 */
public class Payment {
	private static final String TAG = "dorrara";

	public static final String CallBackType_Normal = "normal";

	/**
	 * The host is picked on every call, so setIsSandBox affects only dialogs opened after it.
	 */
	private static final String PAYMENT_URL = "https://payment-m.sdkhost.example/";
	private static final String PAYMENT_URL_SANDBOX = "https://payment-test.sdkhost.example/";

	private DorraraBase mDorrara;
	private String mUserIdentity;
	private boolean mIsSandBox = false;

	public Payment(DorraraBase dorrara, String userIdentity) {
		mDorrara = dorrara;
		mUserIdentity = userIdentity;
	}

	public void setIsSandBox(boolean isSandBox) {
		mIsSandBox = isSandBox;
	}

	private String getBaseUrl() {
		return mIsSandBox ? PAYMENT_URL_SANDBOX : PAYMENT_URL;
	}

	/**
	 * The logged-in player pays as himself; otherwise the caller's user identity is used.
	 */
	private String getSnid() {
		return mDorrara.isSessionValid() ? mDorrara.getPlayerId() : mUserIdentity;
	}

	/**
	 * Opens the payment page of the channel type for the product. The first argument (DorraraBase
	 * passes "0") is not sent: the page prices the product itself.
	 */
	public void showPayDialog(String amount, String type, String productId, String serv,
			String customId, Callback callback) {
		Bundle params = new Bundle();
		params.putString("type", type);
		params.putString("product_id", productId);
		params.putString("serv", serv);
		params.putString("custom_id", customId);
		showPage("pay", params, callback);
	}

	public void showEnterCodeDialog(Callback callback) {
		showPage("redeem", new Bundle(), callback);
	}

	/** Shows the app's payment page with these parameters, the player and the language. */
	private void showPage(String page, Bundle params, Callback callback) {
		// These are put last, so they replace any snid or lang the caller put in params.
		params.putString("snid", getSnid());
		params.putString("lang", mDorrara.getLocale());
		// For example, with sandbox off, app id A and page pay: PAYMENT_URL + "A/payment/pay?" +
		// the encoded query.
		String url = getBaseUrl() + mDorrara.getAppId() + "/payment/" + page + "?" + Util.encodeUrl(params);
		Util.log(TAG, "Payment " + page + ": " + url);
		new MDialog(mDorrara, url, toDialogListener(callback)).show();
	}

	private DorraraBase.DialogListener toDialogListener(final Callback callback) {
		return new DorraraBase.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// A redirect without callback_type is marked normal, so the Callback always gets
				// one.
				if (values.getString("callback_type") == null) {
					values.putString("callback_type", CallBackType_Normal);
				}
				callback.onComplete(values);
			}

			@Override
			public void onError(DorraraError e) {
				// MDialog errors carry no code, so the code here is always "-1".
				callback.onError(String.valueOf(e.getErrorCode()), e.getErrorType());
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}
		};
	}

	/**
	 * Asks the payment server whether payment_sig is genuine. The request is signed with the
	 * secret key; the answer ("1" valid, "0" not) is only logged. Runs off the main thread.
	 */
	public static void verifyTransaction(String appId, String secretKey, String snid,
			String baseUrl, String payment_sig) {
		// snid is sent both inside the signed request and as a plain parameter.
		Bundle sigParams = new Bundle();
		sigParams.putString("snid", snid);
		sigParams.putString("payment_sig", payment_sig);

		Bundle params = new Bundle();
		params.putString("snid", snid);
		params.putString("signedRequest", Util.generateSignedRequest(sigParams, secretKey));

		// This is static and takes baseUrl as given, so setIsSandBox does not apply and the caller
		// picks the host.
		new AsyncRequest(baseUrl + appId + "/payment/verify", Util.Method.get, params) {
			@Override
			protected void onPostExecute(String result) {
				Util.log(TAG, "Payment verifyTransaction: " + result);
			}
		}.execute();
	}

	public interface Callback {

		public void onError(String code, String msg);

		public void onComplete(Bundle values);

		public void onCancel();
	}
}

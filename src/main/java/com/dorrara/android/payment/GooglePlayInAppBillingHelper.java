/*
 * Runs one Google Play in-app purchase through IabHelper and reports it to a payment server. The
 * constructor checks the app's public key, builds the IabHelper and registers this object with
 * DorraraBase, which lets the activity result reach handleActivityResult. startFlow makes a
 * random-looking remark and sends it in a pre-payment request. It then sets up billing and
 * launches the purchase with that remark as extra data. On success the purchase listener consumes
 * the item, and the consume listener posts the signed purchase data to the record endpoint. A
 * non-null server reply is passed to the dialog listener's onComplete, while setup and purchase
 * failures go to its onError.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Purchase;

public class GooglePlayInAppBillingHelper {
	
	private static final String TAG = "velorin";
	
	private DorraraBase mDorrara;
	
	IabHelper mHelper;
	
	private String mSku;
	
	/**
	 * Sent as "snid" with both server requests and mixed into the remark hash.
	 */
	private String mSnid;
	
	private String mServ;
	
	private String mCustomId;
	
	/**
	 * May be null; every use is guarded, and it receives both the error and the completion
	 * callbacks.
	 */
	private DorraraBase.DialogListener mDialogListener;

	public GooglePlayInAppBillingHelper(DorraraBase dorrara,
			String itemId, String snid, String serv, String customId, DorraraBase.DialogListener dialogListener) {
		String base64PublicKey = dorrara.getBase64PublicKey();
		// TextUtils.isEmpty also treats null as empty, so a missing key fails here before any
		// field is set.
		if (TextUtils.isEmpty(base64PublicKey)) {
			throw new IllegalArgumentException(
					"base64PublicKey is empty, please user Dorrara.setBase64PublicKey() set");
		}

		mDorrara = dorrara;
		mSku = itemId;
		mSnid = snid;
		mServ = serv;
		mCustomId = customId;
		mDialogListener = dialogListener;

		mHelper = new IabHelper(mDorrara.getActivity(), base64PublicKey);
		if(Util.getDebug()){
			 mHelper.enableDebugLogging(true);
		}
		// Registration lets DorraraBase forward the billing activity result, sent with
		// REQUEST_CODE_GOOGLE_BILLING, to handleActivityResult.
		mDorrara.setGooglePlayInAppBillingHelper(this);
	}

	/**
	 * The sku, serv and customId used here come from the parameters, not from the values given to
	 * the constructor.
	 */
	public void startFlow(final String sku, String serv, String customId, OnFinishedListener listener){
		// mHelper is null only after dispose, so a disposed helper cannot start another purchase.
		if (mHelper == null) {
			Util.log(TAG, "GooglePlayBillingHelper can not start folw, because this has disposed");
			return;
		}
		Util.log(TAG, "start payment flow");
		Util.log(TAG, "start setup");
		// The remark is an MD5 of snid, sku and the current milliseconds. The same value goes to
		// the server in the pre-post and is attached to the purchase, which links the two records.
		final String remark = Util.md5(mSnid + sku + System.currentTimeMillis());
		// The pre-post runs asynchronously and its reply is only logged, so the purchase goes
		// ahead whatever the server answers.
		prePostToServer(sku, serv, customId, remark);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				Util.log(TAG, "GooglePlayBillingHelper finished setup: " + result);
				if (result.isSuccess()) {
					Util.log(TAG, "GooglePlayBillingHelper launch purchase flow");
					mHelper.launchPurchaseFlow(mDorrara.getActivity(), sku, DorraraBase.REQUEST_CODE_GOOGLE_BILLING, 
							mIabPurchaseFinishedListener, remark);
				}else{
					// When setup fails no purchase is launched; only the listener hears of it.
					if (mDialogListener != null) {
						mDialogListener.onError(new DorraraError(result.getMessage()));
					}
				}
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		// Returns IabHelper's verdict on whether this result belonged to its purchase flow.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void dispose(){
		// The null check makes a repeated dispose harmless.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Util.log(TAG, "GooglePlayBillingHelper finished purchase flow: " + result);
			if (result.isSuccess()) {
				Util.log(TAG, "GooglePlayBillingHelper start consume");
				// A bought item is consumed at once so that the same SKU can be bought again. The
				// server is only told after consumption succeeds.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}else{
				if (mDialogListener != null) {
					mDialogListener.onError(new DorraraError(result.getMessage()));
				}
				Util.log(TAG, "purchase failed");
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// If consumption fails, nothing is posted and the dialog listener is not called.
			if (result.isSuccess()) {
				Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result);
				postToPaymentServer(purchase);
			}
		}
	};
	
	/**
	 * Only productId, remark and serv are signed with the secret key; snid and customId travel as
	 * plain parameters beside the signed request.
	 */
	private void prePostToServer(String productId, String serv, String customId, String remark){
		Util.log(TAG, "GooglePlayBillingHelper start pre-post to Velorin server");
		//generate signed request
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("productId", productId);
		SignedRequestParams.putString("remark", remark);
		SignedRequestParams.putString("serv", serv);
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());
		
		// The sandbox flag picks the host, giving URLs of the form host + appId +
		// "/googlewallet/prePayment".
		String url = (DorraraBase.paymentSandBox ? "https://payment-test.example/" : "https://payment-m.example/")
				+ mDorrara.getAppId()
				+ "/googlewallet/prePayment";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		params.putString("customId", customId);
		// A GET request whose reply is only logged; failures here do not affect the purchase flow.
		new AsyncRequest(url, Util.Method.get, params) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : " + result);
			}
		}.execute();
	}
	
	private void postToPaymentServer(Purchase purchase){
		Util.log(TAG, "GooglePlayBillingHelper start post result to Velorin server");
		
		// The Play signature and the original purchase JSON are signed together, so the server
		// receives both inside one signed request.
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("signature", purchase.getSignature());
		SignedRequestParams.putString("json", purchase.getOriginalJson().toString());
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());
		
		String url = (DorraraBase.paymentSandBox ? "https://payment-test.example/" : "https://payment-m.example/")
				+ mDorrara.getAppId() 
				+ "/googlewallet/record";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		new AsyncRequest(url, Util.Method.get, params) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : " + result);
				//deal with result
				if (result != null) {
					Bundle bundle = new Bundle();
					bundle.putString("payment_sig", result);
					bundle.putString("callback_type", Payment.CallBackType_Normal);
					if (mDialogListener != null) {
						mDialogListener.onComplete(bundle);
					}
				}
			}
		}.execute();
	}
	
	public interface OnFinishedListener{
		public void onFinished();
	}
}

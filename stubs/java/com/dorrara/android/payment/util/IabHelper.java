package com.dorrara.android.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google's Play-billing helper IabHelper. It answers unpaid: setup succeeds, nothing is
 * owned, and a purchase flow ends as cancelled unless a test made the SKU purchasable; a bought
 * SKU stays owned until consumed. Its signature is a Base64 SHA-256 of the purchase JSON, not a
 * Google signature. The store is process-wide, like Play's own. Listeners run on the main looper.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static final Set<String> sPurchasable = new HashSet<String>();
	private static final Map<String, SkuDetails> sSkuDetails = new HashMap<String, SkuDetails>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: lets the purchase flow buy this SKU. */
	public static void setPurchasableForTest(String sku) {
		sPurchasable.add(sku);
	}

	/** For tests only: gives this SKU a price, so its SKU details can be queried. */
	public static void setPriceForTest(String sku, long priceMicros, String currency) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("price_amount_micros", priceMicros);
			o.put("price_currency_code", currency);
			sSkuDetails.put(sku, new SkuDetails(o.toString()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** For tests only: forgets all owned purchases, purchasable SKUs and prices. */
	public static void resetForTest() {
		sOwned.clear();
		sPurchasable.clear();
		sSkuDetails.clear();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Can be called repeatedly; Google's helper throws IllegalStateException if it is already set
	 * up.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * No setup or busy check here; Google's helper throws IllegalStateException for both.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		logDebug("Querying owned items.");
		final Inventory inv = new Inventory();
		for (Purchase p : sOwned.values()) {
			inv.addPurchase(p);
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				SkuDetails details = sSkuDetails.get(sku);
				if (details != null) {
					inv.addSkuDetails(sku, details);
				}
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	/**
	 * Same as above: no setup or busy check.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		final IabResult result;
		final Purchase purchase;
		if (sPurchasable.contains(sku)) {
			purchase = newPurchase(sku, extraData);
			sOwned.put(sku, purchase);
			result = new IabResult(0, "Success");
		} else {
			purchase = null;
			result = new IabResult(-1005, "User cancelled.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming " + purchase.getSku());
		final IabResult result;
		if (sOwned.remove(purchase.getSku()) != null) {
			result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new IabResult(8, "Item not owned");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** The stand-in's purchase flow does not go through an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Releases nothing; Google's helper unbinds and throws on later use.
	 */
	public void dispose() {
		logDebug("Disposing.");
	}

	private static Purchase newPurchase(String sku, String payload) {
		try {
			String token = UUID.randomUUID().toString();
			JSONObject o = new JSONObject();
			o.put("orderId", "GPA." + UUID.randomUUID());
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("developerPayload", payload);
			o.put("purchaseToken", token);
			String json = o.toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
			return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

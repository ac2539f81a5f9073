package com.dorrara.android.payment.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google's Play-billing helper class Inventory: the owned purchases and SKU details by SKU. */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(String sku, SkuDetails details) {
		mSkuDetails.put(sku, details);
	}
}

package com.dorrara.android.payment.util;

/** Stand-in for Google's Play-billing helper class SkuDetails: the JSON text of one SKU's details. */
public class SkuDetails {
	private final String mJson;

	public SkuDetails(String json) {
		mJson = json;
	}

	public String getJson() {
		return mJson;
	}
}

/*
 * A chooser row for one Google product. The constructor stores the product's display text as both
 * type and shown name, and stores its id and the purchase context. It uses a fixed built-in image
 * when no icon is given.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;

import java.util.ArrayList;

public class GoogleListButton extends ListButton {

	private String paymentType;
	private String itemId;
	private static final String TAG = "ListButton";
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;
	private String serv;
	private String customId;
	private String userIdentity;
	private ArrayList<String> products;
	private ArrayList<String> googleProductdesc;

	private Activity mActivity;

	public GoogleListButton(Activity act, DorraraBase mDorrara, String type,
			 String itemId, String icon, String userIdentity,
			boolean consumable, String serv, String customId,
			DorraraBase.DialogListener listener) {
		paymentType = type;
		this.mDorrara = mDorrara;
		this.listener = listener;
		this.itemId = itemId;
		this.serv = serv;
		this.customId = customId;
		this.userIdentity = userIdentity;
		products = googleProductdesc;
		// A null icon, which ItemInfo produces for empty or "null" strings, is replaced by the
		// built-in image so each row shows one.
		if (icon != null) {
			this.icon = icon;
		} else {
			this.icon = "https://assets.example/uploads/201605/503x4.png";
		}
		this.name = paymentType;

		this.mActivity = act;

		
	}

	@Override
	public void callback() {

	}
}

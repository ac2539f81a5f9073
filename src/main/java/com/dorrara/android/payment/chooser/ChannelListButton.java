/*
 * Wraps one payment channel as a chooser row. The constructor copies the channel's id, icon and
 * shown name plus the purchase context. callback runs when the row is tapped: it either reports a
 * Google choice straight to the listener or starts a payment through the shared DorraraBase
 * object.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;

import java.util.ArrayList;

public class ChannelListButton extends ListButton {

	
	private String paymentType;
	private String itemId;
	private static final String TAG = "ListButton";
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;
	private boolean consumable;
	private String serv;
	private String customId;
	private String userIdentity;
	private ArrayList<ItemInfo> googleproducts;
	private ArrayList<ItemInfo> smsproducts;
	
	private Activity mActivity;
	public ChannelListButton(Activity act, DorraraBase mDorrara,  ItemInfo info, String userIdentity,
			String itemId, boolean consumable, String serv, String customId,
			ArrayList<ItemInfo> googleproducts, ArrayList<ItemInfo> smsproducts,
			DorraraBase.DialogListener listener) {
		// paymentType keeps the channel's internal name (ItemInfo.name), which callback compares
		// and passes on; name keeps only the shown label.
		paymentType = info.name;
		icon = info.icon;
		name = info.nameDisplay;
		this.itemId = itemId;
		this.mDorrara = mDorrara;
		this.listener = listener;
		this.consumable = consumable;
		this.serv = serv;
		this.customId = customId;
		this.userIdentity = userIdentity;
		this.googleproducts = googleproducts;
		this.smsproducts = smsproducts;
		this.mActivity = act;
		
		
	}

	@Override
	public void callback() {
		// For "googlewallet" no payment request is made here; the listener gets a Bundle whose
		// google_payment key marks the choice.
		if (paymentType.equals("googlewallet")) {
			Bundle values = new Bundle();
			values.putString("google_payment", "google_payment");
			listener.onComplete(values);
		} else {
			mDorrara.payment(userIdentity, paymentType, itemId, serv, customId, listener);
		}

	}
}

/*
 * Shows a chooser of Google products. Each ItemInfo becomes a GoogleListButton, and all of them go
 * to a ChooserBuilder whose title shows the user id and a payment description. The constructor
 * builds everything, and show then opens the dialog.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONException;

public class GooglePayment {
	private Activity mActivity;
	private ArrayList<ListButton> items;
	private ChooserBuilder chooser;
	private String userIdentity;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;
	private boolean consumable;
	private String serv;
	private String customId;

	public GooglePayment(Activity activity, DorraraBase mDorrara,
    		ArrayList<ItemInfo> channels, String userIdentity,
			boolean consumable, String serv, String customId,
			DorraraBase.DialogListener listener) throws JSONException {
		mActivity = activity;
		// With a valid session, the player id from DorraraBase replaces the userIdentity argument,
		// and the rows and the title use that value.
		this.userIdentity = mDorrara.isSessionValid()?
        		mDorrara.getPlayerId():userIdentity;
		this.serv = serv;
		this.customId = customId;
		this.mDorrara = mDorrara;
		this.listener = listener;
		this.consumable = consumable;
		items = new ArrayList<ListButton>();

		for (int i = 0; i < channels.size(); i++) {
			// The display name is passed as the type and becomes the row label, while name is
			// passed as the item id.
			GoogleListButton item = new GoogleListButton(mActivity,
					this.mDorrara,
					channels.get(i).nameDisplay, // type
					channels.get(i).name, //id
					channels.get(i).icon, //icon
					this.userIdentity, this.consumable, serv, customId,
					listener);
			items.add(item);
		}

		chooser = new ChooserBuilder(mActivity, items, this.listener,
				MText.getText("UserId:")+ " " + this.userIdentity +"\n"+
						MText.getText("Pay desc:"));
	}

	public void show() {
		chooser.show();
	}

}

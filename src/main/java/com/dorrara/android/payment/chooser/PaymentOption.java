/*
 * Entry point for payment choices. showDialog uses a response cached in a static field shared by
 * all instances, or passes this object to DorraraBase.getPaymentInfo. show parses the JSON into
 * channel ItemInfo lists plus Google and SMS product lists, then opens a PaymentChooser with them.
 * getChannels and getProducts work through the channelList and productList fields, so they depend
 * on uiPaymentList having parsed the response first.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.widget.Toast;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption {

	private JSONArray channelList;
	private ArrayList<ItemInfo> channelNames;
	private String userIdentity;
	private String itemId;
	private DorraraBase.DialogListener listener;
	private boolean dataExist;
	private JSONObject productList;
	private ArrayList<ItemInfo> googleproducts;
	private ArrayList<ItemInfo> smsproducts;
	private String displayName;
	private Activity act;
	private DorraraBase mDorrara;
	private String serv = null;
	private String customId = null;
	/**
	 * Because it is static, a response parsed once serves every later PaymentOption in the process
	 * until a parse failure clears it.
	 */
	private static String paymentInfo = null;
	private boolean consumable = true;
	
	public PaymentOption(Activity act, DorraraBase mDorrara, 
			String userIdentity, DorraraBase.DialogListener listener, String serv, String customId) {
		this.act = act;
        this.userIdentity = userIdentity;
        this.listener = listener;
        this.serv = serv;
        this.customId = customId;
        this.mDorrara = mDorrara;
        dataExist = false;
    }
    
	/**
	 * These overloads fill serv and customId, or just customId, with null.
	 */
	public PaymentOption(Activity act, DorraraBase mDorrara, String userIdentity, DorraraBase.DialogListener listener) {
        this(act, mDorrara, userIdentity, listener, null, null);
    }
	
	public PaymentOption(Activity act, DorraraBase mDorrara, String userIdentity, DorraraBase.DialogListener listener, String serv) {
        this(act, mDorrara, userIdentity, listener, serv, null);
    }
	
	public void showDialog() {
		if (paymentInfo == null) {
			mDorrara.getPaymentInfo(true, this);
		} else {
			show(paymentInfo);
		}
	}
	
	public void show(String json) {
			// The cache is set before parsing; uiPaymentList drops it again when the response
			// does not parse, so the next showDialog fetches anew.
			paymentInfo = json;
			channelNames = new ArrayList<ItemInfo>();
			// uiPaymentList replaces channelNames and fills googleproducts and smsproducts. The
			// chooser below opens even when parsing failed, using whatever lists were built. A
			// null json only shows a wait message and refetches, so the chooser then holds just
			// the unfinished-transaction row.
			uiPaymentList(json);
			
			try {
				PaymentChooser builder = new PaymentChooser(act, mDorrara, channelNames, 
						googleproducts, smsproducts, userIdentity, itemId, consumable, serv, customId, listener);
        		builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	}
	
	public void uiPaymentList(String json) {
		if (json != null) {
			try {
				channelNames = new ArrayList<ItemInfo>();
				// An answer without "channels" throws JSONException, caught below: no channels.
				channelList = (new JSONObject(json)).getJSONArray("channels");

				for (int i = 0; i < channelList.length(); i++) {

					JSONObject currentChannel = channelList.getJSONObject(i);
					String name = currentChannel.optString("name");
					String nameDis = currentChannel.optString("nameDisplay");
					String icon = currentChannel.optString("icon");
					
					// Channels named "ios" are left out of the chooser, but getChannels still
					// finds them because it searches channelList.
					if (!name.equals("ios"))
						channelNames.add(new ItemInfo(name, nameDis, icon));

				}
				// productList is reassigned for each channel before getProducts reads it; swapping
				// these steps would read the other channel's items.
				productList = getChannels("googlewallet");

				if (productList != null)
					getProducts("googlewallet");

				productList = getChannels("sms");
				
				if (productList != null)
					getProducts("sms");

			} catch (JSONException e) {
				e.printStackTrace();
				paymentInfo = null;
			}
			
		} else {
			Toast.makeText(act, MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
			mDorrara.getPaymentInfo(true, this);
			
		}
	}

	/**
	 * A linear search by name that returns the first match, or null when channelList is unset or
	 * holds no such channel.
	 */
	public JSONObject getChannels(String channel) throws JSONException {
		if (channelList != null) {
			for (int i = 0; i < channelList.length(); i++) {
				JSONObject productList = channelList.getJSONObject(i);
				if (productList.optString("name").equals(channel)) {
					Util.log("JSON OBJ ITEM", productList.toString());
					return productList;
				}
					
			}
		}

		return null;
	}

	public ArrayList<String> getProducts(String channel) throws JSONException {
		// Reads the "items" of productList as last set by getChannels. A channel without "items"
		// gives null and so an empty product list.
		JSONArray product = productList.optJSONArray("items");
		ArrayList<ItemInfo> products = new ArrayList<ItemInfo>();
		ArrayList<String> productDesc = new ArrayList<String>();
		
		// The new list is stored in its field before it is filled, so the field ends up holding
		// every product added below.
		if(channel.equals("googlewallet")){
			googleproducts = products;
		}else if(channel.equals("sms")){
			smsproducts = products;
		}
		
		for (int i = 0; product != null && i < product.length(); i++) {
			JSONObject currenProducts = product.getJSONObject(i);
			String id = currenProducts.optString("id");
			String nameDis = currenProducts.optString("description");
			String icon = null; 
			// isNull is true for a JSON null or a missing key, which keeps icon null; ItemInfo
			// also turns "" or "null" into null.
			if (!currenProducts.isNull("icon"))
			 icon = currenProducts.optString("icon");
			
			products.add(new ItemInfo(id, nameDis, icon));
			
		}
		return null;
	}
	
	public String getDisplayName() {
		return displayName;
	}
}

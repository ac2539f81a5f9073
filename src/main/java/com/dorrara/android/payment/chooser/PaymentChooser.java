/*
 * Builds the main channel chooser. Every server channel becomes a ChannelListButton, one extra row
 * for checking unfinished transactions goes last, and a ChooserBuilder shows them all under a
 * title with the user id and an optional sandbox mark. The caller's listener is wrapped: a
 * completed payment is first reported as a purchase event and then passed on, while errors and
 * cancels pass straight through. Every row gets the wrapped listener, so all row results reach the
 * caller through it.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChooser {
    
	private Activity mActivity;
    private ArrayList<ListButton> items;
    private AlertDialog dialog;
    private ChooserBuilder chooser;
    private ListView buttonList;
    private View dialogView;
    private String userIdentity;
    private DorraraBase mDorrara;
    private DorraraBase.DialogListener listener;
    private boolean consumable;
    private String serv;
    private String customId;
    private String mAppId;
    
    public PaymentChooser(Activity activity, DorraraBase mDorrara, 
    		ArrayList<ItemInfo> channels, ArrayList<ItemInfo> googleproducts, 
    		ArrayList<ItemInfo> smsproducts, String userIdentity, String itemId,  
			boolean consumable, String serv, String customId,
			final DorraraBase.DialogListener listener) throws JSONException {
    	mActivity = activity;
        // With a valid session, the player id replaces the passed userIdentity for the rows and
        // the title.
        this.userIdentity = mDorrara.isSessionValid()?
        		mDorrara.getPlayerId():userIdentity;
		this.serv = serv;
		this.customId = customId;
        this.mDorrara = mDorrara;
        this.listener = new DorraraBase.DialogListener() {
			
			@Override
			public void onError(DorraraError e) {
				listener.onError(e);
			}
			
			@Override
			public void onComplete(Bundle values) {
				// Report the purchase to AppsFlyer before passing the result on
				try {
					
					 // The completion Bundle carries payment_sig. It is decoded with the app's
					 // secret key, and the payload JSON inside supplies amount, channel, method id
					 // and currency.
					 String paymentSig = values.getString("payment_sig");
			            Bundle jsonSignature = Util
			                    .decodeSignedRequest(
			                        paymentSig,
			                        mDorrara.getSecretKey());
			            
			            String payloadString = jsonSignature.getString("payload");
			            JSONObject payload = new JSONObject(payloadString);
			            
			            Map<String, Object> eventValue = new HashMap<String, Object>();
						// paymentAmount arrives as a string and is parsed to a float, so "4.99"
						// becomes 4.99f. A channel of "sms" gives the content type
						// dorrara_channel_sms.
						eventValue.put("af_revenue", Float.parseFloat(payload.getString("paymentAmount")));
						eventValue.put("af_content_type", "dorrara_channel_"+payload.getString("channel"));
						eventValue.put("af_content_id", payload.getString("methodId"));
						eventValue.put("af_currency", payload.getString("currency"));
						Log.d("dorrara", eventValue.toString());
						AppsFlyerLib.trackEvent(mActivity, "af_purchase", eventValue);
					
	            
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				// This is reached whether or not tracking worked, because any exception above,
				// such as a missing signature or a bad amount, is only printed.
				listener.onComplete(values);
			}
			
			@Override
			public void onCancel() {
				listener.onCancel();
			}
		};
		this.consumable = consumable;
		this.mAppId = mDorrara.getAppId();
        items = new ArrayList<ListButton>();
        for (int i = 0; i < channels.size(); i++) {
        	ChannelListButton item = new ChannelListButton(mActivity, this.mDorrara, 
        			channels.get(i),
					this.userIdentity, itemId, this.consumable, serv, customId,
					googleproducts, smsproducts,
					this.listener);
            items.add(item);
        }
        
        // Added after the server channels, so it is always the last row. Its name,
        // unfinishTransaction, goes to DorraraBase.payment like any channel id.
        ChannelListButton unFinishTransactionItem = new ChannelListButton(mActivity, this.mDorrara, 
    			new ItemInfo("unfinishTransaction", 
    					MText.getText("Check unfinish transaction"), 
    					"https://assets.example/uploads/201605/1wgb0.png"),
				this.userIdentity, itemId, this.consumable, serv, customId,
				googleproducts, smsproducts,
				this.listener);
        items.add(unFinishTransactionItem);

        chooser = new ChooserBuilder(mActivity, items, this.listener,
        		MText.getText("UserId:") + " " + this.userIdentity + 
        		(DorraraBase.paymentSandBox? MText.getText("Sandbox"):""));
    }
    
    public void show(){
    	chooser.show();
    }
    

}

/*
 * Asks the user whether they want to receive email and reports the answer through a callback.
 * onCreate builds a transparent, untitled window, sizes the main layout from the display height,
 * and gives the two radio buttons fixed ids with Yes preselected. Pressing the confirm button
 * passes the checked id to the listener, if one is set, and then closes the dialog. The activity
 * passed to the constructor supplies the display used for sizing.
 */
package com.dorrara.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrara.android.R;
import com.dorrara.android.Util;

public class EmailPermissionDialog extends Dialog{
	private Activity mContext;
    public MessageDialogListener listener;
    
	private RadioGroup radioGroup;
	private RadioButton yesRadio, noRadio;
	private ImageButton confirmBtn;	
	private ImageView titleImage;
	private TextView messageText;
	public EmailPermissionDialog(Activity context, MessageDialogListener callback) {
		super(context);
		mContext = context;
		listener = callback;
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		window.setContentView(R.layout.dorrara_email_dialog);
		setCanceledOnTouchOutside(false);
		
		// dialog is half the screen height and twice as wide as it is high
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// Example: a 1080-pixel display height gives a dialog 540 pixels high and 1080 pixels
		// wide.
		int dialogheight = (display.getHeight() / 2);
		int dialogwidth = dialogheight * 2;
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.dorrara_main_layout);
		mainlayout.setLayoutParams(new LinearLayout.LayoutParams(dialogwidth, dialogheight));
		mainlayout.requestLayout();
		mainlayout.invalidate();
		
		// get pixel value from dp value
		Util.dip2px(mContext, 16f);
		Util.dip2px(mContext, 24f);
		
		titleImage = (ImageView) findViewById(R.id.dorrara_messageTitle);
		messageText = (TextView) findViewById(R.id.dorrara_messageContent);
		confirmBtn = (ImageButton) findViewById(R.id.dorrara_confirmButton);
		radioGroup = (RadioGroup)findViewById(R.id.dorrara_yesNoRadioGroup);
		yesRadio = (RadioButton) findViewById(R.id.dorrara_yesRadio);
		noRadio = (RadioButton) findViewById(R.id.dorrara_noRadio);
		messageText.setText("Receive email for Bonus chips!");
		messageText.setTypeface(null, Typeface.BOLD);
		yesRadio.setText("Yes");
		// These ids are the values onSubmit receives: Yes reports 1 and No reports 0.
		yesRadio.setId(1);
		noRadio.setText("no");
		noRadio.setId(0);
		// Yes is checked by default, so pressing confirm right away reports 1.
		radioGroup.check(yesRadio.getId());
				
		confirmBtn.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
				int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
		        // The listener is a public field and may be null; the dialog is dismissed either
		        // way.
		        if(listener!=null){
		        	listener.onSubmit(selectedRadioButtonId);
		    	}
		    	dismiss();
		    	}
		});
		
	}
	/**
	 * agreePermission is the checked radio button's id, 1 for Yes or 0 for No.
	 */
	public interface MessageDialogListener{
		void onSubmit(int agreePermission);
	}
}

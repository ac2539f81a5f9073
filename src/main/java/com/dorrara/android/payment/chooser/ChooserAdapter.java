/*
 * Feeds ListButton rows to a ListView. Each row is a horizontal LinearLayout built in code,
 * holding a 64dp icon and a bold white label, and it is reused through a ViewHolder tag. Picasso
 * loads the icon asynchronously from the button's icon string. Sizes are given in dp and turned
 * into pixels with the screen density.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChooserAdapter extends BaseAdapter {
	private Object[] buttons;
	private Activity activity;

	public ChooserAdapter(Activity activity, ArrayList<ListButton> buttonList) {
		this.activity = activity;
		// The list is copied into an array once, so buttons added to the list afterwards are not
		// shown by this adapter.
		buttons = buttonList.toArray();
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		ImageView iv;
		String image;
		TextView tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when its tag is a ViewHolder; any other view gets a
		// freshly built row.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			// Each row is 80dp high, which fits the 64dp icon plus its 8dp margins above and
			// below.
			AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(80));

			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(aLayoutParams);
			ll.setBackgroundResource(R.drawable.dorrara_channel_button);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(64), dp2px(64));
			layoutParams.setMargins(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(layoutParams);
			iv.setId(1);

			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			TextView tv = new TextView(activity);
			tv.setLayoutParams(textLayoutParams);
			tv.setPadding(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setId(2);			
			
			ll.addView(iv);
			ll.addView(tv);
			
			convertView = ll;
			holder.iv = iv;
			holder.tv = tv;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ListButton thisButton = (ListButton) buttons[position];
		holder.tv.setText(thisButton.getName());
		
		
		holder.image = thisButton.getIcon();
		
		// Calling into() again on a reused ImageView makes Picasso cancel the earlier request for
		// it, so a slow old icon does not land in a recycled row.
		Picasso.with(activity)
		.load(thisButton.getIcon())
		.into(holder.iv);
		
		return convertView;
	}
	
	/**
	 * The result is truncated, not rounded: at density 1.33, dp2px(8) is 10.64, cut to 10; at 1.5,
	 * dp2px(80) is 120.
	 */
	public int dp2px(int dp) {
		float density = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}
	
}

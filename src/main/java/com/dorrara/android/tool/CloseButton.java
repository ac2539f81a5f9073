package com.dorrara.android.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The interstitial's round close button: a white bold "X" on a dark circle, 30dp across. Its
 * layout params are RelativeLayout.LayoutParams for the caller to place it.
 */
public class CloseButton extends Button {

	@SuppressWarnings("deprecation")
	public CloseButton(Context context) {
		super(context);
		setText("X");
		setTextColor(Color.WHITE);
		setTypeface(null, Typeface.BOLD);
		setTextSize(14);
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
		// Without this, the Button's default minimum sizes would stretch it past 30dp.
		setMinWidth(0);
		setMinHeight(0);

		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		// An alpha of 204 out of 255 is about 80% opaque black.
		background.setColor(Color.argb(204, 0, 0, 0));
		background.setStroke(dp2px(2), Color.WHITE);
		setBackgroundDrawable(background);

		setLayoutParams(new RelativeLayout.LayoutParams(dp2px(30), dp2px(30)));
	}

	/**
	 * Truncates rather than rounds, so a negative margin keeps its size on both sides of zero.
	 */
	public int dp2px(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// For example, at density 1.5, 30dp gives 45px and 2dp gives 3px.
		return (int) (dp * density);
	}
}

/*
 * Builds the chooser dialog: a title TextView stacked above a ListView of ListButton rows. Tapping
 * a row runs that button's callback and then closes the dialog. Cancelling the dialog reports
 * onCancel to the listener. The dialog field is set only in show, so the click handler needs show
 * to have run before any row can be tapped.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;

import java.util.ArrayList;

public class ChooserBuilder extends AlertDialog.Builder {
	private Activity mActivity;
	private ArrayList<ListButton> items;
	private AlertDialog dialog;
	private String title;
	private
	View dialogView;

	private DorraraBase.DialogListener listener;
	private ListView buttonList;
	
	public ChooserBuilder(Context context, ArrayList<ListButton> showItems,
			DorraraBase.DialogListener listener, String title) {
		super(context, R.style.ProThemeOrangeV2);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mActivity = (Activity) context;
		items = showItems;
		this.listener = listener;
		this.title = title;
		buttonList = new ListView(mActivity);
		
		ChooserAdapter adapter = new ChooserAdapter(mActivity, items);
		buttonList.setAdapter(adapter);
		buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListButton item = items.get(position);
			
				// The callback runs before the dialog closes, so anything it opens starts while
				// the chooser is still on screen.
				item.callback();
				dialog.hide();
				dialog.dismiss();
				
			}

		});
		
		dialogView = makeDialogView();
		setView(dialogView);
	}

	@Override
	public AlertDialog show() {
		// super.show() creates and displays the dialog; keeping it here lets the row click handler
		// close it later.
		dialog = super.show();

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});

		// dialogView gets its parent only once the dialog is shown; clearing that padding lets the
		// title and list reach the dialog's edges.
		ViewGroup parent = ((ViewGroup) dialogView.getParent());
		parent.setPadding(0, 0, 0, 0);

		return dialog;
	}
	
	public int dp2px(int dp) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	
	private View makeDialogView() {
		LinearLayout ll = new LinearLayout(mActivity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mActivity);
		tv.setText(title);
		tv.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		tv.setTextColor(Color.WHITE);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(20);
		
		buttonList.setSelector(R.drawable.dorrara_area_light);
		buttonList.setCacheColorHint(Color.TRANSPARENT);
		buttonList.setScrollbarFadingEnabled(false);
		

		ll.addView(tv);
		ll.addView(buttonList);

		return ll;
	}
}

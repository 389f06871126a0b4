/*
 * Builds an AlertDialog whose title and message are centred TextViews in the app's Khmer typeface
 * rather than the platform's default text, leaving out either part when it is null.
 */
package com.evsatia.mekong.base;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evsatia.mekong.constant.CommonConstant;

public class AlertDialogBuilder extends android.app.AlertDialog.Builder {

	public AlertDialogBuilder(Context context, String title, String msg, boolean cancelable) {
		super(context);

		if (title != null)
			this.setCustomTitle(createTitleTextView(context, title));
		if (msg != null)
			this.setView(createMsgTextView(context, msg));

		this.setCancelable(cancelable);
	}
	
	private static TextView createTitleTextView(Context context, String title) {
		
		TextView v = new TextView(context);
		v.setText(title);
		// Padding is in pixels, while text sizes are in scaled pixels: 23 for the title and 18 for
		// the message.
		v.setPadding(10, 10, 10, 10);
		v.setGravity(Gravity.CENTER);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		v.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		return v;
	}
	
	private static TextView createMsgTextView(Context context, String msg) {
		
		TextView v = new TextView(context);
		v.setText(msg);
		v.setPadding(10, 10, 10, 10);
		v.setGravity(Gravity.CENTER);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		v.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		return v;
	}
	
	/**
	 * Each call creates and shows a new dialog from the builder's current settings.
	 */
	public void showDialog() {
		AlertDialog dialog = this.create();
		dialog.show();
	}
	
}

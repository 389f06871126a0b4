/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Only the members the app calls: it takes over the activity's content view,
 * holds the menu view behind it and shows one or the other (by visibility, without animation or
 * touch handling).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private View mContent;
	private View mMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	// Touch, offset, shadow and fade only shape the animation, which this stand-in does not have.
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindOffset(int offset) {
	}

	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	/** Moves the activity's content view into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Here slideStyle is ignored; the SlidingMenu library rejects any style but SLIDING_WINDOW
		// or SLIDING_CONTENT.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		addView(mContent);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout behind the content, hidden until showMenu. */
	public void setMenu(int layoutResId) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, 0);
	}

	public void showMenu() {
		// The content is hidden outright; in the SlidingMenu library it slides aside and stays
		// partly visible.
		mMenu.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.GONE);
	}

	public void showContent() {
		mContent.setVisibility(View.VISIBLE);
		mMenu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}
}

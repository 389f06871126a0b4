/*
 * Holds the app's single SlidingMenu: create builds it around an activity's content, attaches the
 * sidebar layout and stores it statically, replacing any earlier one; get returns the stored menu,
 * null before the first create.
 */
package com.evsatia.mekong.base;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evsatia.mekong.R;

public class SlidingMenuManager {

	private static SlidingMenu slidingMenu = null;
	
	public static SlidingMenu get() {
		return slidingMenu;
	}

	public static SlidingMenu create(Activity activity) {
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);	// 메뉴가 보이지 않을때 스와이프동작을 어떻게 할것인지 설정하게되는데 TOUCHMODE_NONE 은 스와이프 사용안함 TOUCHMODE_FULLSCREEN 은 풀스크린에서 스와이프를 사용
		slidingMenu.setBehindOffset(80);
		slidingMenu.setShadowWidth(15);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.activity_sliding_menu);
		// Swipe gestures are switched off, so the menu opens only through code calls.
		slidingMenu.setSlidingEnabled(false);
		
		return slidingMenu;
	}
}

package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.NoticeBoardFragment;
import com.evsatia.mekong.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch path (intro, language choice, main menu) and moving between screens. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {

	@Test
	public void firstStartAsksTheLanguageThenLoadsAndShowsTheMainMenu() {
		assertEquals(System.getProperty("mekong.server.url"), CommonConstant.SERVER_URL);

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertTrue(intro.isFinishing());
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(LanguaageSelectActvity.class.getName(), next.getComponent().getClassName());

		LanguaageSelectActvity select = Robolectric.buildActivity(LanguaageSelectActvity.class, next).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// English
		next = shadowOf(select).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

		intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, CommonConstant.LANGUAGE_TYPE_ID);
		assertEquals("USA", new DatabaseHandler(intro).getApplication().getLanguage());
		assertEquals(3, Category.getCategorys(intro, CommonConstant.MY_CATEGORY_TYPE_SHOP, "USA").size());
		assertEquals(11, CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length());
		assertTrue(intro.isFinishing());
		next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof MainMenuFragment);
		String best = ((TextView) main.findViewById(R.id.main_menu00_text)).getText().toString();
		System.out.println("Main menu best item: " + best);
		assertTrue(best.startsWith("Rice crackers"));
	}

	@Test
	public void screensOpenOnTheBackStackAndBackReturnsToTheMainMenu() {
		DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
		db.createApplicationTable(db.getWritableDatabase());
		db.addAppliation(CommonConstant.MY_DEFAULT_APP_VERSION, "USA", CommonConstant.MY_DEFAULT_APP_PUSH_YES,
				CommonConstant.MY_DEFAULT_APP_DATA_VERSION, CommonConstant.MY_DEFAULT_APP_SEQ);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.changeCurrentFragment(FragmentsAvailable.EVENT, null);
		shadowOf(Looper.getMainLooper()).idle();
		main.changeCurrentFragment(FragmentsAvailable.NOTICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof NoticeBoardFragment);

		main.showSidebar();
		assertTrue(main._slidingMenu.isMenuShowing());
		main.onBackPressed();	// closes the menu only
		assertFalse(main._slidingMenu.isMenuShowing());
		assertTrue(current(main) instanceof NoticeBoardFragment);

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof EventBoardFragment);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof MainMenuFragment);

		// going to MAIN drops the history, so Back from there leaves the app
		main.changeCurrentFragment(FragmentsAvailable.NOTICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		main.changeCurrentFragment(FragmentsAvailable.MAIN, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof MainMenuFragment);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}

package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.NoticeBoardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices and events, opened from the sliding menu's "More" entries. */
@RunWith(RobolectricTestRunner.class)
public class NoticeEventTest extends CommunityTestBase {

	@Test
	public void noticesOfTheUsersLanguageOpenWhenTapped() {
		MainActivity main = startApp(1);
		menu(main, 5, 0);
		assertTrue(current(main) instanceof NoticeBoardFragment);
		ListView list = (ListView) main.findViewById(R.id.frag_notice_list);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Maintenance", shown(row, R.id.notice_title_tv));
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, row.findViewById(R.id.notice_content_tv).getVisibility());
		assertEquals("Dec 20, 02:00-04:00", shown(row, R.id.notice_content_tv));
	}

	@Test
	public void leavingTheNoticesBeforeTheyArriveKeepsTheAppRunning() {
		MainActivity main = startApp(1);
		main.changeCurrentFragment(FragmentsAvailable.NOTICE, null);
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		idle();
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void eventsShowTheirTextOrPictureWhenTapped() {
		MainActivity main = startApp(1);
		menu(main, 5, 1);
		assertTrue(current(main) instanceof EventBoardFragment);
		ListView list = (ListView) main.findViewById(R.id.frag_event_list);
		assertEquals(2, list.getCount());	// the recharge event is not listed
		View row = list.getChildAt(1);
		assertEquals("New members", shown(row, R.id.event_title_tv));
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_content_tv).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_content_iv).getVisibility());
		assertEquals("1,000 points for every new member.", shown(row, R.id.event_content_tv));
	}
}

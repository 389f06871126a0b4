/*
 * Tests the notice and event lists opened from the More menu, using shown and tap from
 * CommunityTestBase. A row shows its content only after its head is tapped. The later tests add
 * rows straight to the RichListAdapter and pass an opened row back to getView as the reused view.
 * This checks that a recycled row starts closed and drops the earlier row's text before it shows a
 * picture or html entry.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evsatia.mekong.adapter.RichListAdapter;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.NoticeBoardFragment;

import org.json.JSONObject;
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
		// Only one notice is listed for the English start.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Maintenance", shown(row, R.id.notice_title_tv));
		tap(row.findViewById(R.id.head));
		// The content is hidden until the head is tapped, then shows the notice body text.
		assertEquals(View.VISIBLE, row.findViewById(R.id.notice_content_tv).getVisibility());
		assertEquals("Dec 20, 02:00-04:00", shown(row, R.id.notice_content_tv));
	}

	@Test
	public void leavingTheNoticesBeforeTheyArriveKeepsTheAppRunning() {
		MainActivity main = startApp(1);
		// Opening NOTICE directly and pressing back before idle leaves the request unanswered
		// after the screen is gone; idle then delivers the answer.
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
		// Row 1 has both text and a picture, so tapping it shows both views.
		View row = list.getChildAt(1);
		assertEquals("New members", shown(row, R.id.event_title_tv));
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_content_tv).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_content_iv).getVisibility());
		assertEquals("1,000 points for every new member.", shown(row, R.id.event_content_tv));
	}

	/**
	 * A contents value that is a JSON object with an image URL on the configured server; the tests
	 * below add it as a picture entry.
	 */
	static final String PICTURE = "{\"image\" : \"" + System.getProperty("mekong.server.url") + "img/event1.png\"}";

	@Test
	public void anOpenedNoticeRowReusedForAPictureNoticeStartsClosedWithoutTheEarlierText() throws Exception {
		MainActivity main = startApp(1);
		menu(main, 5, 0);
		ListView list = (ListView) main.findViewById(R.id.frag_notice_list);
		((RichListAdapter) list.getAdapter()).add(new JSONObject().put("title", "Photos").put("contents", PICTURE));
		// idle lets the list lay out the rows added through the adapter.
		idle();
		View row = list.getChildAt(0);
		tap(row.findViewById(R.id.head));	// opened, then scrolled: the view shows the picture notice
		// Binding position 1 into the opened row acts like scrolling; its text must be cleared and
		// hidden.
		list.getAdapter().getView(1, row, list);
		assertEquals("", shown(row, R.id.notice_content_tv));
		assertEquals(View.GONE, row.findViewById(R.id.notice_content_tv).getVisibility());
		// Tapping the reused row opens its content again.
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, row.findViewById(R.id.notice_content_tv).getVisibility());
	}

	@Test
	public void anOpenedEventRowReusedForHtmlThenAPictureEventStartsClosedAndOpensThePicture() throws Exception {
		MainActivity main = startApp(1);
		menu(main, 5, 1);
		ListView list = (ListView) main.findViewById(R.id.frag_event_list);
		RichListAdapter events = (RichListAdapter) list.getAdapter();
		events.add(new JSONObject().put("title", "Gala").put("contents", "<!doctype html><p>Gala night</p>"));
		events.add(new JSONObject().put("title", "Poster").put("contents", PICTURE));
		idle();
		View row = list.getChildAt(0);	// "Winter sale", text only
		tap(row.findViewById(R.id.head));	// opened, then scrolled: the view shows the html event, then the picture one
		// The inner call binds the html event at position 2 into the row, then the outer call
		// binds the picture event at position 3 into the same view.
		events.getView(3, events.getView(2, row, list), list);
		assertEquals("", shown(row, R.id.event_content_tv));
		assertEquals(View.GONE, row.findViewById(R.id.event_content_tv).getVisibility());
		tap(row.findViewById(R.id.head));	// opens the text and picture, not the empty web view
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_content_iv).getVisibility());
		// For a picture event the web view stays hidden even though the row earlier showed an html
		// event.
		assertEquals(View.GONE, row.findViewById(R.id.event_content_webview_linear).getVisibility());
	}
}

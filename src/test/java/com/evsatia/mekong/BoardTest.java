package com.evsatia.mekong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.BoardDetailFragment;
import com.evsatia.mekong.fragment.BoardListFragment;
import com.evsatia.mekong.fragment.BoardMainFragment;
import com.evsatia.mekong.fragment.BoardWriteFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The board: categories, lists, posts, replies, writing with pictures. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends CommunityTestBase {
	/**
	 * A relative path, resolved against the directory the tests run in.
	 */
	private static final String PHOTO = "src/main/res/drawable-nodpi/photo_default.png";

	/** Opens the board from the main menu on the tab at `tab`. */
	static MainActivity openBoard(MainActivity main, int tab) {
		// The first main-menu entry opens the board, as the category test below checks.
		click(main.findViewById(R.id.main_menu1));
		tab(main.findViewById(R.id.board_tabs), tab);
		return main;
	}

	static ListView page(MainActivity main, String category) {
		return page(main, category, R.id.frag_items_list);
	}

	static JSONArray serverPosts(String category, int from) throws Exception {
		// from is sent as lastViewId. The drag test reads the first page with 0 and the following
		// page with 5.
		return new JSONObject(post("board/list", "category=" + category + "&lang=USA&query=&lastViewId=" + from)).getJSONObject("data").getJSONArray("boards");
	}

	static JSONObject serverPost(long id) throws Exception {
		return new JSONObject(post("board/" + id, "")).getJSONObject("data").getJSONObject("board");
	}

	@Test
	public void boardShowsTheCategoriesAsTabsWithTheirPostsAndKeepsTheTab() throws Exception {
		MainActivity main = startApp(1);
		click(main.findViewById(R.id.main_menu1));
		assertTrue(current(main) instanceof BoardMainFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.board_pager);
		// Three category pages, with "Free talk" first and "Questions" at index 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Free talk", pager.getAdapter().getPageTitle(0));
		assertEquals("Questions", pager.getAdapter().getPageTitle(2));

		tab(main.findViewById(R.id.board_tabs), 2);
		ListView questions = page(main, "B_QNA");
		// The Questions page lists exactly as many posts as the server returns for B_QNA from the
		// start.
		assertEquals(serverPosts("B_QNA", 0).length(), questions.getCount());
		assertEquals("B_QNA", ((JSONObject) questions.getItemAtPosition(0)).getString("outCategory"));

		// the board opened again from the sliding menu, over the one on the back stack, keeps the tab
		menu(main, 3, 0);
		// A new pager instance shows that a new board screen was built, yet it still opens on tab
		// 2 with the same posts.
		assertNotSame(pager, main.findViewById(R.id.board_pager));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.board_pager)).getCurrentItem());
		assertEquals(questions.getCount(), page(main, "B_QNA").getCount());
	}

	@Test
	public void draggingAListToItsEndLoadsTheNextPosts() throws Exception {
		String demo = session(DEMO_USER, DEMO_PASSWORD);
		// Seven posts make sure B_JOB holds more than one page, since the list first shows 5 rows.
		for (int i = 0; i < 7; i++)
			call("board/write", "category=B_JOB&lang=USA&title=&attach=[]&contents=Job+" + i, demo);
		JSONArray first = serverPosts("B_JOB", 0), next = serverPosts("B_JOB", 5);
		MainActivity main = openBoard(startApp(1), 1);
		ListView jobs = page(main, "B_JOB");
		assertEquals(5, jobs.getCount());

		drag(jobs);
		// After the drag, the first 5 rows are unchanged and the server's next page follows them
		// from row 5 on.
		assertEquals(5 + next.length(), jobs.getCount());
		assertEquals(first.getJSONObject(4).getLong("id"), ((JSONObject) jobs.getItemAtPosition(4)).getLong("id"));
		assertEquals(next.getJSONObject(0).getLong("id"), ((JSONObject) jobs.getItemAtPosition(5)).getLong("id"));
	}

	@Test
	public void theWriteButtonOpensTheWriteScreenOnTheTabsCategory() {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		click(openBoard(main, 1).findViewById(R.id.btn_write));
		assertTrue(current(main) instanceof BoardWriteFragment);
		// The write screen's category spinner starts on the category of the tab it was opened
		// from; tab 1 is "Jobs".
		assertEquals("Jobs", ((Spinner) main.findViewById(R.id.board_category_spinner)).getSelectedItem());
	}

	@Test
	public void aPostOpensWithItsWriterTextAndReplies() throws Exception {
		MainActivity main = openBoard(startApp(1), 2);
		tapRow(page(main, "B_QNA"), 4);
		assertTrue(current(main) instanceof BoardDetailFragment);
		assertEquals("Demo", shown(main, R.id.userId));
		assertEquals("How long does shipping to Vietnam take?", shown(main, R.id.content));
		// The reply count and the reply rows shown are both checked against server post 4.
		JSONArray replies = serverPost(4).getJSONArray("reply");
		assertEquals(String.valueOf(replies.length()), shown(main, R.id.replyCnt));
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.board_reply_wrapper);
		assertEquals(replies.length(), rows.getChildCount());
		assertEquals("About one week.", shown(rows.getChildAt(0), R.id.reply_content));
	}

	@Test
	public void aPostOnTheBackStackShowsItselfAgain() throws Exception {
		MainActivity main = openBoard(startApp(1), 2);
		tapRow(page(main, "B_QNA"), 4);
		// a second post opened over the first, as a list row opens it
		main.changeCurrentFragmentWithInstancelong(FragmentsAvailable.BOARD_DETAIL, null, 2);
		idle();
		assertEquals(serverPost(2).getString("contents"), shown(main, R.id.content));
		main.onBackPressed();
		idle();
		assertEquals("How long does shipping to Vietnam take?", shown(main, R.id.content));
	}

	@Test
	public void aPostTheServerNoLongerHasShowsNoOtherPost() throws Exception {
		MainActivity main = openBoard(startApp(1), 2);
		tapRow(page(main, "B_QNA"), 4);
		main.onBackPressed();
		idle();
		// No post on the server has this id. The new detail screen must show the "No post." toast
		// and must not reuse the text of the post opened before it.
		main.changeCurrentFragmentWithInstancelong(FragmentsAvailable.BOARD_DETAIL, null, 999999);
		idle();
		assertTrue(current(main) instanceof BoardDetailFragment);
		assertEquals("No post.", toast());
		assertFalse(shown(main, R.id.content).equals("How long does shipping to Vietnam take?"));
	}

	@Test
	public void leavingTheBoardBeforeItsPostsArriveKeepsTheAppRunning() {
		MainActivity main = startApp(1);
		main.changeCurrentFragment(FragmentsAvailable.BOARD, null);
		// The board transaction is committed but idle() has not run, so the list results are still
		// waiting on the looper when back is pressed and arrive after the board has left.
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		idle();
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void aListPageRecreatedBySystemShowsItsCategorysPosts() throws Exception {
		MainActivity main = openBoard(startApp(1), 2);
		ListView questions = page(main, "B_QNA");
		// the system recreates a page through the default constructor and its arguments
		Bundle args = null;
		// Copies the arguments of the added page for B_QNA, the same Bundle the system keeps when
		// it recreates a fragment. If no page matches, args stays null.
		for (Fragment f : current(main).getChildFragmentManager().getFragments())
			if (f.isAdded() && "B_QNA".equals(f.getArguments().getString("category")))
				args = f.getArguments();
		Fragment again = Fragment.instantiate(main, BoardListFragment.class.getName(), args);
		// commitNow puts the recreated page on screen synchronously, in place of the board.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, again).commitNow();
		idle();
		assertEquals(questions.getCount(), ((ListView) again.getView().findViewById(R.id.frag_items_list)).getCount());
	}

	@Test
	public void aReplyIsSentAndShownUnderThePost() throws Exception {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		tapRow(page(openBoard(main, 0), "B_FREE"), 2);
		// nanoTime makes the reply text unique, so the server's last reply can only match if this
		// send succeeded.
		String reply = "Try the market " + System.nanoTime();
		((EditText) main.findViewById(R.id.board_write_reply)).setText(reply);
		click(main.findViewById(R.id.write_reply_button_linear));

		assertEquals(text(R.array.board_reply_success), toast());
		JSONArray replies = serverPost(2).getJSONArray("reply");
		// New replies are appended, so the one just sent is the last entry on the server and also
		// the last row on screen.
		assertEquals(reply, replies.getJSONObject(replies.length() - 1).getString("contents"));
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.board_reply_wrapper);
		assertEquals(replies.length(), rows.getChildCount());
		assertEquals(reply, shown(rows.getChildAt(rows.getChildCount() - 1), R.id.reply_content));
	}

	@Test
	public void aWrittenPostIsPublishedInTheChosenCategory() throws Exception {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		click(openBoard(main, 0).findViewById(R.id.btn_write));
		String contents = "Selling a bicycle " + System.nanoTime();
		((EditText) main.findViewById(R.id.board_write_content)).setText(contents);
		click(main.findViewById(R.id.board_write_register));

		assertTrue(current(main) instanceof BoardMainFragment);
		assertEquals(text(R.array.board_write_success), toast());
		// The newest post comes first in the server list, so index 0 is the post just written.
		JSONObject newest = serverPosts("B_FREE", 0).getJSONObject(0);
		assertEquals(contents, newest.getString("contents"));
		assertEquals(DEMO_USER, newest.getJSONObject("writer").getString("userId"));
	}

	/** The device's media store: files it scanned or holds, as content://media/external/images/media/<n>. */
	public static class Media extends ContentProvider {
		/**
		 * Static and never cleared, so entries from earlier tests stay and each Uri's number is
		 * the file's index in this list.
		 */
		static final List<File> files = new ArrayList<>();

		static Uri add(File f) {
			files.add(f);
			return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
		}

		static File file(Uri uri) {
			// The Uri's last segment is parsed back into the list index; a Uri not made by add
			// throws here.
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();	// "scan_file": the file's content Uri
			// Every call is answered as a scan: the file named by arg is added and its new Uri is
			// returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any query returns one row holding only the DATA column with the file's path,
			// whatever projection or selection is passed.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {file(uri).getPath()});
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// pictures are decoded as on a device
	public void picturesFromTheCameraAndTheGalleryAreUploadedAndAttached() throws Exception {
		byte[] photo = Files.readAllBytes(Paths.get(PHOTO));
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		click(openBoard(main, 0).findViewById(R.id.btn_write));
		ImageView slot1 = (ImageView) main.findViewById(R.id.board_image_upload), slot2 = (ImageView) main.findViewById(R.id.board_image_upload2);
		Drawable placeholder = slot1.getDrawable();

		// the camera app writes its picture where the request asked, then answers OK
		Robolectric.setupContentProvider(Media.class, "media");
		click(main.findViewById(R.id.board_btn_camera));
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's output Uri must be one that Media handed out; the photo is written to that
		// Uri's file, as a camera app would.
		Files.write(Media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), photo);
		// A camera that writes to EXTRA_OUTPUT returns no data intent, so null is passed.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(text(R.array.board_added_pictures), toast());
		assertNotSame(placeholder, slot1.getDrawable());

		// the gallery app answers with a picture the media store holds
		File picked = new File(main.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), photo);
		click(main.findViewById(R.id.board_btn_gallery));
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The gallery answers with the Uri of a file that has been added to the media list.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
		idle();
		assertEquals(text(R.array.board_added_pictures), toast());
		assertNotSame(placeholder, slot2.getDrawable());

		((EditText) main.findViewById(R.id.board_write_content)).setText("Two pictures");
		click(main.findViewById(R.id.board_write_register));
		JSONArray attach = serverPosts("B_FREE", 0).getJSONObject(0).getJSONArray("attach");
		assertEquals(2, attach.length());
		for (int i = 0; i < 2; i++) {
			// Pictures are attached in slot order: the camera picture gets displayOrder 1 and the
			// gallery picture gets 2.
			assertEquals(i + 1, attach.getJSONObject(i).getInt("displayOrder"));
			String url = attach.getJSONObject(i).getString("url");
			assertTrue(url.startsWith(System.getProperty("mekong.server.url") + "upload/"));
			// Each uploaded file is downloaded again and must match the original bytes exactly.
			try (java.io.InputStream in = new java.net.URL(url).openStream()) {
				assertArrayEquals(photo, in.readAllBytes());
			}
		}
	}

	@Test
	public void theGalleryListsThePhotosOnTheDeviceAndAnUnreadablePictureIsNotAdded() throws Exception {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		click(openBoard(main, 0).findViewById(R.id.btn_write));
		Drawable placeholder = ((ImageView) main.findViewById(R.id.board_image_upload)).getDrawable();
		Robolectric.setupContentProvider(Media.class, "media");
		click(main.findViewById(R.id.board_btn_gallery));
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		// The gallery is asked to pick from the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());

		// the picked picture's file is gone, or the app may not read it
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Media.add(new File(main.getCacheDir(), "gone.png"))));
		idle();
		assertEquals(text(R.array.board_no_add_picture), toast());
		// The placeholder is still in the first slot, which shows the unreadable picture took no
		// slot.
		assertEquals(placeholder, ((ImageView) main.findViewById(R.id.board_image_upload)).getDrawable());
	}

	@Test
	public void withNoCategoriesRegisteringShowsThatThereIsNoBoard() {
		MainActivity main = startApp(1);
		// Empties the local category table that the write screen checks before it sends a post.
		new DatabaseHandler(main).getWritableDatabase().delete(DatabaseHandler.TABLE_CATEGORY, null, null);
		// the write screen as the board's write button opens it
		main.changeCurrentFragmentWithInstanceStr(FragmentsAvailable.BOARD_WRITE, null, "B_FREE");
		idle();
		((EditText) main.findViewById(R.id.board_write_content)).setText("Hello");
		click(main.findViewById(R.id.board_write_register));
		assertEquals(text(R.array.board_no_board_item), toast());
	}

	@Test
	public void aRowViewReusedForAPostWithoutAttachArrayShowsNoPicture() throws Exception {
		// A post with one attached picture is written first, so it is newest and becomes row 0.
		String picture = "[{\"url\":\"" + System.getProperty("mekong.server.url") + "img/item1.png\",\"displayOrder\":1}]";
		call("board/write", "category=B_JOB&lang=USA&title=&contents=Photo&attach=" + java.net.URLEncoder.encode(picture, "UTF-8"), session(DEMO_USER, DEMO_PASSWORD));
		MainActivity main = openBoard(startApp(1), 1);
		ListView jobs = page(main, "B_JOB");
		((JSONObject) jobs.getItemAtPosition(1)).remove("attach");
		// Row 0's view, which shows a picture, is passed to getView as convertView for row 1. The
		// reused view must hide the picture area and not keep the old picture.
		View row = jobs.getAdapter().getView(1, jobs.getAdapter().getView(0, null, jobs), jobs);
		assertEquals(View.GONE, row.findViewById(R.id.board_row_content_img1_linear).getVisibility());
	}

	@Test
	public void writingAndReplyingNeedASignedInUserAndReplyText() throws Exception {
		MainActivity main = startApp(1);
		assertFalse(MySyncManager.isSignin());
		click(openBoard(main, 2).findViewById(R.id.btn_write));
		// Writing while signed out starts LoginActivity and leaves the board screen in place.
		assertEquals(LoginActivity.class.getName(), started(main));
		assertEquals(text(R.array.usable_logined), toast());
		assertTrue(current(main) instanceof BoardMainFragment);

		tapRow(page(main, "B_QNA"), 4);
		int replies = serverPost(4).getJSONArray("reply").length();
		EditText reply = (EditText) main.findViewById(R.id.board_write_reply);
		// A reply of only spaces and line breaks counts as blank and is refused before any sign-in
		// check.
		reply.setText("  \n ");
		click(main.findViewById(R.id.write_reply_button_linear));
		assertEquals(text(R.array.shop_detail_input_blank_toast), toast());

		reply.setText("Thanks!");
		click(main.findViewById(R.id.write_reply_button_linear));
		assertEquals(LoginActivity.class.getName(), started(main));
		assertEquals(text(R.array.board_no_write_reply), toast());
		// The refused reply never reached the server, so post 4 keeps its earlier reply count.
		assertEquals(replies, serverPost(4).getJSONArray("reply").length());
	}
}

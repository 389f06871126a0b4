/*
 * Tests the shop item detail screen against the server: what it shows and how it refuses sold-out
 * or over-limit items, buying with choice, text and image options, the seller Q&A and review tabs,
 * and the sign-in and blank-input checks. Helpers open the option popup through the buy button,
 * reach an option's input view, switch detail tabs and read the order the order screen received
 * through reflection. Two tests hold back or hand-feed asynchronous answers, to check that the buy
 * button waits for its item and that an answer without questions leaves the Q&A rows alone.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.OrderFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;
import com.evsatia.mekong.models.Order;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Item detail with its answers, buying with each option kind, the option image, Q&A and reviews (J23-J25, J27, J28). */
@RunWith(RobolectricTestRunner.class)
public class ItemTest extends ShopTestBase {
	/**
	 * Fixed bytes written as the picked gallery photo and expected back unchanged from the server
	 * after upload.
	 */
	static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

	static View screen(MainActivity main) {
		return main.findViewById(R.id.main_content);
	}

	/** The option popup the buy button opens. */
	static View options(MainActivity main) {
		click(screen(main).findViewById(R.id.btn_purchase_linear));
		// The popup is taken as the latest popup window Robolectric recorded, so this must run
		// right after the buy click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The views of option `i` in the popup: its name, then its input. */
	static View input(View popup, int i) {
		// Rows sit in option_wrapper in option order; an i past the last row gives a null row and
		// a NullPointerException.
		return ((ViewGroup) ((ViewGroup) popup.findViewById(R.id.option_wrapper)).getChildAt(i)).getChildAt(1);
	}

	static String ordered(MainActivity main) {
		assertTrue(current(main) instanceof OrderFragment);
		// The order is read from the order fragment's private field named order; the result is its
		// type then its items as JSON, e.g. PIN [{...}].
		Order order = ReflectionHelpers.getField(current(main), "order");
		return order.getType() + " " + new Gson().toJson(order.getItems());
	}

	static void tab(MainActivity main, String tag) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle();
	}

	@Test
	public void detailShowsTheItemAndAnswersSoldOutAndBuyLimit() throws Exception {
		MainActivity main = ShopTest.item(null, 2, 0, "Flower basket");
		View detail = screen(main);
		assertEquals("Flower basket", text(detail, R.id.shopDetail_title));
		assertEquals("Pre-order, 3 days", text(detail, R.id.shopDetail_subTitle));
		assertEquals("\uffe6 35,000", text(detail, R.id.shopDetail_price));
		assertEquals("\uffe6 40,000", text(detail, R.id.shopDetail_originalPrice));
		assertEquals("2027-05-08", text(detail, R.id.shopDetail_expireDt));
		ViewGroup tab = (ViewGroup) detail.findViewById(R.id.item_detail_linear);	// images, texts, policy
		// The detail tab lists images first, then text blocks.
		assertTrue(tab.getChildAt(0) instanceof ImageView);
		assertEquals("Delivered on the chosen day.", ((TextView) tab.getChildAt(1)).getText().toString());

		main = ShopTest.item(null, 0, 1, "Green tea");	// out of stock
		// A sold-out item shows a toast and returns to the main menu instead of staying on the
		// detail.
		assertEquals(word(R.array.sold_out_item_msg), toast());
		assertTrue(current(main) instanceof MainMenuFragment);

		String user = newUser();	// has had the one free call PIN a user may have
		// The order is placed straight on the server, so the limit is already reached when the app
		// opens the item.
		call("order", "items=" + URLEncoder.encode("[{\"itemId\":5,\"count\":1}]", "UTF-8"), session(user, "pw"));
		main = ShopTest.item(user, 1, 0, "Free call PIN");
		assertEquals(word(R.array.buy_limit_msg), toast());
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void buyNowTakesTheChosenOptionsToTheOrder() throws Exception {
		String user = newUser();
		MainActivity main = ShopTest.item(user, 2, 0, "Flower basket");
		View popup = options(main);
		((Spinner) input(popup, 0)).setSelection(1);	// choose
		// Idle lets the spinner's selection listener run, which shows the option-added toast.
		idle();
		assertEquals(word(R.array.product_add_order_options), toast());
		((EditText) input(popup, 1)).setText("Happy birthday");	// type
		click(popup.findViewById(R.id.purchase_now_linear));
		String order = ordered(main);
		// Order type PRE with base price 35,000; the White colour adds its 3,000 as the option's
		// addPrice, not in the item price.
		assertTrue(order, order.startsWith("PRE [{\"itemId\":8,\"price\":35000,\"count\":1,"));
		assertTrue(order, order.contains("{\"name\":\"Color\",\"value\":\"White\",\"addPrice\":3000}"));
		assertTrue(order, order.contains("{\"name\":\"Card text\",\"value\":\"Happy birthday\""));
		assertEquals(word(R.array.product_move_order), toast());

		main = ShopTest.item(user, 1, 0, "Prepaid PIN 10,000");	// a PIN without options goes straight on
		// With no options the buy button goes straight to the order screen, with an empty options
		// list and no popup.
		click(screen(main).findViewById(R.id.btn_purchase_linear));
		assertEquals("PIN [{\"itemId\":4,\"price\":9500,\"count\":1,\"options\":[]}]", ordered(main));
	}

	@Test
	public void optionImageIsPickedFromTheGalleryAndUploaded() throws Exception {
		MainActivity main = ShopTest.item(newUser(), 2, 1, "Photo mug");
		View popup = options(main);
		click(input(popup, 0));
		// The image input opens the gallery for a result instead of taking text.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		ContentValues row = new ContentValues();	// a photo in the gallery
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting a row makes the media store give out a file path; the file must then be
		// written there for the app to read it.
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = main.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File photo = new File(c.getString(0));
		c.close();
		// The folder of that path may not exist yet.
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), PHOTO);
		// Delivers the picked uri back as the gallery's result.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertEquals(word(R.array.shop_detail_add_image_complete), ((TextView) input(popup, 0)).getText().toString());
		click(popup.findViewById(R.id.purchase_now_linear));
		String order = ordered(main);
		// Pulls the Photo option's value out of the order JSON; it is a server path beginning
		// upload/.
		String path = order.replaceAll(".*\\{\"name\":\"Photo\",\"value\":\"([^\"]+)\"}.*", "$1");
		assertTrue(order, order.startsWith("STD [{\"itemId\":9,") && path.startsWith("upload/"));
		// Fetches that path from the server url and compares the bytes with PHOTO.
		try (InputStream in = new URL(System.getProperty("mekong.server.url") + path).openStream()) {
			assertArrayEquals(PHOTO, in.readAllBytes());	// the server keeps the uploaded photo
		}
	}

	@Test
	public void qnaListsQuestionsWithTheSellerAndTakesANewOne() throws Exception {
		MainActivity main = ShopTest.item(newUser(), 0, 0, "Rice crackers");
		tab(main, "itemQna");
		View qna = screen(main);
		assertEquals("Mekong Mart", text(qna, R.id.qna_seller_name));
		assertEquals("021-234-5678", text(qna, R.id.qna_seller_phone));
		assertEquals("mart@example.com", text(qna, R.id.qna_seller_email));
		click(qna.findViewById(R.id.qna_seller_phone));
		// Tapping the phone starts a dial intent with the dashes removed: 021-234-5678 becomes
		// tel:0212345678.
		assertEquals("tel:0212345678", shadowOf(main).getNextStartedActivity().getDataString());
		ViewGroup rows = (ViewGroup) qna.findViewById(R.id.inquiry_wrapper);
		View first = rows.getChildAt(rows.getChildCount() - 1);	// newest first
		assertEquals("Is it gluten free?", text(first, R.id.reply_content));
		assertEquals("No, it contains wheat.", text(first, R.id.reply_reply_content));

		int before = rows.getChildCount();
		((EditText) qna.findViewById(R.id.write_inquiry)).setText("Does it keep a month?");
		click(qna.findViewById(R.id.write_inquiry_button_linear));
		assertEquals(word(R.array.product_register_qna), toast());
		// The posted question is added at index 0, in line with newest first.
		assertEquals(before + 1, rows.getChildCount());
		assertEquals("Does it keep a month?", text(rows.getChildAt(0), R.id.reply_content));
		assertEquals("Tester", text(rows.getChildAt(0), R.id.reply_userId));
	}

	@Test
	public void reviewsListAndTakeANewOne() throws Exception {
		MainActivity main = ShopTest.item(newUser(), 0, 0, "Rice crackers");
		tab(main, "itemEvaluation");
		View reviews = screen(main);
		ViewGroup rows = (ViewGroup) reviews.findViewById(R.id.reply_wrapper);
		assertEquals("Tasty, fast delivery.", text(rows.getChildAt(rows.getChildCount() - 1), R.id.reply_content));

		int before = rows.getChildCount();
		((EditText) reviews.findViewById(R.id.write_reply)).setText("Crunchy.");
		click(reviews.findViewById(R.id.write_reply_button_linear));
		// A review, like a question, is put at the top on success.
		assertEquals(word(R.array.product_register_comment), toast());
		assertEquals(before + 1, rows.getChildCount());
		assertEquals("Crunchy.", text(rows.getChildAt(0), R.id.reply_content));
	}

	@Test
	public void buyingAskingAndReviewingNeedSignInTextAndAKnownType() throws Exception {
		MainActivity main = ShopTest.item(null, 0, 0, "Rice crackers");	// signed out
		click(screen(main).findViewById(R.id.btn_purchase_linear));
		// Buy, ask and review each start the sign-in activity with the same toast while signed
		// out.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(word(R.array.usable_logined), toast());
		tab(main, "itemQna");
		((EditText) screen(main).findViewById(R.id.write_inquiry)).setText("Hello?");
		click(screen(main).findViewById(R.id.write_inquiry_button_linear));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(word(R.array.usable_logined), toast());
		tab(main, "itemEvaluation");
		((EditText) screen(main).findViewById(R.id.write_reply)).setText("Nice");
		click(screen(main).findViewById(R.id.write_reply_button_linear));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(word(R.array.usable_logined), toast());

		String user = newUser();
		main = ShopTest.item(user, 0, 0, "Kimchi");	// no options: the popup says so
		View popup = options(main);
		// An item without options still opens the popup, with a single row saying there are none.
		assertEquals(word(R.array.order_delivery_option_none), ((TextView) ((ViewGroup) popup.findViewById(R.id.option_wrapper)).getChildAt(0)).getText().toString());
		assertEquals(word(R.array.product_no_have_option), toast());
		// Closing the popup lets later clicks reach the detail screen.
		click(popup.findViewById(R.id.close_popup));
		tab(main, "itemQna");	// nothing written
		click(screen(main).findViewById(R.id.write_inquiry_button_linear));
		assertEquals(word(R.array.shop_detail_input_blank_toast), toast());
		// Clears recorded toasts so the next check sees a new blank-input toast, not the one just
		// shown.
		ShadowToast.reset();
		tab(main, "itemEvaluation");
		click(screen(main).findViewById(R.id.write_reply_button_linear));
		assertEquals(word(R.array.shop_detail_input_blank_toast), toast());

		main = ShopTest.item(user, 2, 1, "Gift voucher");	// a type the app does not sell
		click(screen(main).findViewById(R.id.btn_purchase_linear));
		// The buy is refused with the order-failed toast and the detail screen stays.
		assertEquals(word(R.array.payment_order_failed), toast());
		assertTrue(current(main) instanceof ShoppingDetailFragment);
	}

	@Test
	public void buyWaitsForTheItem() throws Exception {
		MainActivity main = startApp(1);
		signIn(newUser(), "pw");
		ShopTest.shop(main, 0, 0);
		List<Runnable> later = new ArrayList<>();	// the item's answer has not come yet
		// Async tasks are queued instead of run, so the item's answer stays pending while the
		// detail opens.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		ListView list = ShopTest.page(main, "S_FOOD");
		int row = ShopTest.titles(list).indexOf("Kimchi");
		list.performItemClick(null, row, row);
		idle();
		View buy = screen(main).findViewById(R.id.btn_purchase_linear);
		// tap rather than click: the button is not enabled until the item arrives, and a touch
		// respects that.
		tap(buy);
		assertTrue(current(main) instanceof ShoppingDetailFragment);
		// Restores immediate execution, then runs the held tasks so the item's answer lands.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		later.forEach(Runnable::run);
		idle();
		tap(buy);
		// Kimchi has no options, so the now working buy button shows that toast.
		assertEquals(word(R.array.product_no_have_option), toast());
	}

	/** A finger's tap, which a view that is not enabled does not take as a click. */
	static void tap(View v) {
		// Down at time 0 and up at 10, both at (1,1), make a short tap inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void optionImageThatCannotBeReadIsNotShownAsAdded() throws Exception {
		MainActivity main = ShopTest.item(newUser(), 2, 1, "Photo mug");
		View popup = options(main);
		click(input(popup, 0));
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// Nothing was inserted under this id, so reading the picked image fails.
		Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999);	// no such photo
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
		idle();
		assertEquals(word(R.array.board_no_add_picture), toast());
		// The input keeps its add-image label when the read fails.
		assertEquals(word(R.array.shop_detail_add_image), ((TextView) input(popup, 0)).getText().toString());
	}

	@Test
	public void qnaAnswerWithoutQuestionsKeepsTheRows() throws Exception {
		MainActivity main = ShopTest.item(newUser(), 0, 0, "Rice crackers");
		tab(main, "itemQna");
		ViewGroup rows = (ViewGroup) screen(main).findViewById(R.id.inquiry_wrapper);
		int before = rows.getChildCount();
		Fragment qna = current(main).getChildFragmentManager().findFragmentByTag("itemQna");
		// Builds the package-private Q&A callback by reflection, bound to the tab's fragment, to
		// feed it a hand-made answer.
		IHttpCallBack answer = ReflectionHelpers.callConstructor(Class.forName(ShoppingDetailFragment.class.getPackage().getName() + ".ItemQnaListCallBack").asSubclass(IHttpCallBack.class),
				ClassParameter.from(ShoppingDetailFragment.ItemQnaFragment.class, qna));
		NetBean bean = new NetBean();
		// The answer carries a result code and a seller name but no question list.
		bean.JsonObject = new JSONObject("{\"result\":{\"code\":\"000\"},\"data\":{\"name\":\"Mekong Mart\"}}");
		answer.httpPostExecute(bean);
		idle();
		// Without questions the rows already shown are left as they were.
		assertEquals(before, rows.getChildCount());
	}
}

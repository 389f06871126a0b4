package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.VersionController;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.HttpManager;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.CouponRechargeExcuteTask;
import com.evsatia.mekong.common.network.commontask.OrderCancelExcuteTask;
import com.evsatia.mekong.common.network.commontask.OrderCardCancelExcuteTask;
import com.evsatia.mekong.common.network.commontask.SendPhExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.CommonUtil;
import com.evsatia.mekong.util.ContactUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calls no screen makes (issue 11): the tests are their callers, inside the running app. */
@RunWith(RobolectricTestRunner.class)
public class CallerOnlyApiTest extends AppTestBase {

	/** The phone's contacts: id, name, kind, value, type. */
	public static class Contacts extends ContentProvider {
		static final String[] COLUMNS = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Phone.NUMBER, Phone.TYPE};
		static final Object[][] ROWS = {
				{1, "Kim", Phone.CONTENT_ITEM_TYPE, "01012345678", Phone.TYPE_MOBILE},
				{1, "Kim", Phone.CONTENT_ITEM_TYPE, "02-1234-5678", Phone.TYPE_HOME},
				{2, "Lee", Phone.CONTENT_ITEM_TYPE, "+82 10-9999-8888", Phone.TYPE_MOBILE},
				{2, "Lee", Phone.CONTENT_ITEM_TYPE, "0151234", Phone.TYPE_PAGER},
				{3, "Park", Email.CONTENT_ITEM_TYPE, "park@example.com", Email.TYPE_HOME},
				{3, "Park", Phone.CONTENT_ITEM_TYPE, "(02) 555-0000", Phone.TYPE_WORK},
				{4, "Yoon", Phone.CONTENT_ITEM_TYPE, "010-1234-5678", Phone.TYPE_MOBILE},
				{5, "Choi", StructuredPostal.CONTENT_ITEM_TYPE, "04524", StructuredPostal.TYPE_HOME}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] columns = projection != null ? projection : COLUMNS;
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : ROWS) {
				// the selections used: mimetype = ?, and contact_id = ? AND mimetype = ?
				if (args != null && !(args[args.length - 1].equals(row[2]) && (args.length == 1 || args[0].equals(row[0].toString()))))
					continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					int k = Arrays.asList(COLUMNS).indexOf(columns[i]);
					values[i] = k < 0 ? null : row[k];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneBookIsReadKeptAndSent() throws Exception {
		MainActivity main = startApp(1);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		// digits only after the prefix and dashes are cut; pager, e-mail, postal-code and "(02)" rows are left out
		ArrayList<String> numbers = ContactUtil.getPhoneNumberAll(main);
		assertEquals(Arrays.asList("01012345678", "0212345678", "821099998888", "01012345678"), numbers);
		assertEquals("02-1234-5678", ContactUtil.getPhoneNumber(main, 1, Phone.TYPE_HOME));
		assertEquals("01012345678", ContactUtil.getPhoneNumber(main, 1, Phone.TYPE_MOBILE));
		assertEquals("", ContactUtil.getPhoneNumber(main, 9, Phone.TYPE_MOBILE));

		DatabaseHandler db = new DatabaseHandler(main);
		assertTrue(db.getPhData().isEmpty());	// no phone-book table yet
		db.createApplicationPHTable(db.getWritableDatabase());
		for (String number : numbers)	// digits only, as ContactUtil returns them
			db.setMyPhoneBookData("INSERT INTO " + DatabaseHandler.TABLE_PHONE_BOOK + " (phone) VALUES ('" + number + "')");
		ArrayList<String> book = db.getPhData();
		assertEquals(Arrays.asList("01012345678", "0212345678", "821099998888"), book);	// one of each

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("phone", TextUtils.join(",", book));
		NetBean sent = run(main, new SendPhExcuteTask(main, params));
		assertEquals("000", code(sent));
		assertEquals("01012345678,0212345678,821099998888", data(sent).getJSONObject("book").getString("phone"));
	}

	@Test
	public void couponChargeAddsCashOnce() throws Exception {
		MainActivity main = startApp(1);
		String user = newUser();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", user);
		params.put("coupon", "110000000011");

		NetBean charged = run(main, new CouponRechargeExcuteTask(main, params));
		assertEquals("000", code(charged));
		assertEquals(20000, data(charged).getLong("cash"));
		assertEquals(20000, request(session(user, "pw"), "about/me", "").getJSONObject("data").getLong("cash"));

		assertEquals("102", code(run(main, new CouponRechargeExcuteTask(main, params))));	// used
		params.put("coupon", "999999999999");
		assertEquals("102", code(run(main, new CouponRechargeExcuteTask(main, params))));
	}

	@Test
	public void cardOrderIsCancelled() throws Exception {
		MainActivity main = startApp(1);
		String user = newUser(), sid = session(user, "pw");
		JSONObject order = request(sid, "orderCard", "payType=1&LANG=USA&country=kr&items=" + URLEncoder.encode("[{\"itemId\":1,\"count\":1}]", "UTF-8"));
		assertEquals("0000", order.getJSONObject("result").getString("code"));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("order_id", order.getJSONObject("data").getString("orderId"));

		NetBean cancelled = run(main, new OrderCardCancelExcuteTask(main, params));
		assertEquals("000", code(cancelled));
		assertEquals("0000", data(cancelled).getJSONObject("mekongPayment").getString("cancel_result"));
		assertEquals("CANCELED", lastOrder(sid).getString("status"));
		assertEquals("104", code(run(main, new OrderCardCancelExcuteTask(main, params))));	// already cancelled
	}

	@Test
	public void unpaidOrderIsCancelled() throws Exception {
		MainActivity main = startApp(1);
		String user = newUser(), sid = session(user, "pw");	// no cash: the order waits for a deposit
		JSONObject order = request(sid, "order", "country=kr&payPoint=0&items=" + URLEncoder.encode("[{\"itemId\":1,\"count\":1}]", "UTF-8"));
		assertEquals("100", order.getJSONObject("result").getString("code"));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", user);
		params.put("orderId", order.getJSONObject("data").getString("orderId"));

		NetBean cancelled = run(main, new OrderCancelExcuteTask(main, params));
		assertEquals("000", code(cancelled));
		assertEquals("CANCELED", lastOrder(sid).getString("status"));
		assertEquals("107", code(run(main, new OrderCancelExcuteTask(main, params))));	// only an unpaid order
	}

	@Test
	public void imagesAreUploadedInEachFormAndFetchedBack() throws Exception {
		MainActivity main = startApp(1);
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.RGB_565);
		File dir = main.getCacheDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HttpManager http = HttpManager.getInstance();
		List<JSONObject> uploads = Arrays.asList(http.getPostImageUpload(main, dir.getPath(), "a.png"),
				http.getPostImageUpload(main, "b.jpg", bitmap), http.getPostImageUpload(main, dir.getPath(), "a.png", null));
		for (JSONObject upload : uploads) {
			assertEquals("000", upload.getJSONObject("result").getString("code"));
			Bitmap fetched = CommonUtil.getBmImg(upload.getJSONObject("data").getString("path"));
			assertEquals(4, fetched.getWidth());
			assertEquals(3, fetched.getHeight());
		}
		assertEquals(0, http.getPostImageUpload(main, dir.getPath(), "missing.png").length());
		assertNull(CommonUtil.getBmImg(""));
		assertNull(CommonUtil.getBmImg("upload/missing.png"));
	}

	@Test
	public void preloadedLastVersionIsComparedWithTheInstalledOne() {
		MainActivity main = startApp(1);
		VersionController installed = VersionController.parse(new DatabaseHandler(main).getApplication().getVersion());
		VersionController last = VersionController.parse(CommonConstant.APP_LAST_VERSION);	// from preloading
		assertEquals("1.0.0.0", last.toString());
		assertFalse(installed.needUpdate(last));

		// parts compare as numbers, the first different part decides
		assertTrue(VersionController.parse("1.2.3.4").needUpdate(VersionController.parse("1.2.3.10")));
		assertTrue(VersionController.parse("1.9.9.9").needUpdate(VersionController.parse("2.0.0.0")));
		assertFalse(VersionController.parse("2.0.0.0").needUpdate(VersionController.parse("1.9.9.9")));
		for (String malformed : new String[] {"1.2.3", "1.2.3.", "a.b.c.d", ""})
			assertThrows(IllegalArgumentException.class, () -> VersionController.parse(malformed));
	}

	/** Runs a task as the screens do, through HttpAsyncTask, and gives its result. */
	private static NetBean run(Context context, AbHttpExecuteTask task) {
		NetBean[] result = new NetBean[1];
		new HttpAsyncTask(context, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... progress) {
			}

			@Override
			public void httpProgressUpdate(int progress) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				result[0] = netBean;
			}
		}).execute(task);
		idle();
		return result[0];
	}

	private static String code(NetBean bean) throws Exception {
		return bean.JsonObject.getJSONObject("result").getString("code");
	}

	private static JSONObject data(NetBean bean) throws Exception {
		return bean.JsonObject.getJSONObject("data");
	}

	private static JSONObject request(String cookie, String path, String form) throws Exception {
		return new JSONObject(post(path, form, cookie));
	}

	private static JSONObject lastOrder(String cookie) throws Exception {
		return request(cookie, "order/history", "").getJSONObject("data").getJSONArray("orders").getJSONObject(0);
	}

}

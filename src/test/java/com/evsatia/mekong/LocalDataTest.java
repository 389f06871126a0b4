/*
 * Calls the app's local stores and converters directly: the UI string table and its file
 * serializer, the column-to-row JSON converter, and the SQLite handler's application, category and
 * card-result tables. Each test starts from Robolectric's fresh app storage, so the first checks
 * show the empty state before anything is written.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;

import com.evsatia.mekong.base.ClassSerializer;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.table.Languages;
import com.evsatia.mekong.table.Tables;
import com.evsatia.mekong.table.UIStringTable;
import com.evsatia.mekong.util.ConvertJsonUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's local stores and converters no screen calls (issue 11): the tests are their callers. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Test
	public void stringTableIsFilledSavedAndLoadedBack() throws Exception {
		assertNull(ClassSerializer.load(UIStringTable.class));	// nothing saved yet
		// A one-element array lets the lambda set a flag, as a lambda may only capture effectively
		// final locals.
		boolean[] received = new boolean[1];
		Tables.updateAll(Languages.KOR, () -> {
			received[0] = true;
			// The callback's type needs a return value; null serves.
			return null;
		});
		assertTrue(received[0]);
		assertEquals(Languages.KOR, Tables.currentLanguages);
		UIStringTable table = Tables.getUIStringTable();
		assertEquals("쇼핑", table.getValue(UIStringTable.strShopping));
		// An unknown key yields an empty string, not null.
		assertEquals("", table.getValue("unknown"));

		assertTrue(ClassSerializer.save(UIStringTable.class, table));
		// The file lands in the app's files folder, named Mekong followed by the class's full
		// name.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Mekong" + UIStringTable.class.getName()).isFile());
		UIStringTable loaded = (UIStringTable) ClassSerializer.load(UIStringTable.class);
		// Loading gives a new object read back from the file, not the saved one.
		assertNotSame(table, loaded);
		assertEquals("쇼핑", loaded.getValue(UIStringTable.strShopping));
	}

	@Test
	public void columnsBecomeRows() throws Exception {
		// Row i takes element i of every column: {a:[1,2], b:[x,y]} gives {a:1,b:x} and {a:2,b:y}.
		JSONArray rows = ConvertJsonUtil.converJSONArray(new JSONObject("{\"a\":[1,2],\"b\":[\"x\",\"y\"]}"));
		assertEquals("[{\"a\":1,\"b\":\"x\"},{\"a\":2,\"b\":\"y\"}]", rows.toString());
		// the last column sets the row count; a shorter column leaves its key out of the extra rows
		rows = ConvertJsonUtil.converJSONArray(new JSONObject("{\"a\":[1],\"b\":[\"x\",\"y\"]}"));
		assertEquals("[{\"a\":1,\"b\":\"x\"},{\"b\":\"y\"}]", rows.toString());
		// A null input gives an empty array rather than an exception.
		assertEquals(0, ConvertJsonUtil.converJSONArray(null).length());
	}

	@Test
	public void applicationRowCategoriesAndCardResultsAreKept() throws Exception {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// a fresh install: no application table, no phone-book table, no TBL_USER_PHONE
		assertFalse(db.isTableExists(DatabaseHandler.TABLE_APPLICATION));
		// Reading the application row before its table exists throws rather than returning null.
		assertThrows(SQLiteException.class, db::getApplication);
		assertTrue(db.getCategorys(CommonConstant.MY_CATEGORY_TYPE_SHOP, "USA").isEmpty());
		assertTrue(db.getPhData().isEmpty());
		assertEquals(0, db.getPhoneContactList_Local_NonWhoWho().length());

		db.createApplicationTable(db.getWritableDatabase());
		assertTrue(db.isTableExists(DatabaseHandler.TABLE_APPLICATION));
		db.addAppliation(CommonConstant.MY_DEFAULT_APP_VERSION, "USA", CommonConstant.MY_DEFAULT_APP_PUSH_YES, 1, 0);
		// The version set here is what getApplication then returns.
		db.appCurrentAppVersionUpdate("1.0.1.0");
		ApplicationInformation app = db.getApplication();
		assertEquals("1.0.1.0", app.getVersion());
		app.setLanguage("KOR");
		// Updating the language leaves the version and the data version (1, from addAppliation) as
		// they were.
		db.updateApplicationTable(app);
		app = db.getApplication();
		assertEquals("KOR", app.getLanguage());
		assertEquals("1.0.1.0", app.getVersion());
		assertEquals(1, app.getDataVersion());

		db.addCategory(category("S_FOOD", "Food", "USA", 0));
		db.addCategory(category("S_FOOD", "음식", "KOR", 0));
		db.addCategory(category("S_LIFE", "Living", "USA", 1));
		// Only rows in the asked language come back: two S_FOOD rows in different languages give
		// one KOR entry, keyed by its display order 0.
		Map<Integer, Category> kor = db.getCategorys(CommonConstant.MY_CATEGORY_TYPE_SHOP, "KOR");
		assertEquals(1, kor.size());
		assertEquals("음식", kor.get(0).getTitle());
		assertEquals("[]", kor.get(0).getSubCodes());
		// The default lookup finds the USA Living row under key 1, its display order.
		Map<Integer, Category> usa = db.getCategorysDefault(CommonConstant.MY_CATEGORY_TYPE_SHOP);
		assertEquals("Living", usa.get(1).getTitle());

		// A positive id means the row was inserted.
		assertTrue(db.insertCardRes("0000", "77", "Rice crackers", "10000", "USA", "1", "T1", "20261216", "01", "02", "A1") > 0);
		JSONObject row = db.selectResTable().getJSONObject(0);
		assertEquals("77", row.getString("order_id"));
		assertEquals("USA", row.getString("LANG"));
		// Deleting by order id removes the row, leaving the table empty.
		assertTrue(db.deleteCardRes("77"));
		assertEquals(0, db.selectResTable().length());

		// Creates the country table from its schema constant alone; no rows are added.
		db.getWritableDatabase().execSQL(CommonConstant.DATABASE_CREATE_COUNTRYS);	// the country list's schema
		assertTrue(db.isTableExists(CommonConstant.DATABASE_TABLE_COUNTRYS));

		db.dropApplicationTable(db.getWritableDatabase());
		assertFalse(db.isTableExists(DatabaseHandler.TABLE_APPLICATION));
	}

	private static Category category(String code, String title, String lang, int order) {
		Category c = new Category();
		c.setCode(code);
		c.setTitle(title);
		c.setType(CommonConstant.MY_CATEGORY_TYPE_SHOP);
		c.setEvent("N");
		c.setLnag(lang);
		c.setDisplayOrder(order);
		c.setSubCodes("[]");
		return c;
	}
}

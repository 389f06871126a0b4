/*
 * Wraps one SQLite database for the app through SQLiteOpenHelper: onCreate builds the category,
 * cart and card-payment-response tables, while the application and phone book tables exist only
 * once a caller runs their create methods. Most methods open a connection with
 * getWritableDatabase, run one insert, query or statement, and close that connection before
 * returning, so no call leaves the database open for the next one. Results come back as model
 * objects, maps keyed by display order, string lists, or JSON arrays built row by row by
 * getJsonArray. Many methods catch errors, print them and return an empty result instead.
 */
package com.evsatia.mekong.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Cart;
import com.evsatia.mekong.models.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this above 1 makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and rebuilds the three onCreate tables and loses their rows.
     */
    private static final int DATABASE_VERSION = 1; 
	/**
	 * Connection shared by setMyPhoneBookData, getPhData and getShoppingCarts; each of them
	 * reassigns it and closes it in its finally block.
	 */
	private SQLiteDatabase mdb;

	private static final String DATABASE_NAME = "mekongDataBaseManager";
	/**
	 * Not made in onCreate; createApplicationPHTable builds it with the single text column phone.
	 */
	public static final String TABLE_PHONE_BOOK = "myphonebook";
	public static final String TABLE_CATEGORY = "category";
	private static final String CATEGORY_CODE = "code";
	private static final String CATEGORY_SUB_CODE = "subCode"; 
	private static final String CATEGORY_TITLE = "title";
	private static final String CATEGORY_TYPE = "type";
	private static final String CATEGORY_EVENT = "event";
	private static final String CATEGORY_DISPLAY_OREDER = "displayOrder";
	private static final String CATEGORY_LANG = "lang";

	public static final String TABLE_SHOPPING_CART = "cart";
	private static final String SHOPPING_CART_SEQ = "seq";
	private static final String SHOPPING_CART_ITEM_ID = "item_id";
	private static final String SHOPPING_CART_COUNT = "count";
	private static final String SHOPPING_CART_REG_DT = "reg_dt";
	private static final String SHOPPING_CART_SELECTED_OPTIONS = "selected_options";

	public static final String TABLE_SHOPPING_CARD_RES = "card_res";
	private static final String SHOPPING_CARD_SEQ = "seq";			//PRIMARY KEY INTEGER
	private static final String SHOPPING_CARD_RESULT_CODE = "result_code";		//## 응답코드
	private static final String SHOPPING_CARD_ORDER_ID = "order_id";			//## 주문번호
	private static final String SHOPPING_CARD_PRODUCT_NAME = "product_name";		//## 상품명
	private static final String SHOPPING_CARD_AMOUNT = "amount";			//## 결제금액
	private static final String SHOPPING_CARD_LANG = "LANG";
	private static final String SHOPPING_CARD_PAY_TYPE = "pay_type";
	private static final String SHOPPING_CARD_TRANSACTION_NO = "transaction_no";
	private static final String SHOPPING_CARD_TRADE_DATE = "trade_date";
	private static final String SHOPPING_CARD_ISS_CODE = "iss_code";
	private static final String SHOPPING_CARD_AQU_CODE = "aqu_code";
	private static final String SHOPPING_CARD_AUTH_NO = "auth_no";


	/**
	 * Not made in onCreate; createApplicationTable builds it, and updateApplicationTable drops and
	 * rebuilds it on every call.
	 */
	public static final String TABLE_APPLICATION = "application";
	private static final String APPLICATION_VERSION = "version";
	private static final String APPLICATION_LANGUAGE = "lang";
	private static final String APPLICATION_DATA_VERSION = "data_version";
	private static final String APPLICATION_NOTICE_SEQ = "notice_seq";
	private static final String APPLICATION_PUSH = "push";

	private static final String PHONE_BOOK_DATA = "phone";

	public DatabaseHandler(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {

	    // Column order fixes the cursor indexes read in getCategorys: code 0, title 1, type 2,
	    // event 3, displayOrder 4, lang 5, subCode 6.
	    String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "("
		    + CATEGORY_CODE + " TEXT," + CATEGORY_TITLE + " TEXT," + 
		    CATEGORY_TYPE + " TEXT," + 
		    CATEGORY_EVENT + " TEXT," + 
		    CATEGORY_DISPLAY_OREDER + " INTEGER," + 
		    CATEGORY_LANG + " TEXT," + 
		    CATEGORY_SUB_CODE + " TEXT" + ")";

	    // create a shopping cart table..
	    String CREATE_SHOPPING_CART_TABLE = "CREATE TABLE "
		    + TABLE_SHOPPING_CART + "(" + SHOPPING_CART_SEQ
		    + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		    + SHOPPING_CART_ITEM_ID + " INTEGER," 
		    + SHOPPING_CART_COUNT + " INTEGER,"
		    + SHOPPING_CART_REG_DT + " INTEGER," 
		    + SHOPPING_CART_SELECTED_OPTIONS	+ " TEXT" 
		    + ")";
	    
	    // create a shopping cart response table..
	    String CREATE_SHOPPING_CARD_RES_TABLE = "CREATE TABLE "
		    + TABLE_SHOPPING_CARD_RES + "(" + SHOPPING_CARD_SEQ
		    + " INTEGER PRIMARY KEY AUTOINCREMENT," + SHOPPING_CARD_RESULT_CODE + " TEXT,"
		    + SHOPPING_CARD_ORDER_ID + " TEXT," 
		    + SHOPPING_CARD_PRODUCT_NAME + " TEXT,"
		    + SHOPPING_CARD_AMOUNT + " TEXT," 
		    + SHOPPING_CARD_LANG + " TEXT," 
		    + SHOPPING_CARD_PAY_TYPE + " TEXT," 
		    + SHOPPING_CARD_TRANSACTION_NO + " TEXT," 
		    + SHOPPING_CARD_TRADE_DATE + " TEXT," 
		    + SHOPPING_CARD_ISS_CODE + " TEXT," 
		    + SHOPPING_CARD_AQU_CODE + " TEXT," 
		    + SHOPPING_CARD_AUTH_NO + " TEXT" + ")";
 
	    // Runs only when the database file is first created, so these three tables are the only
	    // ones a fresh database has.
	    sqlitedatabase.execSQL(CREATE_CATEGORY_TABLE);
	    sqlitedatabase.execSQL(CREATE_SHOPPING_CART_TABLE);
		sqlitedatabase.execSQL(CREATE_SHOPPING_CARD_RES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
	    // Rows in category, cart and card_res are lost here; the application and phone book tables
	    // are not dropped and keep their data.
	    sqlitedatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
	    sqlitedatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_CART);
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_CARD_RES);

	    onCreate(sqlitedatabase);
	}

	/**
	 * Plain CREATE TABLE with no IF NOT EXISTS, so calling it while the table exists throws an
	 * SQLException; updateApplicationTable drops the table first. Column order version, lang,
	 * push, data_version, notice_seq matches indexes 0 to 4 in getApplication.
	 */
	public void createApplicationTable(SQLiteDatabase sqlitedatabase) {

	    String CREATE_APPLICATION_TABLE = "CREATE TABLE " + TABLE_APPLICATION
		    + "(" + APPLICATION_VERSION + " TEXT," + APPLICATION_LANGUAGE
		    + " TEXT," + APPLICATION_PUSH + " TEXT," + APPLICATION_DATA_VERSION + " INTEGER," + APPLICATION_NOTICE_SEQ +  " INTEGER" + ")";

	    sqlitedatabase.execSQL(CREATE_APPLICATION_TABLE); 
	}
	
	/**
	 * Same precondition as createApplicationTable: the phone book table must not exist yet, or
	 * execSQL throws.
	 */
	public void createApplicationPHTable(SQLiteDatabase sqlitedatabase) {

	    String CREATE_PHONE_BOOK_TABLE = "CREATE TABLE " + TABLE_PHONE_BOOK
		    + "(" + PHONE_BOOK_DATA + " TEXT" + ")";

	    sqlitedatabase.execSQL(CREATE_PHONE_BOOK_TABLE);
	}
	
	/**
	 * 카드 결제 정보 저장 테이블생성
	 */

	public void createApplicationCardResTable(SQLiteDatabase sqlitedatabase) {
		// create a shopping cart response table..
		String CREATE_SHOPPING_CARD_RES_TABLE = "CREATE TABLE "
				+ TABLE_SHOPPING_CARD_RES + "(" + SHOPPING_CARD_SEQ
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SHOPPING_CARD_RESULT_CODE + " TEXT,"
				+ SHOPPING_CARD_ORDER_ID + " TEXT,"
				+ SHOPPING_CARD_PRODUCT_NAME + " TEXT,"
				+ SHOPPING_CARD_AMOUNT + " TEXT,"
				+ SHOPPING_CARD_LANG + " TEXT,"
				+ SHOPPING_CARD_PAY_TYPE + " TEXT,"
				+ SHOPPING_CARD_TRANSACTION_NO + " TEXT,"
				+ SHOPPING_CARD_TRADE_DATE + " TEXT,"
				+ SHOPPING_CARD_ISS_CODE + " TEXT,"
				+ SHOPPING_CARD_AQU_CODE + " TEXT,"
				+ SHOPPING_CARD_AUTH_NO + " TEXT" + ")";

		// Schema matches the card_res table built in onCreate; like the other create methods it
		// throws if the table already exists.
		sqlitedatabase.execSQL(CREATE_SHOPPING_CARD_RES_TABLE);
	}
	
	/**
	 * Runs the caller's SQL text as given, so any single non-SELECT statement is accepted, not
	 * only phone book inserts; execSQL runs only one statement per call.
	 */
	public void setMyPhoneBookData(String queries) {
		try {
		    mdb = this.getWritableDatabase();
		    mdb.execSQL(queries);
		    mdb.rawQuery("commit;", null);
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    mdb.close(); // Closing database connection
		}

    }

	
	/**
	 * Returns one entry per distinct phone value, because GROUP BY phone folds duplicates; the
	 * table's only column, phone, is read at index 0.
	 */
	public ArrayList<String> getPhData() {
	    ArrayList<String> arr = new ArrayList<String>();
    	Cursor cursor = null;
    	
    	try {
    	    String selectQuery = "SELECT * FROM "+TABLE_PHONE_BOOK+" group by phone;";
    	    mdb = this.getWritableDatabase();
    	    cursor = mdb.rawQuery(selectQuery, null);

    	    if (cursor.moveToFirst()) {
    		do {
    		    arr.add(cursor.getString(0));
    		    
    		} while (cursor.moveToNext());
    	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    // Any failure, a missing table included, replaces the partly filled list with an empty
    	    // one.
    	    arr =new ArrayList<String>();
    	} finally {
    	    if (cursor != null)
    		cursor.close();
    	    mdb.close(); // Closing database connection
    	}

    	return arr;
        }
	
	/**
	 * Recreates the application table holding a single row built from app.
	 */
	public void updateApplicationTable(ApplicationInformation app) {
		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();
		// Dropping first lets createApplicationTable succeed whether or not the table existed
		// before.
		dropApplicationTable(sqlitedatabase);
		createApplicationTable(sqlitedatabase);

		ContentValues contentvalues = new ContentValues();
		contentvalues.put(APPLICATION_VERSION, app.getVersion());
		contentvalues.put(APPLICATION_LANGUAGE, app.getLanguage());
		contentvalues.put(APPLICATION_PUSH, app.getPush());
		contentvalues.put(APPLICATION_DATA_VERSION, app.getDataVersion());
		contentvalues.put(APPLICATION_NOTICE_SEQ, app.getLastCheckedNoticeSeq());
		sqlitedatabase.insert(TABLE_APPLICATION, null, contentvalues);
		sqlitedatabase.close();
	}

	public void dropApplicationTable(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATION);
	}


	/**
	 * Each call inserts a new row with its own autoincrement seq, even for an item already in the
	 * cart; getShoppingCarts later folds rows by item_id. The date is stored as epoch milliseconds
	 * and the options as Gson JSON text.
	 */
	public void addShoppingCart(Cart cart) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(SHOPPING_CART_ITEM_ID, cart.getItemId());
		contentvalues.put(SHOPPING_CART_COUNT, cart.getCount());
		contentvalues.put(SHOPPING_CART_REG_DT, cart.getRegDt().getTime());

		Gson gson = new Gson();
		contentvalues.put(SHOPPING_CART_SELECTED_OPTIONS , gson.toJson(cart.getSelectedOptions()));
		Log.d("dd??", gson.toJson(cart.getSelectedOptions()));

		database.insert(TABLE_SHOPPING_CART, null, contentvalues);
		database.close();

	}

	public boolean removeShoppingCart(Long seq) {
		SQLiteDatabase database = this.getWritableDatabase();
		boolean result = false;

		// The argument is compared with item_id, so all cart rows holding that item id are
		// deleted; true means delete reported at least one removed row.
		if(database.delete(TABLE_SHOPPING_CART, SHOPPING_CART_ITEM_ID + "='" + seq + "';", null) > 0)
			result = true;

		database.close();

		Log.d("delete", seq + " " +  result);

		return result;
	}

	/**
	 * Each row becomes a JSON object keyed by column name with string values, via getJsonArray.
	 * The cutoff is now minus 300000 ms: at 1,000,300,000 only rows with reg_dt above
	 * 1,000,000,000 pass, since reg_dt's integer affinity makes the quoted number compare
	 * numerically. GROUP BY item_id gives one row per item, with SQLite picking which of that
	 * item's rows supplies the other columns. On an exception the empty array is returned.
	 */
	public JSONArray getShoppingCarts() {

		JSONArray retJsonArray = new JSONArray();
		try {
			// only cart entries registered within the last five minutes
			String selectQuery = "SELECT * FROM cart WHERE reg_dt > '" + (System.currentTimeMillis() - 300000L) + "'" + " group by item_id";

			mdb = this.getWritableDatabase();
			Cursor result = mdb.rawQuery(selectQuery, null);
			retJsonArray = getJsonArray(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mdb.close();
		}
		return retJsonArray;
	}


	/**
	 * Appends a row without clearing the table; getApplication keeps the values of the row it
	 * visits last, and the version and language updates change every row.
	 */
	public void addAppliation(String version, String language, String push,
			int dataVersion, int lastCheckedNoticeSeq) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(APPLICATION_VERSION, version);
		contentvalues.put(APPLICATION_LANGUAGE, language);
		contentvalues.put(APPLICATION_PUSH, push);
		contentvalues.put(APPLICATION_DATA_VERSION, dataVersion);
		contentvalues.put(APPLICATION_NOTICE_SEQ, lastCheckedNoticeSeq);

		database.insert(TABLE_APPLICATION, null, contentvalues);
		database.close();
	}

	/**
	 * Each loop pass overwrites the same object, so its fields come from the last row the cursor
	 * visits; with no rows the object keeps its constructor defaults.
	 */
	public ApplicationInformation getApplication() {
		String selectQuery = "SELECT * FROM " + TABLE_APPLICATION;
		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();
		Cursor cursor = sqlitedatabase.rawQuery(selectQuery, null);
		ApplicationInformation information = new ApplicationInformation();

		if (cursor.moveToFirst()) {
			do {
				information.setVersion(cursor.getString(0));
				information.setLanguage(cursor.getString(1));
				information.setPush(cursor.getString(2));
				information.setDataVersion(cursor.getInt(3));
				information.setLastCheckedNoticeSeq(cursor.getInt(4));
			} while (cursor.moveToNext());
		}
		sqlitedatabase.close();

		return information;

	}

	public void appCurrentAppVersionUpdate(String version) {
		// No WHERE clause, so version is set on every application row.
		String updateQuery = "update " + TABLE_APPLICATION 
					+ " set version = ?";
		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();
		Cursor cursor = sqlitedatabase.rawQuery(updateQuery, new String[] { String.valueOf(version) });

		// rawQuery only prepares the UPDATE; moving the cursor is what runs it, so without this
		// block the row stays unchanged.
		if (cursor.moveToFirst()) {
			while (cursor.moveToNext()) {

			}
		}
		sqlitedatabase.close();
	}

	public void updateApplicationLanguage(String language) {
		// No WHERE clause, so lang is set on every application row.
		String updateQuery = "update " + TABLE_APPLICATION + " set lang = ?";
		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();		
		Cursor cursor = sqlitedatabase.rawQuery(updateQuery, new String[] { String.valueOf(language) });

		// Moving the cursor executes the prepared UPDATE, as in appCurrentAppVersionUpdate.
		if (cursor.moveToFirst()) {
			while (cursor.moveToNext()) {

			}
		}
		sqlitedatabase.close();

	}

	/**
	 * Values land in the columns getCategorys reads back by index; lang is taken from getLnag.
	 */
	public void addCategory(Category category) {
		
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(CATEGORY_CODE, category.getCode());
		contentvalues.put(CATEGORY_TITLE, category.getTitle());
		contentvalues.put(CATEGORY_TYPE, category.getType());
		contentvalues.put(CATEGORY_EVENT, category.getEvent());
		contentvalues.put(CATEGORY_DISPLAY_OREDER, category.getDisplayOrder());
		contentvalues.put(CATEGORY_LANG, category.getLnag());
		contentvalues.put(CATEGORY_SUB_CODE, category.getSubCodes());

		database.insert(TABLE_CATEGORY, null, contentvalues);
		database.close();

	}

	/**
	 * Each category row whose lang equals mylanguage is joined with every application row, then
	 * filtered by type. With one application row each match appears once; with none the join
	 * yields nothing, and a missing application table throws, which the catch turns into an empty
	 * map. Indexes 0 to 6 follow the category columns, and the application columns after them are
	 * not read. Keys are displayOrder, so two categories with the same order leave only the one
	 * read later.
	 */
	public Map<Integer, Category> getCategorys(String type, String mylanguage) {
		Map<Integer, Category> categoryList = new HashMap<Integer, Category>();
		String selectQuery = "SELECT * FROM " + TABLE_CATEGORY 
				+ " INNER JOIN " + TABLE_APPLICATION +" ON category.lang = ?"
				+ " WHERE type = ?";

		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(mylanguage), String.valueOf(type) });
			if (cursor.moveToFirst()) {
				do {
					Category category = new Category();
					category.setCode(cursor.getString(0));
					category.setTitle(cursor.getString(1));
					category.setType(cursor.getString(2));
					category.setEvent(cursor.getString(3));
					// displayOrder is read as text and parsed; a null value makes parseInt throw,
					// and the catch then returns an empty map.
					category.setDisplayOrder(Integer.parseInt(cursor.getString(4)));
					category.setSubCodes(cursor.getString(6));
					
					categoryList.put(category.getDisplayOrder(), category);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			categoryList = new HashMap<Integer, Category>();
		} finally {
			if(database != null)	database.close();
		}

		return categoryList;

	}
	

	/**
	 * Same join and type filter as getCategorys with the language fixed to 'USA'; subCode at index
	 * 6 is not read, so sub codes stay unset on these categories.
	 */
	public Map<Integer, Category> getCategorysDefault(String type) {
		Map<Integer, Category> categoryList = new HashMap<Integer, Category>();
		String selectQuery = "SELECT * FROM " + TABLE_CATEGORY 
				+ " INNER JOIN " + TABLE_APPLICATION +" ON category.lang = 'USA'"
				+ " WHERE type = ?";

		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(type) });
			if (cursor.moveToFirst()) {
				do {
					Category category = new Category();
					category.setCode(cursor.getString(0));
					category.setTitle(cursor.getString(1));
					category.setType(cursor.getString(2));
					category.setEvent(cursor.getString(3));
					category.setDisplayOrder(Integer.parseInt(cursor.getString(4)));
					
					categoryList.put(category.getDisplayOrder(), category);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			categoryList = new HashMap<Integer, Category>();
		} finally {
			if(database != null)	database.close();
		}

		return categoryList;

	}
	
	/**
	 * Any sqlite_master entry naming the table, such as the table itself or one of its indexes,
	 * counts; DISTINCT folds them into one row. The name match uses SQLite's default
	 * case-sensitive comparison.
	 */
	public boolean isTableExists(String table) {

	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db
		    .rawQuery(
			    "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
			    new String[] { String.valueOf(table) });
	    if (cursor != null) {
		if (cursor.getCount() > 0) {
		    cursor.close();
		    return true;
		}
		cursor.close();
	    }
	    return false;

	}

	/**
	 * Turns every row into a JSONObject of column name to getString value and closes the cursor in
	 * all cases. An empty cursor gives an empty array, since isAfterLast is already true after
	 * moveToFirst. Exceptions are swallowed, so a failure partway returns the rows converted so
	 * far.
	 */
	private JSONArray getJsonArray(Cursor result){
        JSONArray retJSONArray = new JSONArray();

		try {
		    if (result != null) {
			result.moveToFirst();
	
			while (!result.isAfterLast()) {
			    JSONObject retJSONObject = new JSONObject();

			    for (int i = 0; i < result.getColumnCount(); i++) {
				retJSONObject.put(result.getColumnName(i),
					result.getString(i));
			    }

			    retJSONArray.put(retJSONObject);

			    result.moveToNext();
			}
		    }
	
		} catch (JSONException je) {
		} catch (Exception e) {
		} finally {
		    if (result != null)
			result.close();
		}
		
		return retJSONArray;
	}

	 /**
	  * SQL keeps rows with FRIEND_FLAG 'N' and USER_PH starting with 01; the loop below then also
	  * checks the number's length, reading through a read-only connection.
	  */
	 public JSONArray getPhoneContactList_Local_NonWhoWho() {//비후즈 보유자
		 
		    JSONArray retJSONArray = new JSONArray();
			SQLiteDatabase sqLiteDB = null;
			Cursor rs = null;
			try {

			    String query =  "SELECT * "+
				    "\tFROM TBL_USER_PHONE "+
				    "\tWHERE FRIEND_FLAG = 'N' AND USER_PH like '01%' "
				    ;
			   
			    String user_ph = "";

			    sqLiteDB = this.getReadableDatabase(); // 읽기 전용 DB 객체를 포함함
			    rs = sqLiteDB.rawQuery(query, null);
			    
			    JSONObject result;
			    
			    if (rs != null) {
				while (rs.moveToNext()) {
				    result = new JSONObject();
				    // a failing row is skipped, the remaining rows are still read
				    try {
					for (int i = 0; i < rs.getColumnCount(); i++) {
					    result.put(rs.getColumnName(i),
						    rs.getString(i));
					    
					    if("USER_PH".equals(rs.getColumnName(i))){
						user_ph = rs.getString(i);
					    }
					}

					// Length must be 10 or 11 inclusive: 0101234567 (10 characters) is kept,
					// 010123 (6 characters) is dropped.
					if(user_ph.startsWith("01") && user_ph.length() >= 10 && user_ph.length() <= 11){
					    retJSONArray.put(result);
					}
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}
			    }

			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    if (rs != null)
				rs.close();
			    if (sqLiteDB != null)
				sqLiteDB.close();
			}
			return retJSONArray;
	    }

	/**
	 * Reads every card_res row, all columns but seq, into JSON through getJsonArray; keys are the
	 * column names, upper-case LANG included.
	 */
	public JSONArray selectResTable(){

		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();

		String[] sqlselect={
				SHOPPING_CARD_RESULT_CODE,
				SHOPPING_CARD_ORDER_ID,
				SHOPPING_CARD_PRODUCT_NAME,
				SHOPPING_CARD_AMOUNT,
				SHOPPING_CARD_LANG,
				SHOPPING_CARD_PAY_TYPE,
				SHOPPING_CARD_TRANSACTION_NO,
				SHOPPING_CARD_TRADE_DATE,
				SHOPPING_CARD_ISS_CODE,
				SHOPPING_CARD_AQU_CODE,
				SHOPPING_CARD_AUTH_NO
		};

		JSONArray result = new JSONArray();

		try {
			Cursor c = sqlitedatabase.query(TABLE_SHOPPING_CARD_RES, sqlselect,
					null, null, null, null, null);
			result = getJsonArray(c);
		} catch (Exception e) {
			e.printStackTrace();
			result = new JSONArray();
		} finally {
			if(sqlitedatabase!=null){
				sqlitedatabase.close();
			}
		}

		return result;

	}

	/**
	 * Returns the new row's seq from insert, which is -1 when SQLite rejects the row; a thrown
	 * exception is also mapped to -1. Every value, amount included, is stored as text.
	 */
	public long insertCardRes(String result_code,
							  String order_id, String product_name, String amount, String lang,
							  String pay_type, String transaction_no, String trade_date, String iss_code,
							  String aqu_code, String auth_no) {

		SQLiteDatabase sqlitedatabase = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		long index = 0;

		try{
			initialValues.put(SHOPPING_CARD_RESULT_CODE,	    	result_code);
			initialValues.put(SHOPPING_CARD_ORDER_ID,	    	order_id);
			initialValues.put(SHOPPING_CARD_PRODUCT_NAME,	    	product_name);
			initialValues.put(SHOPPING_CARD_AMOUNT,	    	amount);
			initialValues.put(SHOPPING_CARD_LANG,	    	lang);
			initialValues.put(SHOPPING_CARD_PAY_TYPE,	    	pay_type);
			initialValues.put(SHOPPING_CARD_TRANSACTION_NO,	    	transaction_no);
			initialValues.put(SHOPPING_CARD_TRADE_DATE,	    	trade_date);
			initialValues.put(SHOPPING_CARD_ISS_CODE,	    	iss_code);
			initialValues.put(SHOPPING_CARD_AQU_CODE,	    	aqu_code);
			initialValues.put(SHOPPING_CARD_AUTH_NO,	    	auth_no);

			index = sqlitedatabase.insert(TABLE_SHOPPING_CARD_RES, null, initialValues);
		}catch (Exception e){
			e.printStackTrace();
			index = -1;
		}finally {
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return index;
	}
	public boolean deleteCardRes(String orderId) {

		boolean result = false;
		SQLiteDatabase sqlitedatabase = null;

		try{
			sqlitedatabase = this.getWritableDatabase();

			Cursor cursor = null;

			try{

				//지움
				String query = "DELETE FROM " + TABLE_SHOPPING_CARD_RES + " WHERE " + SHOPPING_CARD_ORDER_ID + " = ?";
				// rawQuery only prepares the DELETE; the getCount call below is what steps it, so
				// the matching rows are removed there.
				cursor = sqlitedatabase.rawQuery(query, new String[] { String.valueOf(orderId) });

				if(null != cursor) {
					if(cursor.getCount() > 0) {
						cursor.close();
						result = true;
					}
				}

			}catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		}catch (Exception e) {
			e.printStackTrace();
			result = false;
			// only a failure to open the database reports false
			if (sqlitedatabase == null) {
				return result;
			}
		}finally {
			if (sqlitedatabase != null) {
		    	sqlitedatabase.close();
		    }
		}

	    return true;

	}
}

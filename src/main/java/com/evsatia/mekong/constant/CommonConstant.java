/*
 * Keeps the app's shared settings and process-wide state as static fields of one class: the server
 * base address and its path segments, SQLite create-table strings with the column names that go
 * with them, request and reply codes, JSON keys of server replies, and mutable fields for session,
 * device, shopping and board state that outlast any single screen. Final String and int fields
 * built from literals are compile-time constants, which Java inlines into callers, so changing one
 * means recompiling the code that uses it. SERVER_URL is the one final String read at run time.
 * The non-final statics are shared by all code in the process and keep their value until
 * reassigned or the process ends. Each create-table string must stay in step with the column-name
 * constants that refer to its table.
 */
package com.evsatia.mekong.constant;

import android.graphics.Typeface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use the class name and never need an instance.
 */
public class CommonConstant {
	//커스터마이징
    public static final boolean APP_VERSION = true;
	public static final String KSNET_MARKET_ID = "YOUR_KSNET_MARKET_ID";
	public static final String KSNET_SERVER_CODE_REAL = "0"; //0:Real, 1:Test
	public static final String KSNET_SERVER_CODE_TEST = "1"; //0:Real, 1:Test

    public static final boolean IS_PUBLISH = true; // 0:서버변경, 1:원본 서버

    /**
     * System.getProperty returns the default when mekong.server.url is unset. It is read once,
     * when the class is initialised, so setting the property later does not change this field. The
     * default ends with a slash, so a path below can be appended directly, e.g. SERVER_URL +
     * API_TYPE_ABOUT_ME ends in /about/me.
     */
    public static final String SERVER_URL = System.getProperty("mekong.server.url", "https://203.0.113.14/");

	public static final String API_CMD = "";
    public static final String API_TYPE_ABOUT_COUPON = "about/me/account/charge";
    public static final String API_TYPE_ABOUT_FIND = "about/findId";
    public static final String API_TYPE_ABOUT_ME = "about/me";
    public static final String API_TYPE_ABOUT_UPDATE = "about/update";
	public static final String API_TYPE_BOARD_LIST = "board/list";
	public static final String API_TYPE_CARD_CANCEL = "cancelCard";
	public static final String API_TYPE_COUNTRY = "getCouuntryList";
	public static final String API_TYPE_COUNTRY_LIST = "order/shippingprice/KOREAN"; //배송국가리스트
	/**
	 * EventList/ and the other paths ending in a slash leave their last segment open, so whatever
	 * is appended after them becomes the next path segment.
	 */
	public static final String API_TYPE_EVENT_LIST = "EventList/";
	public static final String API_TYPE_FAQ = "getFAQList";
	public static final String API_TYPE_INFORMATION_DETAIL_LIST = "information/readable/";
	public static final String API_TYPE_INFORMATION_LIST = "information/list";
	public static final String API_TYPE_NOTICE_LIST = "NoticeList/";
	public static final String API_TYPE_ORDER_CANCEL = "cancel/";
	public static final String API_TYPE_ORDER_HISTORY = "order/history";
    public static final String API_TYPE_ORDER_HISTORY2 = "order/historyV2";
    public static final String API_TYPE_ORDER_TO_CARD = "ksnetPayment";
    public static final String API_TYPE_PRELOADING = "preloading";
    public static final String API_TYPE_P_APP_DIAL = "P_APP_DIAL";
    public static final String API_TYPE_P_APP_TCR_CHECK_IN = "P_APP_TCR_CHECK_IN";
	public static final String API_TYPE_SEND_PH = "myphonebook";
	public static final String API_TYPE_SHIP_LIST = "shop/delivery/history";
	public static final String API_TYPE_SHOPPING_DETAIL_LIST = "shop/";
    public static final String API_TYPE_SHOPPING_DETAIL_LIST2 = "shop/detail/";
    public static final String API_TYPE_SHOPPING_ITEM_LIST = "shop/itemListV2";
    public static final String API_TYPE_SHOPPING_ITEM_LIST2 = "shop/itemList";
	public static final String API_TYPE_SHOPPING_LIST = "shop/listV2";
    public static final String API_TYPE_SHOPPING_LIST2 = "shop/list";
	/**
	 * These three begin with a slash, unlike the paths above, so they are written as suffixes that
	 * bring their own separator.
	 */
	public static final String API_TYPE_SHOPPING_QNA = "/qna";
	public static final String API_TYPE_SHOPPING_QNA_LIST = "/qnaList";
	public static final String API_TYPE_SHOPPING_REPLY_LIST = "/replyList";
	public static final String API_TYPE_SIGN_UP = "signup";
	/**
	 * Unlike the other paths this is a complete http URL, so it depends neither on SERVER_URL nor
	 * on the mekong.server.url property.
	 */
	public static final String ONSE_00365_REGISTER = "http://203.0.113.190/00365AppRegister";

	public static final String EMPTY = "";
    /**
     * Column names of the phone table built by DATABASE_CREATE_PHONE; _id is its autoincrement
     * primary key.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_FACE = "face";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_SHORTCUT = "shortcut";
    public static final String KEY_MEMO = "memo";
    public static final String KEY_PHONE = "phone";

    public static final String DATABASE_NAME = "dataaa";
    public static final String DATABASE_TABLE_PHONE = "phone";
    /**
     * Concatenates to "create table phone (_id integer primary key autoincrement, name
     * varchar(32), face integer,country integer, ..." up to "phone text );". SQLite does not
     * enforce the length in varchar(n); such columns only get text affinity.
     */
    public static final String DATABASE_CREATE_PHONE =
            "create table " + DATABASE_TABLE_PHONE + " ("+
            "_id integer primary key autoincrement, "+
            "name varchar(32), " +
            "face integer," +
            "country integer, "+
            "shortcut varchar(4), "+
            "memo text, " +
            "phone text " +
            ");";

    public static final String DATABASE_TABLE_RC = "recentList";
    /**
     * The time column is declared datetime, which gives it numeric affinity in SQLite, so the
     * stored form depends on what the inserting code writes. RECENT_CALL_* below names these
     * columns.
     */
    public static final String DATABASE_CREATE_RC =
            "create table " + DATABASE_TABLE_RC + " ( "+
                    "_id integer primary key autoincrement, "+
                    "time datetime, " +
                    "name varchar(32), " +
                    "cid varchar(32), "+
                    "number varchar(32),"+
                    "countrycode varchar(2) );";

    public static final String DATABASE_TABLE_USER = "user";
    /**
     * The KEY_USER_* constants below name the columns of this table. There is none for _id or for
     * agentcode except KEY_USER_AGENT_CODE.
     */
    public static final String DATABASE_CREATE_USER =
            "create table " + DATABASE_TABLE_USER + " ( "+
                    "_id integer primary key autoincrement, "+
                    "name varchar(32), " +
                    "phone varchar(16)," +
                    "mail varchar(32), "+
                    "position varchar(2), "+
                    "pin varchar(16), "+
                    "langage integer, "+
                    "recall varchar(11), "+
                    "agentcode varchar(20) );";

    /**
     * Each value must match the column spelling in DATABASE_CREATE_USER exactly, including
     * langage.
     */
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_AGENT_CODE = "agentcode";
    public static final String KEY_USER_PHONE = "phone";
    public static final String KEY_USER_MAIL = "mail";
    public static final String KEY_USER_POSITION = "position";
    public static final String KEY_USER_PIN = "pin";
    public static final String KEY_USER_LANGAGE = "langage";
    public static final String KEY_USER_RECALL = "recall";

    public static final String DATABASE_TABLE_LOCAL = "LocalCode2";
    public static final String DATABASE_CREATE_LOCAL =
            "LocalCode2 ( "+
                    "_id integer primary key autoincrement, "+
                    "code_us varchar(2), " +
                    "name_kr varchar(32)," +
                    "name_us varchar(32), "+
                    "code_num varchar(10) );";

    public static final String DATABASE_TABLE_COUNTRYS = "countrylist";
    /**
     * The seq column is declared numeric and so gets numeric affinity, while Rate is varchar(6)
     * and therefore holds text. The COUNTRY_* names below refer to these columns.
     */
    public static final String DATABASE_CREATE_COUNTRYS =
            "create table " + DATABASE_TABLE_COUNTRYS + " ( "+
                    "_id integer primary key autoincrement, "+
                    "country_alpha2_code varchar(2), " +
                    "country_name_kr varchar(32)," +
                    "country_name_us varchar(32), "+
                    "timezone varchar(10), "+
                    "gubun_mobile "+
                    "varchar(10),"+
                    "type_1 varchar(10), "+
                    "gubun_line "+
                    "varchar(10),"+
                    "type_2 varchar(10), "+
                    "viewset varchar(4), "+
                    "Rate varchar(6), "+
                    "seq numeric "+
                    ");";

	public static final int DATABASE_VERSION = 1;

//ROW 값
//_id, NUMBER, country_name_kr, country_name_us, service_country, country_alpha2_code, gubun_mobile, gubun_line, type_1, type_2, timezone, Rate, viewset, seq
	public static final int KSNET_SIGN_REQUEST_CODE = 7945; // ksnet sign request code
	public static final int KSNET_CANCEL_REQUEST_CODE = 7946; // ksnet order cancel request code
	public static final int MY_LOGIN_ACTIVITY_RESULT_CODE = 999; // 로그인 액티비티 넘기기
	public static final String MY_DEFAULT_APP_PUSH_YES = "YES";
	public static final String MY_DEFAULT_APP_PUSH_NO = "NO";
	public static final int MY_DEFAULT_APP_SEQ = 0;
	public static final int MY_DEFAULT_APP_DATA_VERSION = 0; // 어플 데이터 버전
	public static final String MY_DEFAULT_APP_VERSION = "1.0.0.0"; // 기본 값
	/**
	 * The reply codes below are Strings, not ints, so they must be compared as text; for example
	 * "000" and "0" are not equal.
	 */
	public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_RESULT = "result";
	public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_DATA = "data";
	public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_ITEM = "item";
	public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_CODE = "code";
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_000 = "000"; //존재하지 않는 경우 : 전화번호, 시리얼번호
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_102 = "102"; //서버 접속오류
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_103 = "103"; //암호 오류
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_101 = "101"; //가입 성공
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_201 = "201"; //아이디 중복 ERROR CODE
	public static final String MY_HTTP_RESULT_JSONOBJECT_CODE_401 = "401"; //유저 토큰 불일치
	public static boolean SENDCONTACT = false;
	// countrylist columns
    public static final String COUNTRY_SEQ = "seq";
    public static final String COUNTRY_ALPHA2_CODE = "country_alpha2_code";
    public static final String COUNTRY_NAME_KR = "country_name_kr";
    public static final String COUNTRY_NAME_US = "country_name_us";
    public static final String COUNTRY_GUBUN_MOBILE = "gubun_mobile";
    public static final String COUNTRY_TYPE_1 = "type_1";
    public static final String COUNTRY_GUBUN_LINE = "gubun_line";
    public static final String COUNTRY_TYPE_2 = "type_2";
    public static final String COUNTRY_VIEWSET = "viewset";
    public static final String COUNTRY_TIMEZONE = "timezone";
    /**
     * NUMBER and service_country appear in the row list above but not among the columns that
     * DATABASE_CREATE_COUNTRYS creates.
     */
    public static final String COUNTRY_NUMBER = "NUMBER";
    public static final String COUNTRY_SERVICE_COUNTRY = "service_country";
    public static final String COUNTRY_RATE = "Rate";
    /**
     * Null until something assigns a Typeface, so any code that reads it must handle null.
     */
    public static Typeface MY_KHMER_TYPE = null; // 크메르 ttf 활당

	/**
	 * Created empty when the class loads and shared by the whole process. Because the field is not
	 * final, a caller can replace the object as well as fill it.
	 */
	public static JSONObject SHOP_CATEGORY_SUB_CODES = new JSONObject();

    /**
     * ArrayList is not synchronized, so changes made from more than one thread need outside
     * locking.
     */
    public static ArrayList<String> MY_CONTACTS_ARRAY = new ArrayList<String>(); // 폰북 체크박스 리스트 담는곳

    /**
     * Column names of the recentList table, matching DATABASE_CREATE_RC.
     */
    public static final String RECENT_CALL_DATE = "time";
    public static final String RECENT_CALL_CON_NAME = "name";
    public static final String RECENT_CALL_CON_ID = "cid";
    public static final String RECENT_CALL_CON_NUMBER = "number";
    public static final String RECENT_CALL_CON_COUNTRY = "countrycode";

    //Local columns
    public static final String LOCAL_COUNTRY_ALPHA2_CODE = "code_us";
    /**
     * Together with LOCAL_COUNTRY_ALPHA2_CODE (code_us), these name the columns of LocalCode2 as
     * laid out in DATABASE_CREATE_LOCAL.
     */
    public static final String LOCAL_NAME_KR = "name_kr";
    public static final String LOCAL_NAME_US = "name_us";
    public static final String LOCAL_NUMBER = "code_num";

    public static final String BUNDLE_INSERT = "insert";
    public static final String BUNDLE_UPDATE = "update";

    public static final String RAW_CONTACT_ID = "contact_id";
    public static final String CONTACT_ID = "_id";
    public static final String CONTACT_NAME = "name";
    public static final String CONTACT_NOTE = "note";
    public static final String CONTACT_PHONE = "phone";
    public static final String CONTACT_PHONE_LIST = "phoneList";
    public static final String CONTACT_STARRED = "starred";

    public static final String LAYOUT_TYPE_LINEAR = "LinearLayout";		// layout 고정이 아닐때 사용 ... 게시판, 상품 설명 활동 ...
    public static final String LAYOUT_TYPE_RELATIVE = "Relative";		// layout 고정이 아닐때 사용 ... 게시판, 상품 설명 활동 ...
    public static final String LAYOUT_TYPE_SCROLL = "Scroll";		// layout 고정이 아닐때 사용 ... 게시판, 상품 설명 활동 ...

    public static final String MY_PARAMETER_VIEW = "VIEW";		// activity move pass parameter view name ...

    public static final String MY_CATEGORY_TYPE_SHOP = "SHOP";
    public static final String MY_CATEGORY_TYPE_BOARD = "BOARD";
    public static final String MY_CATEGORY_TYPE_INFO = "INFO";
    public static final String MY_CATEGORY_TYPE_EVENT = "EVENT";
    public static final String MY_CATEGORY_TYPE_RECHARGE_EVENT = "RECHARGE_EVENT";
    public static final String MY_DEFAULT_CATEGORY_LANG = "USA";
    public static final String MY_DEFAULT_LANGUAGE = "KOR";
    public static final String MY_DEFAULT_CATEGORY_BOARD = "B_ALL";
    public static final String MY_DEFAULT_CATEGORY_INFOMATION = "I_ALL";
    public static final String MY_DEFAULT_COUNTRY_ALPHA2_CODE = "kr";

    /**
     * Browsing state kept per section, with one set each for shopping, board and info: the
     * selected category index, the last category, the last list position and a cached array. They
     * start as 0, an empty string and an empty JSONArray.
     */
    public static int LANGUAGE_TYPE_ID = 0;
    public static int MY_SHOPPING_CATEGORY_SELECT = 0;
    public static String MY_SHOPPING_LAST_CATEGORY = "";
    public static int MY_SHOPPING_LAST_POSITION = 0;
    public static JSONArray MY_SHOPPING_TEMP_ARR = new JSONArray();

    public static int MY_BOARD_CATEGORY_SELECT = 0;
    public static String MY_BOARD_LAST_CATEGORY = "";
    public static int MY_BOARD_LAST_POSITION = 0;
    public static JSONArray MY_BOARD_TEMP_ARR = new JSONArray();

    public static int MY_INFO_CATEGORY_SELECT = 0;
    public static String MY_INFO_LAST_CATEGORY = "";
    public static int MY_INFO_LAST_POSITION = 0;
    public static JSONArray MY_INFO_TEMP_ARR = new JSONArray();

    /**
     * Cached server data that starts as empty JSON containers. The fields are not final, so a
     * caller can swap in a new object as well as add to the shared one.
     */
    public static JSONObject MY_CASH_POINT_JSONOBJECT = new JSONObject();
    public static JSONArray MY_SHOPPING_ITEM_JSONOBJECT = new JSONArray();
    public static JSONArray MY_COUNTRY_CODE_JSONOBJECT = new JSONArray();
    public static JSONArray MY_INFORMATION_JSONOBJECT = new JSONArray();
    public static JSONArray MY_BOARD_JSONOBJECT = new JSONArray();
    public static JSONArray MY_CART_JSONOBJECT = new JSONArray();

    /**
     * Parallel with MY_BANK_NAME_ARRAY by index, e.g. entry 0 of each belongs to the same bank.
     * Both hold four entries, so adding to one means adding to the other at the same position.
     */
    public static final String[] MY_BANK_ARRAY = { "bank_nh", "bank_post", "bank_shinhan", "bank_woori" };
    public static final String[] MY_BANK_NAME_ARRAY = { "농협", "우체국", "신한은행", "우리은행" };


    public static final String MY_HTTP_RESULT_401_TEXT = "401 Received...";
    public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_INFO = "informations";
    public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_ITEMS = "items";
    public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_BOARD = "boards";
    public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_ORDER = "orders";
    public static final String MY_HTTP_RESULT_JSONOBJECT_KEY_DELIVERY = "delivery";
    public static String MY_SHOPPING_CONTACT_US = ""; // 중고 장터 담당자 전화번호

    /**
     * Every MY_BEST_SHOPPING_* field is a String, even price, stock and total, and each starts
     * empty. Code that parses one as a number must allow for that default, since
     * Integer.parseInt("") throws NumberFormatException.
     */
    public static String MY_BEST_SHOPPING_ID = ""; // 메인에서 best 클릭시 필요한 아이디
    public static String MY_BEST_SHOPPING_TITLE = ""; // 메인에서 best 항목 타이틀
    public static String MY_BEST_SHOPPING_TITLE_IMG = ""; // 메인에서 best 항목 타이틀 아래에 보이는 이미지
    public static String MY_BEST_SHOPPING_TITLE_HIGHLIGHT = ""; // 비밀글
    public static String MY_BEST_SHOPPING_TITLE_SUB_TITLE = ""; // 서브 티틀
    public static String MY_BEST_SHOPPING_TITLE_ORIGIN_PRICE = ""; // 기존 가격
    public static String MY_BEST_SHOPPING_TITLE_PRICE = ""; // 특별가격
    public static String MY_BEST_SHOPPING_TITLE_STOCK = ""; // 상품의 재고
    public static String MY_BEST_SHOPPING_TITLE_DATE = ""; // 기간
    public static String MY_BEST_SHOPPING_TITLE_CATEGORY= "";
    public static String MY_BEST_SHOPPING_TITLE_TOTAL = ""; // 총건수

    /**
     * Static fields are not persisted, so this flag is false again after each process start until
     * something sets it.
     */
    public static boolean MY_LOGIN_SUCCESS = false;
    public static String MY_PASSWORD = ""; // the signed-in user's password, in memory only

    /**
     * Device and account identity fields; all start as empty strings until code in the process
     * fills them.
     */
    public static String MY_COUNTRY_NAME = ""; // 국가이름
    public static String MY_COUNTRY_CODE = ""; // 국가 코드 값 (예 - JP 일본) (예 - ID 인도네시아)
    public static String MY_GOOGLE_MAIL = ""; // 구글 메일 값 (해외계정)
    public static String MY_PHONE_NUMBER = ""; // 본인 전화번호
    public static String MY_ANI = ""; // 본인 전화번호
    public static String MY_DIVICE_MODEL = ""; // 폰 모델명
    public static String MY_IMSI_NUMBER = ""; // imsi 국가코드
    public static String MY_IMEI_NUMBER = ""; // imei 폰 단말기번호
    public static String CURRENT_LOCATION = ""; // 현재 SIM카드로 수신되는 나라
    /**
     * Held as a String, so the values in the trailing note are the texts "0" and "1", not ints.
     */
    public static String MY_APP_TYPE = ""; // 어플 타입 0은 MULTI, 1은 SINGLE
    public static String MY_AGENT = "";
    public static String MY_MSP = "";
    public static String MY_MSP_COUNTRY = "";
    public static String APP_LAST_VERSION = "";
    public static String APP_MVOIP_INFO = "";
    public static boolean IS_QUESTION_UPDATE = false; // 1:1 문의에서 수정할때

    public static boolean READ_CONTACT = false;

    public static String MY_SIM_OPERATOR = ""; // 통신사 명
    public static String MY_SIM_COUNTRY = ""; // 국가 일때만
    public static String MY_LANGUAGE = "";
    public static String MY_COUNTRY= "";
    public static String MY_SVC_COUNTRY = "";
    public static int COUNTRY_FAVORITE = 0;
    /**
     * Defaults to the text (empty), unlike the neighbouring fields, which start as empty strings.
     */
    public static String EVENT_TITLE ="(empty)"; // 이벤트 게시판 제목
    public static String EVENT_CONTENTS =""; // 이벤트 게시판 내용

    /**
     * ERROR_LOOP_COUNT starts at 1 and AGENT_LOOP_COUNT at 0. Both are mutable counters shared by
     * the whole process.
     */
    public static int ERROR_LOOP_COUNT = 1; //에러로 인해 서버 접속 재시도 횟수
    public static int AGENT_LOOP_COUNT = 0;


    /**
     * Trailing slash lets a file name be appended directly, e.g. PACK_dir + DB_name gives
     * /data/data/com.evsatia.mekong/databases/dbfile.sqlite. The path embeds the package name.
     */
    public static String PACK_dir = "/data/data/com.evsatia.mekong/databases/";
    /**
     * Joined with PACK_dir in the same way, Prepare_name gives
     * /data/data/com.evsatia.mekong/databases/prepare.sqlite.
     */
    public static String DB_name = "dbfile.sqlite";
    public static String Prepare_name = "prepare.sqlite";
    public static String UFO_MANUAL_ACCESS_NUMBER = "01300000000";

    /**
     * Process-wide flags that start false and hold whatever they were last set to until the
     * process ends.
     */
    public static boolean VERSION_MATCH = false;
    public static boolean START_UP_NETWORK = false;
    public static boolean COUNTRY_LIST_FLAG = false;	//국가리스트 마지막 단계 인지 여부

}

/*
 * Sends HTTP requests to the app server and turns the answers into JSONObjects. A BackGroundTask
 * carries one request: a form POST, a GET with a query string, or a multipart UPLOAD. It copies
 * stored cookies into the client before sending and back afterwards, and reads the body on a
 * worker thread. makeHttpRequest runs such a task and blocks until its result; callers may instead
 * subclass the task and handle the answer in onPostExecute. A loading dialog owned by this parser
 * is shown before each task and dismissed after it. checkResult then reads the server's result
 * code, sending the user to login on 401 and toasting other errors.
 */
package com.evsatia.mekong.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * These three are static, so every JSONParser and every task shares the same stream, text and
	 * parsed object; doInBackground resets them at its start.
	 */
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	/**
	 * Used to build the loading dialog and the toasts.
	 */
	Context context;

	/**
	 * One dialog per parser: tasks started from the same parser share it, and the first one to
	 * finish dismisses it.
	 */
	private Dialog _progressDialog;
	
	/**
	 * Each endpoint is a path appended to CommonConstant.SERVER_URL; those ending in a slash are
	 * completed by the caller, as HeaderManager appends the language to CONTACT_US_URI.
	 */
	public static final String CONTACT_US_URI = CommonConstant.SERVER_URL + "contact/";
	public static final String CONTACT_US_WRITE_URI = CommonConstant.SERVER_URL + "contact/write";
	
	// 게시판 관련 상수
	public static final String BOARD_REQUEST_URI = CommonConstant.SERVER_URL + "board/";
	public static final String BOARD_LIST_REQUEST_URI = CommonConstant.SERVER_URL + "board/list";
	public static final String BOARD_WRITE_REQUEST_URI = CommonConstant.SERVER_URL + "board/write";
	public static final String BOARD_WRITE_IMG_UPLOAD = CommonConstant.SERVER_URL + "board/fileUpload";
	
	// 공지사항 관련 상수
	public static final String INFORMATION_REQUEST_URI = CommonConstant.SERVER_URL + "information/";
	public static final String INFORMATION_LIST_REQUEST_URI = CommonConstant.SERVER_URL + "information/list";
	
	// 쇼핑몰 관련 상수
	public static final String SHOPPING_LIST_REQUEST_URI = CommonConstant.SERVER_URL + "shop/list";
	public static final String SHOPPING_IMG_UPLOAD = CommonConstant.SERVER_URL + "shop/option/upload";
	

	// 배송관련 상수
	public static final String COUNTRY_CODE_REQUEST_URI = CommonConstant.SERVER_URL + "order/shippingprice/KOREAN";
	public static final String DELIVERY_HISTORY_REQUEST_URI = CommonConstant.SERVER_URL + "shop/delivery/history";

	// 본인 정보 관련 상수
	public static final String MY_INFORMAATION_REQUEST_URI = CommonConstant.SERVER_URL + "about/me";
	public static final String MY_USAGE_HISTORY_REQUEST_URI = CommonConstant.SERVER_URL + "about/me/account/history";
	public static final String MY_INFORMAATION_IMG_UPLOAD = CommonConstant.SERVER_URL + "about/uploadProfileImage";
	public static final String MY_ACCOUNT_INFO_REQUEST_URI = CommonConstant.SERVER_URL + "about/me/account/info";

	// 결제 관련 상수
	public static final String PAYMENT_REQUEST_URI = CommonConstant.SERVER_URL + "payment";
	public static final String PAYMENT_ACCOUNT_CHARGE = CommonConstant.SERVER_URL + "about/me/account/charge";
	public static final String PAYMENT_ACCOUNT_CHANGE = CommonConstant.SERVER_URL + "about/me/account/change";
	public static final String PAYMENT_ACCOUNT_INFO = CommonConstant.SERVER_URL + "payment/account/info";

	// 카드 결제 관련 상수
	public static final String ORDER_TO_CARD_REQUEST_URI = CommonConstant.SERVER_URL + "orderCard";
	public static final String ORDER_CARD_CANCEL_URI = CommonConstant.SERVER_URL + "cancelCard";
	public static final String CARD_RESULT_REQUEST_URI = CommonConstant.SERVER_URL + "ksnetPayment";
	
	
	// 판매자 관련 상수
	public static final String SELLER_REQUEST_URI = CommonConstant.SERVER_URL + "shop/seller/";
	public static final String SHOP_REQUEST_URI = CommonConstant.SERVER_URL + "shop/";

	// 주문 관련 상수
	public static final String ORDER_REQUEST_URI = CommonConstant.SERVER_URL + "order";
	public static final String ORDER_HISTORY_REQUEST_URI = CommonConstant.SERVER_URL + "order/history";

	public static final String ORDER_CANCEL_URI = CommonConstant.SERVER_URL + "cancel/";

	public static final String SIGNIN_REQUEST_URI = CommonConstant.SERVER_URL + "signin";
	public static final String SIGNOUT_URI = CommonConstant.SERVER_URL + "signout";

	// 범주 (category) uri.
	public static final String GET_CATEGORYS_URI = CommonConstant.SERVER_URL + "categorys";

	public static final String GET_CATEGORYS_URI2 = CommonConstant.SERVER_URL + "categoryList";

	// 국가 (language) uri.
	public static final String GET_LANGUAGES_URI = CommonConstant.SERVER_URL + "languages";

	// preloading uri.
	public static final String PRELOADING_URI = CommonConstant.SERVER_URL + "preloading";

	// Phone book sync url
	public static final String SEND_PHONE_BOOK = CommonConstant.SERVER_URL + "myphonebook";

	String url = null;
	List<NameValuePair> nvp = null;

	public JSONParser(Context context) {
		this.context = context;

	}

	// 응답 데이터의 결과 코드를 확인합니다.
	public boolean checkResult(JSONObject jsonObject) {

		// Starts false, so every path except code "000" reports failure.
		boolean result = false;
		
		MyToast toast = new MyToast(context);
		
		// Checking result for http request from server.
		try {
			// The answer must hold {"result":{"code":...}}; a missing object or key throws
			// JSONException, which shows a generic server error toast and returns false. A null
			// jsonObject is not caught here.
			String code = jsonObject.getJSONObject("result").getString("code");

			if (code.equals("000")) {
				result = true;

			} else if (code.equals("401")) {
				// A 401 code opens LoginActivity from the main activity and shows the localized
				// login notice; the result stays false.
				Intent intent = new Intent(MainActivity.instance(),
						LoginActivity.class);
				MainActivity.instance().startActivity(intent);
				toast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
			} else {
				// Any other code shows the server's own message text to the user.
				toast.showToast(jsonObject.getJSONObject("result")

						.get("message").toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast("Server Error. Please try it later.");
		}

		return result;
	}

	// AsyncTask로 요청을 보내고 결과를 기다립니다.
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		BackGroundTask task = new BackGroundTask(url, method, params);

		JSONObject result = null;

		try {
			// execute() runs onPreExecute on this thread, and get() then waits for doInBackground,
			// so this call blocks its caller until the request ends; an interrupt or a failure
			// inside the task leaves the result null.
			result = task.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return result;
	}

	// AsyncTask로 요청을 보내고 결과를 기다립니다. multipart entity 사용.
	public JSONObject makeHttpRequest(String url, String method,
			MultipartEntity mpEntity) {
		BackGroundTask task = new BackGroundTask(url, method, mpEntity);

		JSONObject result = null;

		try {
			// Same blocking path as the form version; the method must be "UPLOAD", as only that
			// branch sends the multipart entity.
			result = task.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return result;
	}

	// async method.
	public class BackGroundTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * The form constructor replaces this empty list with the caller's list; the multipart
		 * constructor leaves it empty.
		 */
		List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		String URL = null;
		String method = null;
		MultipartEntity mpEntity;

		public BackGroundTask(String url, String method,
				List<NameValuePair> params) {
			this.URL = url;
			this.method = method;
			this.postparams = params;
		}

		public BackGroundTask(String url, String method, MultipartEntity mpEntity) {
			this.URL = url;
			this.method = method;
			// Only the UPLOAD branch reads mpEntity; postparams stays empty for this constructor.
			this.mpEntity = mpEntity;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the thread that calls execute(), so the dialog appears before the request
			// starts.
			super.onPreExecute();

			// 로딩 프로세스 설정
			settingProgressDialog(true);

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Subclasses such as the contact request in HeaderManager call this super method, and
			// it is this call that dismisses the dialog.
			super.onPostExecute(result);

			// 로딩 프로세스 설정
			settingProgressDialog(false);

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// a failed request answers null, not the previous request's answer
			is = null;
			json = "";
			jObj = null;

			try {
				// Method names are matched exactly: any value other than "POST", "GET" or "UPLOAD"
				// sends nothing and leaves is null, so the task returns null; a null method throws
				// here.
				if (method.equals("POST")) {
					DefaultHttpClient client = new DefaultHttpClient();

					// 쿠키 상태를 가져와서 쿠기스토어에 저장합니다.
					MySyncManager.syncCookiesFromAppCookieManager(URL, client);

					HttpPost post = new HttpPost(URL);
					// Form parameters go in the request body, encoded as UTF-8.
					post.setEntity(new UrlEncodedFormEntity(postparams, "UTF-8"));
					Log.d("url: ", URL);

					// The cookie copy below must follow execute, because the server may set new
					// cookies in this response.
					HttpResponse response = client.execute(post);

					// 쿠키 값이 바뀌었을 수 있으므로 이를 AppPreference에 저장합니다.
					MySyncManager.syncCookiesToAppCookieManager(URL, client);

					HttpEntity entity = response.getEntity();

					is = entity.getContent();
				} else if (method.equals("GET")) {
					Log.d("in", "here?");
					DefaultHttpClient client = new DefaultHttpClient();
					MySyncManager.syncCookiesFromAppCookieManager(URL, client);

					// For GET the same parameter list becomes a query string and the URL field is
					// changed in place; with an empty list, ".../contact/" plus the language gains
					// a trailing "?".
					String paramString = URLEncodedUtils.format(postparams,
							"utf-8");
					URL += "?" + paramString;
					Log.d("url: ", URL);
					HttpGet request = new HttpGet(URL);
					HttpResponse response = client.execute(request);

					// 쿠키 값이 바뀌었을 수 있으므로 이를 AppPreference에 저장합니다.
					MySyncManager.syncCookiesToAppCookieManager(URL, client);

					is = response.getEntity().getContent();
				} else if (method.equals("UPLOAD")) {

					DefaultHttpClient client = new DefaultHttpClient();
					MySyncManager.syncCookiesFromAppCookieManager(URL, client);
					// HTTP/1.1 is forced only for uploads.
					client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,

					HttpVersion.HTTP_1_1);
					Log.d("url: ", URL);

					HttpPost httppost = new HttpPost(URL);
					httppost.setEntity(mpEntity);

					HttpResponse response = client.execute(httppost);

					// 쿠키 값이 바뀌었을 수 있으므로 이를 AppPreference에 저장합니다.
					MySyncManager.syncCookiesToAppCookieManager(URL, client);

					is = response.getEntity().getContent();
				}

			} catch (UnsupportedEncodingException e) {
				// Network and encoding errors are only logged; is stays null and the reading step
				// below then fails in turn.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// With is still null, building the reader throws; the catch logs it and json stays
				// "", which then fails to parse, so jObj stays null.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Each line keeps a trailing newline; line breaks do not affect JSON parsing.
					sb.append(line + "\n");
				}
				is.close();
				json = sb.toString();
				Log.d("received msg", json);
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			try {
				// Only a body that is a single JSON object parses; a JSON array or plain text logs
				// an error and the task returns null.
				jObj = new JSONObject(json);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

			return jObj;
		}

	}

	/**
	 * settingProgressDialog 로딩표시
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			// A new dialog is built only when none is showing, so a second task started while the
			// first runs reuses the visible one.
			if (_progressDialog == null || !_progressDialog.isShowing()) {

				_progressDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);

				// Cancelable, so the back key can close the dialog while the request keeps
				// running.
				_progressDialog.setCancelable(true);
				// requestFeature has to come before setContentView; Android throws if a window
				// feature is requested after content is set.
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);

				_progressDialog.setContentView(R.layout.widget_progress_bar);

				TextView text = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);
				text.setText("wait");

				_progressDialog.show();
			}
		} else if (!isView && _progressDialog != null) {
			// The field keeps the dismissed dialog, so the next show sees isShowing() false and
			// builds a fresh one.
			_progressDialog.hide();
			_progressDialog.dismiss();
		}
	}

}

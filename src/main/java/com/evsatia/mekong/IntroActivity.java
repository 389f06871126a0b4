/*
 * Decides at launch between the first-run path and the normal startup chain. On first run it seeds
 * the application table, hands off to the language screen and stops. Otherwise it reads the stored
 * application row to set the global language index. It then sends two requests strictly one after
 * the other: the preloading request, whose callback fills the category table and the best-item
 * fields, and only then the country list, whose callback opens MainActivity. Both callbacks carry
 * on when their reply is missing or rejected, so a network failure never stops startup.
 */
package com.evsatia.mekong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.CountryListExcuteTask;
import com.evsatia.mekong.common.network.commontask.PreloadingExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. A first run creates the application row and goes to the language choice, which
 * comes back here. Then the app language is restored, the data no screen fetches itself is
 * loaded (categories, best item, last version, shipping countries) and MainActivity opens.
 */
public class IntroActivity extends Activity {
	/**
	 * Opened in onCreate and used again later by savePreloading, which runs from the preloading
	 * callback.
	 */
	private DatabaseHandler mdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		mdb = new DatabaseHandler(this);

		// The missing table marks a first run. Once the default row is added this branch is not
		// taken again, so when the language screen comes back here it takes the normal path.
		if (!mdb.isTableExists(DatabaseHandler.TABLE_APPLICATION)) {
			mdb.createApplicationTable(mdb.getWritableDatabase());
			mdb.addAppliation(CommonConstant.MY_DEFAULT_APP_VERSION, CommonConstant.MY_DEFAULT_LANGUAGE,
					CommonConstant.MY_DEFAULT_APP_PUSH_YES, CommonConstant.MY_DEFAULT_APP_DATA_VERSION, CommonConstant.MY_DEFAULT_APP_SEQ);

			startActivity(new Intent(this, LanguaageSelectActvity.class));
			finish();
			// finish() alone would not stop the rest of onCreate, so the return keeps the requests
			// from being sent on a first run.
			return;
		}

		ApplicationInformation appInfo = mdb.getApplication();
		String[] myLanguages = getResources().getStringArray(R.array.my_language);
		// indexOf gives -1 when the stored language is not in my_language, and Math.max turns that
		// into 0. Example: an unlisted stored language gives -1, then 0, the first language.
		CommonConstant.LANGUAGE_TYPE_ID = Math.max(0, Arrays.asList(myLanguages).indexOf(appInfo.getLanguage()));
		FormatUtil.setKmerText(this);

		// no language asked: the categories of every language are kept, for a later language change
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The stored app version is the only parameter the preloading request sends.
		params.put("version", appInfo.getVersion());

		new HttpAsyncTask(this, new Callback() {
			@Override
			public void httpPostExecute(NetBean netBean) {
				// A null here means a failed reply or a result code other than "000". The category
				// table and the best fields then keep their old values.
				JSONObject dataObj = result(netBean, false);
				if (dataObj != null) {
					savePreloading(FormatUtil.getJsObject(dataObj, "data"));
				}
				// Countries are requested only from this callback, so the two requests never
				// overlap and MainActivity opens after both have answered.
				loadCountries();
			}
		}).execute(new AbHttpExecuteTask[] { new PreloadingExcuteTask(this, params) });
	}

	private void loadCountries() {
		new HttpAsyncTask(this, new Callback() {
			@Override
			public void httpPostExecute(NetBean netBean) {
				JSONObject tempObj = result(netBean, true);
				JSONArray dataArr = FormatUtil.getJsArray(tempObj, "data");
				// An empty or missing list leaves the previously held country array in place.
				if (dataArr != null && dataArr.length() > 0) {
					CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = dataArr;
				}
				// MainActivity opens whatever the country reply was.
				startActivity(new Intent(IntroActivity.this, MainActivity.class));
				finish();
			}
		}).execute(new AbHttpExecuteTask[] { new CountryListExcuteTask(this) });
	}

	/**
	 * The reply's data: "categorys" (rows of every language, in display order, each with type,
	 * lang, code, title, event, subCodes), "best" (the main screen's best item) and "lastVersion".
	 */
	private void savePreloading(JSONObject data) {
		JSONArray categorys = FormatUtil.getJsArray(data, "categorys");
		if (categorys != null && categorys.length() > 0) {
			// The old rows are deleted only when the new list has entries, so an empty reply keeps
			// the cached categories.
			mdb.getWritableDatabase().delete(DatabaseHandler.TABLE_CATEGORY, null, null);

			// the pagers look categories up by position, so displayOrder runs 0..n-1 per type and language
			Map<String, Integer> nextOrder = new HashMap<String, Integer>();
			for (int i = 0; i < categorys.length(); i++) {
				JSONObject row = FormatUtil.getJsObject(categorys, i);
				Category category = new Category();
				category.setType(FormatUtil.getJsString(row, "type", ""));
				category.setLnag(FormatUtil.getJsString(row, "lang", ""));
				category.setCode(FormatUtil.getJsString(row, "code", ""));
				category.setTitle(FormatUtil.getJsString(row, "title", ""));
				category.setEvent(FormatUtil.getJsString(row, "event", ""));
				category.setSubCodes(FormatUtil.getJsString(row, "subCodes", ""));

				String group = category.getType() + "/" + category.getLnag();
				// Example: rows of type/lang A/en, A/en, B/en, A/km get orders 0, 1, 0, 0, because
				// each "type/lang" key keeps its own counter.
				Integer order = nextOrder.get(group);
				category.setDisplayOrder(order == null ? 0 : order);
				nextOrder.put(group, category.getDisplayOrder() + 1);

				mdb.addCategory(category);
			}
		}

		JSONObject best = FormatUtil.getJsObject(data, "best");
		// The best fields are overwritten on every successful preload, each falling back to the ""
		// default passed here.
		CommonConstant.MY_BEST_SHOPPING_ID = FormatUtil.getJsString(best, "itemId", "");
		CommonConstant.MY_BEST_SHOPPING_TITLE = FormatUtil.getJsString(best, "title", "");
		CommonConstant.MY_BEST_SHOPPING_TITLE_IMG = FormatUtil.getJsString(best, "titleImg", "");
		CommonConstant.MY_BEST_SHOPPING_TITLE_HIGHLIGHT = FormatUtil.getJsString(best, "highlight", "");
		CommonConstant.MY_BEST_SHOPPING_TITLE_SUB_TITLE = FormatUtil.getJsString(best, "subTitle", "");
		CommonConstant.MY_BEST_SHOPPING_TITLE_PRICE = FormatUtil.getJsString(best, "price", "");

		CommonConstant.APP_LAST_VERSION = FormatUtil.getJsString(data, "lastVersion", "");
	}

	/**
	 * The reply when its result code is "000", else null. The country list is read, as its other
	 * readers do, after dropping the \" pairs from its text.
	 */
	private static JSONObject result(NetBean netBean, boolean stripQuotes) {
		// An empty reply object counts the same as no reply.
		if (netBean == null || netBean.JsonObject == null || netBean.JsonObject.length() == 0)
			return null;
		// With stripQuotes the reply is turned into text, every backslash-quote pair is removed
		// and the text is parsed again. Example: a value written as "say \"hi\"" comes back as
		// "say hi".
		JSONObject tempObj = stripQuotes ? FormatUtil.getJsObject(netBean.JsonObject.toString().replace("\\\"", "")) : netBean.JsonObject;
		JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
		// Calling equals on the literal keeps a missing code from throwing; a missing code also
		// yields null.
		return "000".equals(FormatUtil.getJsString(resultObj, "code", "")) ? tempObj : null;
	}

	/**
	 * Gives the progress methods empty bodies, so the two anonymous callbacks only need to supply
	 * httpPostExecute.
	 */
	private abstract static class Callback implements IHttpCallBack {
		@Override
		public void doInBackground(Integer... progress) {
		}

		@Override
		public void httpProgressUpdate(int progres) {
		}
	}
}

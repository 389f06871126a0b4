/*
 * Shows a tabbed pager of information categories for the app's language, and fetches the user's
 * cash and point balance and an information list over HTTP. onAttach loads the stored application
 * settings; onCreateView starts both requests, builds the category map (falling back to default
 * categories with the "USA" language), and wires the tab strip to the pager. On a "000" result
 * code, each request's callback caches its JSON in a static CommonConstant field and sends
 * mHandler a message: 900 updates the balance text and 200 rebuilds the pager. One progress dialog
 * is shown when each request starts and hidden on a response or after a background wait of about
 * five seconds.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.InformationListExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationFragment extends Fragment {
	/**
	 * The adapter looks entries up by pager position from 0 to size-1, so each of those integer
	 * keys must be present or the lookup returns null.
	 */
	private Map<Integer, Category> categorys;
	/**
	 * Shared by both requests, so a response to either one hides the dialog even while the other
	 * is still pending.
	 */
	private Dialog _progressDialog;

	private final static String ARG_POSITION = "position";
	private PagerSlidingTabStrip _tabs;
	private ViewPager _pager;
	private MyPagerAdapter _adapter;
	/**
	 * Parameters for the information list request, rebuilt on every onCreateView.
	 */
	private Hashtable<String, String> params;

	private ApplicationInformation appInfo;

	private DatabaseHandler mdb;

	/**
	 * Filled in by the handler's 900 message; they stay null when onCreateView returns early.
	 */
	private TextView myCash;
	private TextView myPoint;

	private MyToast myToast = null;

	@Override
	public void onAttach(Activity activity) {
		Log.d("TestFragment", "onAttach");
		super.onAttach(activity);
		// onAttach runs before onCreateView, so appInfo is loaded by the time the language is read
		// from it.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		// Loads the Khmer typeface into a static field once; every later setTypeface call in this
		// class passes it.
		if (CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		myToast = new MyToast(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing true clears the cached balance, so each view creation starts a fresh balance
		// request.
		getMyCashAndPointObj(true);

		// First list request: category "I_ALL", lastViewId "0" and an empty query; lang is
		// replaced below if the default categories are used.
		params = new Hashtable<String, String>();
		params.clear();
		params.put("lang", appInfo.getLanguage());
		params.put("category", "I_ALL");
		params.put("lastViewId", "0");
		params.put("query", "");

		View v = inflater.inflate(R.layout.fragment_information_main, container,
				false);

		categorys = Category.getCategorys(getActivity(),
				"INFO", appInfo.getLanguage());

		if (categorys == null || categorys.size() == 0) {
			// Fall back to the default categories in English
			categorys = Category.getCategorysDefault(getActivity(),
					"INFO");
			// The list is requested in "USA" so that it matches the default categories.
			if (categorys != null && categorys.size() > 0) {
				params.put("lang", "USA");
				getMyInfoList(true, params);
			} else {
				// With no categories at all the bare view is returned before the header, pager and
				// balance views are set up, and no list request is made.
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(), R.array.info_no_item));
				return v;
			}
		} else {
			if (categorys != null && categorys.size() > 0)
				getMyInfoList(true, params);
			else {
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(), R.array.info_no_item));
				return v;
			}
		}

		HeaderManager Header = new HeaderManager(v, getActivity());
		Header.setHeaderControl(
				"list",
				FormatUtil.getLanguage(MainActivity.instance(),
						R.array.main_title_information), "0", "call_us");

		_tabs = (PagerSlidingTabStrip) v.findViewById(R.id.information_tabs);
		_pager = (ViewPager) v.findViewById(R.id.information_pager);
		_adapter = new MyPagerAdapter(getChildFragmentManager());

		// Keeps up to 16 pages on each side of the current page alive instead of recreating them.
		_pager.setOffscreenPageLimit(16);
		_pager.setAdapter(_adapter);
		if (getArguments() != null) {
			// The argument position is applied first and then overridden by the saved static
			// selection when it is in range: with 6 categories, argument 2 and saved 4 give page
			// 4, while saved 7 leaves page 2.
			_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
		}
		_tabs.setViewPager(_pager);

		_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int selectPage) {
				// Stores the selected tab in a static field so the next view creation or pager
				// rebuild reopens it.
				CommonConstant.MY_INFO_CATEGORY_SELECT = selectPage;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);

		if (categorys.size() > CommonConstant.MY_INFO_CATEGORY_SELECT) {
			_pager.setCurrentItem(CommonConstant.MY_INFO_CATEGORY_SELECT);
		}

		// My Information and Point
		myCash = (TextView) v.findViewById(R.id.info_myCash);
		myPoint = (TextView) v.findViewById(R.id.info_myPoint);
		myCash.setTypeface(CommonConstant.MY_KHMER_TYPE);
		myPoint.setTypeface(CommonConstant.MY_KHMER_TYPE);
		// Placeholders shown until the 900 message arrives.
		myCash.setText("￦ 0");
		myPoint.setText("P 0");

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("TestFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("TestFragment", "onDetach");
		super.onDetach();
	}

	/**
	 * Supplies one InformationListFragment per category, created from the category code, with the
	 * category title as the tab label.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categorys.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Fragment getItem(int position) {
			return InformationListFragment.newInstance(categorys.get(position)
					.getCode());
		}
	}

	// ----------------------- common method -------------------------//
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		// Returns the cached static value at once; when a request is started, the result arrives
		// later through mHandler, so the return value here is null if deleteObj was true.
		if (deleteObj)
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null
				|| CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0)
			getMyInformationAndCash();
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}

	private void getMyInformationAndCash() {
		this.settingProgressDialog(true);

		final IHttpCallBack back = new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... params) {
				// Waits up to 50 steps of 100 ms (5 seconds), stopping early once httpPostExecute
				// sets isCanceled; on timeout or interruption it hides the dialog by posting to
				// mHandler rather than touching it directly.
				for (int i = 1; i <= 50 && isCanceled == false; i++) {
					try {
						Thread.sleep(100); // 1000 : 1 second
						if (i == 50) {
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int values) {
			}

			@SuppressWarnings("unused")
			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the waiting loop so it does not hide a dialog again later.
				isCanceled = true;
				settingProgressDialog(false);
				if (netBean != null && netBean.JsonObject != null
						&& netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj,
							"result");
					JSONObject dataObj = FormatUtil
							.getJsObject(tempObj, "data");
					if (resultObj != null && resultObj.length() > 0
							&& dataObj != null && dataObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(
								resultObj, "code", "");
						// Only a non-empty result, non-empty data and code "000" count as success;
						// any other response leaves the cache unchanged and sends no message.
						if (!FormatUtil.isNullorEmpty(resultCodeStr)
								&& "000".equals(resultCodeStr)) {
							CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
							Message msg = new Message();
							// 900 tells the handler to refresh the cash and point text.
							msg.what = 900;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		};
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), back);
		task.execute(new AboutMeExcuteTask(getActivity()));
	}

	/* For Information */
	private JSONArray getMyInfoList(boolean deleteObj,
			Hashtable<String, String> rParams) {
		// Same cache-or-request pattern as getMyCashAndPointObj, for the information list.
		if (deleteObj)
			CommonConstant.MY_INFORMATION_JSONOBJECT = null;
		if (CommonConstant.MY_INFORMATION_JSONOBJECT == null
				|| CommonConstant.MY_INFORMATION_JSONOBJECT.length() == 0)
			getInformationList(rParams);
		return CommonConstant.MY_INFORMATION_JSONOBJECT;
	}

	private void getInformationList(Hashtable<String, String> rParams) {
		this.settingProgressDialog(true);

		final IHttpCallBack back = new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... params) {
				for (int i = 1; i <= 50 && isCanceled == false; i++) {
					try {
						Thread.sleep(100); // 1000 : 1 second
						if (i == 50) {
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int values) {
			}

			@SuppressWarnings("unused")
			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				settingProgressDialog(false);
				if (netBean != null && netBean.JsonObject != null
						&& netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj,
							"result");
					JSONObject dataObj = FormatUtil
							.getJsObject(tempObj, "data");
					if (resultObj != null && resultObj.length() > 0
							&& dataObj != null && dataObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(
								resultObj, "code", "");
						if (!FormatUtil.isNullorEmpty(resultCodeStr)
								&& "000".equals(resultCodeStr)) {
							// Caches the "informations" array from data, then message 200 makes
							// the handler rebuild the pager.
							JSONArray tempArr = FormatUtil.getJsArray(dataObj,
									"informations");
							CommonConstant.MY_INFORMATION_JSONOBJECT = tempArr;

							Message msg = new Message();
							msg.what = 200;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);

						}
					}
				}
			}
		};

		HttpAsyncTask task = new HttpAsyncTask(getActivity(), back);
		task.execute(new InformationListExcuteTask(
				getActivity(), rParams));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after the fragment is no longer added, when
			// getChildFragmentManager and its views cannot be used.
			if (!isAdded()) return;
			if (msg.what == 200) {

				// Repeats the pager and tab setup from onCreateView with a new adapter once the
				// list response has been cached.
				_adapter = new MyPagerAdapter(getChildFragmentManager());
				_pager.setOffscreenPageLimit(16);
				_pager.setAdapter(_adapter);

				if (getArguments() != null) {
					_pager.setCurrentItem(getArguments().getInt(ARG_POSITION,
							0));
				}

				_tabs.setViewPager(_pager);
				_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int selectPage) {
						CommonConstant.MY_INFO_CATEGORY_SELECT = selectPage;
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
				});

				_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);

				if (categorys.size() > CommonConstant.MY_INFO_CATEGORY_SELECT) {
					_pager.setCurrentItem(CommonConstant.MY_INFO_CATEGORY_SELECT);
				}
			} else if (msg.what == 900 && myCash != null) {
				JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
				// Missing keys default to "0", and an empty value still shows as "￦ 0" or "P 0".
				String mCash = FormatUtil.getJsString(broadObj, "cash", "0");
				String mPoint = FormatUtil.getJsString(broadObj, "point", "0");

				if (!FormatUtil.isNullorEmpty(mCash))
					myCash.setText("￦ " + FormatUtil.makeComma(mCash));
				else
					myCash.setText("￦ 0");

				if (!FormatUtil.isNullorEmpty(mPoint))
					myPoint.setText("P " + FormatUtil.makeComma(mPoint));
				else
					myPoint.setText("P 0");
			}
		}
	};

	/**
	 * true shows a new translucent dialog unless one is already showing; false hides and dismisses
	 * the current one if any.
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView == true) {
			if (_progressDialog != null && _progressDialog.isShowing()) {
			} else {
				_progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// The no-title feature has to be requested before setContentView, since Android
				// rejects window features once content is added.
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView) _progressDialog.findViewById(R.id.txtProgress))
						.setText("wait");
				_progressDialog.show();
			}
		} else if (isView == false) {
			if (_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}
}

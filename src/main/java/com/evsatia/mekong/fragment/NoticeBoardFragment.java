/*
 * Shows a list of notices fetched for the stored application language and reports an empty or
 * failed fetch with a toast. onAttach must run before onCreateView, because it sets appInfo and
 * myToast, which the view setup and the handler use. onCreateView builds the header, finds the
 * list, then starts the request task. Its callback sends a message with what 101 on any bad
 * response; otherwise setListView posts message 100, and mHandler turns that into a new adapter.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.NoticeAdapter;
import com.evsatia.mekong.adapter.RichListView;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.NoticeExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeBoardFragment extends Fragment {
	private DatabaseHandler mdb;
	private RichListView listView;
	private ApplicationInformation appInfo;
	private MyToast myToast = null;
	/**
	 * With what 100, a new NoticeAdapter is built from an empty array and the width in arg2, then
	 * the parsed rows are added to it. With what 101, the no-items text is shown. Other what
	 * values do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (msg != null && msg.obj != null
						&& !FormatUtil.isNullorEmpty(msg.obj.toString())) {
					int reWidth = msg.arg2;
					String reStr = msg.obj.toString();
					// Parses back the array text that setListView put in msg.obj.
					JSONArray arr = FormatUtil.getJsArray(reStr);
					adapter = new NoticeAdapter(getActivity(),
							R.layout.row_notice_list, new JSONArray(), reWidth);
					listView.setAdapter(adapter);
					listView.getListAdapter().add(arr);

				}
			} else if (msg.what == 101) {
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(), R.array.noticelist_no_item));
			}
			
		}
	};

	private NoticeAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdb = new DatabaseHandler(activity);
		// The language in these stored settings is read again in onCreateView to pick the request
		// language.
		appInfo = mdb.getApplication();
		if (CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notice_list, container,
				false);
		HeaderManager Header = new HeaderManager(v, getActivity());
		Header.setHeaderControl(
				"list",
				FormatUtil.getLanguage(MainActivity.instance(),
						R.array.category_setting_notice), "0", "call_us");

		listView = (RichListView) v.findViewById(R.id.frag_notice_list);
		String myLang = appInfo.getLanguage();
		// A null or empty stored language falls back to "KOR".
		if (FormatUtil.isNullorEmpty(myLang)) {
			myLang = "KOR";
		}
		callApi(myLang);
		
		return v;

	}

	private void callApi(String lang) {
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {

					// Set by httpPostExecute so that the wait loop in doInBackground stops soon
					// after the response arrives.
					private boolean isCanceled = false;

					@Override
					public void doInBackground(Integer... arg) {

						// Hide the progress dialog after about 5 seconds unless the request finished first
						for (int i = 1; i <= 50; i++) {
							if (isCanceled) {
								break;
							} else {
								try {

									Thread.sleep(100);
									if (i == 50) {
										MainActivity.instance()
												.settingProgressDialog(false);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									MainActivity.instance()
											.settingProgressDialog(false);
									break;
								}
							}
						}

					}

					@Override
					public void httpProgressUpdate(int value) {

					}

					@Override
					public void httpPostExecute(NetBean netBean) {
						// Set first, so the timeout loop does not go on after the result is
						// handled.
						isCanceled = true;
						if (netBean == null || netBean.JsonObject == null
								|| netBean.JsonObject.length() <= 0) {
							Message msg = new Message();
							msg.what = 101;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else {
							JSONObject tempObj = netBean.JsonObject;
							JSONObject resultObj = FormatUtil.getJsObject(
									tempObj, "result");
							JSONArray dataArr = FormatUtil.getJsArray(tempObj,
									"data");
							if (resultObj == null || resultObj.length() <= 0
									|| dataArr == null || dataArr.length() <= 0) {
								Message msg = new Message();
								msg.what = 101;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							} else {
								String resultCodeStr = FormatUtil.getJsString(
										resultObj, "code", "");
								if (FormatUtil.isNullorEmpty(resultCodeStr)) {
									Message msg = new Message();
									msg.what = 101;
									msg.arg1 = 1;
									mHandler.sendMessage(msg);
								} else if ("000".equals(resultCodeStr)) {
									// 加载完毕的操作
									setListView(dataArr);

								} else {
									Message msg = new Message();
									msg.what = 101;
									msg.arg1 = 1;
									mHandler.sendMessage(msg);
								}
							}

						}

						// Runs after every branch, so the dialog is hidden whether the list loaded
						// or not.
						MainActivity.instance().settingProgressDialog(false);
					}
				});
		task.execute(new NoticeExcuteTask(getActivity(), lang));

	}

	private void setListView(JSONArray dataArray) {
		// If the fragment is no longer attached, getActivity() cannot give a window, so it returns
		// without posting any message.
		if (!isAdded()) return;
		int ActivityWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		// The caller has already rejected an empty array, so this branch only matters for other
		// callers.
		if (dataArray == null || dataArray.length() <= 0) {
			Message msg = new Message();
			msg.what = 101;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 100;
			// The rows travel as text in msg.obj, and the screen width travels in arg2, so that
			// the handler rebuilds the adapter instead of this callback.
			msg.obj = dataArray.toString();
			msg.arg1 = 1;
			msg.arg2 = ActivityWidth;
			mHandler.sendMessage(msg);
		}

	}
}

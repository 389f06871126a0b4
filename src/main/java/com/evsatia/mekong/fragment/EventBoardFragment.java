/*
 * Shows the event list. The header title joins the event and notice labels, and events are
 * requested for the stored language, defaulting to "KOR", through HttpAsyncTask with an
 * EventExcuteTask. The callback accepts only a result code "000" with non-empty data. setListView
 * then posts the array as a string, along with the screen width, to mHandler, which builds the
 * list on its handler. Missing data posts message 101 instead, which shows a no-items toast. The
 * progress dialog is switched on before the request and off when the result arrives or the wait
 * loop ends.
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
import com.evsatia.mekong.adapter.EventAdapter;
import com.evsatia.mekong.adapter.RichListView;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.EventExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBoardFragment extends Fragment{

	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	private RichListView listView;

	/**
	 * Recreated each time message 100 arrives; it starts empty and receives the rows afterwards.
	 */
	private EventAdapter adapter;
	
	private MyToast myToast = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		
		myToast = new MyToast(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_list, container, false);
		HeaderManager Header = new HeaderManager(v, getActivity());
		String eventTitle = FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_event) +"/"+ FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_notice);
		Header.setHeaderControl("list",eventTitle, "0", "call_us");
		listView = (RichListView) v.findViewById(R.id.frag_event_list);
		String myLang = appInfo.getLanguage();
		// An empty stored language falls back to "KOR" for the request.
		if(FormatUtil.isNullorEmpty(myLang))
			myLang = "KOR";  

		callApi(myLang, "EVENT");
		
		return v;
	}
	// call api
	private void callApi(String lang, String type){
		// 프로그래스바 활성화
		MainActivity.instance().settingProgressDialog(true);
		// The dialog shown just above is hidden by whichever comes first: the result callback or
		// the end of the wait loop.
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			
			// Shared by the wait loop and the result callback; the callback sets it so the loop
			// stops on its next pass.
			private boolean isCanceled = false;

			@Override
			public void httpProgressUpdate(int progress) {
			}
			
			@Override
			public void doInBackground(Integer... args) {
				// Each pass sleeps 100 ms, so 50 passes take about 5 s. A result arriving earlier
				// sets isCanceled and the loop breaks at its next check.
				for (int i = 1; i <= 50; i++) {// 최대 50회(약 5초) 대기
					try {
						if(isCanceled)
							break;
						Thread.sleep(100);
						// Reached only after all 50 sleeps, so the dialog is hidden after about 5
						// s even if the request is still pending.
						if(i == 50){
							// 프로그래스바 비 활성화
							MainActivity.instance().settingProgressDialog(false);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						MainActivity.instance().settingProgressDialog(false);// 프로그래스바 비 활성화
						break;
					}
				}
			}
			
			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0){
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					// Array
					JSONArray dataArr = FormatUtil.getJsArray(tempObj, "data");
					// Both a result object and a non-empty data array are required; lacking either
					// posts 101. A code other than "000" with data present shows neither the list
					// nor the toast.
					if(resultObj != null && resultObj.length() > 0 && dataArr != null && dataArr.length() > 0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
							setListView(dataArr);
						}
					}else{// 데이터 없음
						Message msg = new Message();
						msg.what = 101;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				}else{// 데이터 없음
					Message msg = new Message();
					msg.what = 101;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
				// 프로그래스바 비 활성화
				MainActivity.instance().settingProgressDialog(false);
			}
		});
		// 이벤트 목록 요청
		task.execute(new EventExcuteTask(getActivity(), lang, type));
	}
	
	/************** call back.. 목록 노출 **********************/
	private Handler mHandler = new Handler() {
		// Only what values 100 (build list) and 101 (no-items toast) are handled; anything else is
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100){// 목록
				if(msg != null && msg.obj != null && !FormatUtil.isNullorEmpty(msg.obj.toString())){
					// 화면 전체 사이즈 구하기
					int reWidth = msg.arg2;
					// The array arrives as a string in obj and is parsed again here. arg2 carries
					// the screen width that setListView measured, and it is passed to the adapter.
					String reStr = msg.obj.toString();
					JSONArray arr = FormatUtil.getJsArray(reStr);
					// A fresh adapter replaces any earlier one, so a repeated result shows only
					// the new rows instead of appending to old ones.
					adapter = new EventAdapter(getActivity(), R.layout.row_event_list, new JSONArray(), reWidth);
					listView.setAdapter(adapter);
					listView.getListAdapter().add(arr);
				}
			}else if(msg.what == 101){// no item
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.eventlist_no_item));
			}
		}
	};
	
	// 목록 노출
	private void setListView(JSONArray dataArray){
		// 화면 full 사이즈 구하기
		int ActivityWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// setListView is called only after the callback has seen non-empty data, so the else
		// branch fires just for a null or empty array passed directly.
		if(dataArray != null && dataArray.length() > 0){
			Message msg = new Message();
			msg.what = 100;
			msg.obj = dataArray.toString(); 
			msg.arg1 = 1;
			msg.arg2 = ActivityWidth;
			mHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = 101;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}
	}
	
	
	

}

/*
 * Shows the signed-in user's order history together with their cash and point balances and the
 * unpaid amount still owed. Creating the view clears the shared balance cache and starts two
 * requests, one for the balance and one for the orders. Their callbacks pass results to mHandler
 * by message code. showNeedCash runs from both paths, so the unpaid figure appears once orders and
 * cash are both present, whichever arrives last. Card payment results returned to onActivityResult
 * are stored locally and then posted to the server.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.OrderHistoryAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.OrderCardResultExcuteTask;
import com.evsatia.mekong.common.network.commontask.OrderHistoryExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order History Fragment
 */
public class OrderHistoryFragment extends Fragment {

	/**
	 * Rows built by makeOrderList, keyed by the Order key constants; rows are appended on each
	 * call, and the list adapter is fed from orders, not from this list.
	 */
	private ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last order array read by callApi on a "000" response; the adapter, the row click handler,
	 * makeOrderList and showNeedCash all read it.
	 */
	private JSONArray orders = new JSONArray();
	private ListView order_history_list;
	/**
	 * Stays empty until message 900 fills it, and showNeedCash returns early while it is empty.
	 */
	private String mCash = "";   // "충전금"
	private String mPoint = "";  // "충전포인트"
	/**
	 * Sum of the positive remain values of orders whose payType is not "1"; makeOrderList rebuilds
	 * it from zero before showNeedCash reads it.
	 */
	private long remainTotal = 0;  // 파라미터명 "remain"
	
	private TextView order_history_need_cash_txt;  //  "미결제금액"
	private TextView order_history_empty_txt;   // "등록 된 구매내역이 없습니다."
	
	private TextView order_his_needCash;       // 미결제금액 텍스트
	private TextView order_history_myPoint;    // 충전포인트 텍스트
	private TextView order_history_myCash;     // 충전금 텍스트
	
	/**
	 * Used by this fragment's own settingProgressDialog; callApi shows and hides the activity's
	 * dialog instead.
	 */
	private Dialog _progressDialog;
	
	/**
	 * Rebuilt for each card result in onActivityResult before being passed to
	 * sendOrderToCardResults.
	 */
	private Hashtable<String, String> params;
	
	private DatabaseHandler mdb;
	
	 // 팝업 토스트
    private MyToast myToast = null;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets up the local database handle, the shared typeface when none is loaded yet, and the
		// toast helper before any view is built.
		mdb = new DatabaseHandler(activity);
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		myToast = new MyToast(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_history, container, false);
		HeaderManager Header = new HeaderManager(v, getActivity());
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_history_order_title), "0", "call_us");
		// Passing true drops the cached balance, so this screen always asks the server anew; the
		// return value is not used, and the figures reach the TextViews through message 900.
		getMyCashAndPointObj(true);
		order_history_need_cash_txt = (TextView) v.findViewById(R.id.order_history_need_cash_txt);
		order_his_needCash = (TextView) v.findViewById(R.id.order_his_needCash);
		order_history_empty_txt = (TextView) v.findViewById(R.id.order_history_empty_txt);
		order_history_myPoint = (TextView) v.findViewById(R.id.order_history_myPoint);
		order_history_myCash = (TextView) v.findViewById(R.id.order_history_myCash);
		
		// 폰트 타입 적용(km, en)
		order_history_need_cash_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_his_needCash.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_history_empty_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_history_myPoint.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_history_myCash.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		// 언어별 텍스트 제공
		order_history_need_cash_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_history_need_cash_txt));
		order_history_empty_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_history_order_data_not_found));
				
		order_history_list = (ListView) v.findViewById(R.id.order_history_list);
		// The callback of this request writes to order_history_list and order_history_empty_txt,
		// so both must be assigned before it runs.
		callApi();
		
		order_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The clicked position indexes orders directly, so rows must keep that array's
				// order; the whole order object goes to the detail screen as a JSON string under
				// "selectedOrder".
				JSONObject orderObj = FormatUtil.getJsObject(orders, position);
				// 서버에서 받은 데이터에 대한 유효성 검사(data 객체 체크)
                if(orderObj != null && orderObj.length() > 0) {
                	Bundle bnd = new Bundle();
            		bnd.putString("selectedOrder", orderObj.toString());
            		MainActivity.instance().changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY_DETAIL, bnd);
                } else {
            		// A missing or empty order still opens the detail screen, just with no
            		// arguments.
            		MainActivity.instance().changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY_DETAIL, null);
                }
			}
		});
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Only a successful result for request code 9999 is handled; any other result code or
	    // request is ignored.
	    if (resultCode == Activity.RESULT_OK && requestCode == 9999)
	    {
	    	
	        if (data!=null)
	        {
	        	// 결제 완료 후 결제 결과 코드 처리(데이터 확인, DB저장, API)
	        	 // Card결제 완료 후 Data받아왔을 때, Data DB저장 
	        	//결과 코드
	        	String result_code = data.getStringExtra("result_code");
	        	//주문번호
	        	String order_id = data.getStringExtra("order_id");
	        	// 상품이름
	        	String product_name = data.getStringExtra("product_name");
	        	// 결제금액
	        	String amount = data.getStringExtra("amount");
	        	//언어코드
	        	String lang = data.getStringExtra("LANG");
	        	//결제타입
	        	String pay_type = data.getStringExtra("pay_type");
	        	// 트렌젝션 번호
	        	String transaction_no = data.getStringExtra("transaction_no");
	        	// 거래일
	        	String trade_date = data.getStringExtra("trade_date");
	        	// Iss_code
	        	String iss_code = data.getStringExtra("iss_code");
	        	// aqu_code
	        	String aqu_code = data.getStringExtra("aqu_code");
	        	// auth_no
	        	String auth_no = data.getStringExtra("auth_no");
	        	
	        	// The card result is written to the local database before the upload below is
	        	// started.
	        	mdb.insertCardRes(result_code, order_id, product_name, amount, lang, pay_type, transaction_no, trade_date, iss_code, aqu_code, auth_no);
	        	
	        	// Hashtable.put throws NullPointerException for a null value, so all eleven extras
	        	// must be present for the upload to be sent; the database row above is written
	        	// either way.
	        	params = new Hashtable<String, String>();
	        	params.clear();
	        	params.put("result_code", result_code);
	        	params.put("order_id", order_id);
	        	params.put("product_name", product_name);
	        	params.put("amount", amount);
	        	params.put("LANG", lang);
	        	params.put("pay_type", pay_type);
	        	params.put("transaction_no", transaction_no);
	        	params.put("trade_date", trade_date);
	        	// The server key is "Iss_code" with a capital I, unlike the "iss_code" intent
	        	// extra it comes from.
	        	params.put("Iss_code", iss_code);
	        	params.put("aqu_code", aqu_code);
	        	params.put("auth_no", auth_no);
	        	
	        	sendOrderToCardResults(params);
	        }
	    }
	}
	
	/**
	 * 받은 Data Adapter list에 값 할당
	 * 
	 * @param orderArr
	 */
	private void getListOfOrders(JSONArray orderArr) {
		// Does nothing when the array is null or empty or the fragment is detached (getActivity()
		// is null), so the previous adapter stays; otherwise the adapter is built straight from
		// the JSON array.
		if (orderArr != null && orderArr.length() > 0 && getActivity() != null) {
			OrderHistoryAdapter orderAdapter = new OrderHistoryAdapter(getActivity(),
					R.layout.row_order_history, orderArr); 
			order_history_list.setAdapter(null);
			order_history_list.setAdapter(orderAdapter);
		}
	}

	
	/**
	 * orders DataList API
	 */
	private void callApi() {
		MainActivity.instance().settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false; 
			public void doInBackground(Integer... arg) {
				// Polls up to 50 times at 100 ms, about five seconds; on the last pass, or when
				// interrupted, it posts a hide of the dialog to mHandler, and it stops early once
				// httpPostExecute sets isCanceled.
				for (int i = 1; i <= 50; i++) {
					if(isCanceled)
						break;
					try {
						Thread.sleep(100);
						if(50 == i){
							mHandler.post(new Runnable() { public void run() { MainActivity.instance().settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { MainActivity.instance().settingProgressDialog(false); } });
						break;
					}
				}
			}
			
			public void httpProgressUpdate(int value) {
				
			}
			
			public void httpPostExecute(NetBean netBean) {
				// Stops the polling loop so it posts no further hide after the response has been
				// handled.
				isCanceled = true;
				MainActivity.instance().settingProgressDialog(false);
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0){
					JSONObject tempObj = netBean.JsonObject; 
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					
					// 서버에서 받은 데이터에 대한 유효성 검사(result, data 객체 체크)
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						// Only result code "000" counts as success; any other code, or a response
						// without non-empty result and data objects, leaves the list and empty
						// text as they were.
						if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							orders = FormatUtil.getJsArray(dataObj, "orders");
							// 서버에서 받은 데이터에 대한 유효성 검사(orders 객체 체크)
							if(orders != null && orders.length() > 0) {
								Message msg = new Message();
								msg.what = 1200;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
								// remainTotal is read in showNeedCash, so the rows are summed here, not in message 1200
								makeOrderList(orders);
								
								showNeedCash();
							}else{
								// An empty or missing orders array hides the list and shows the
								// empty-state text instead.
								order_history_list.setVisibility(View.GONE);
								order_history_empty_txt.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});
		task.execute(new AbHttpExecuteTask[] {	
				new OrderHistoryExcuteTask(getActivity()) });
	}

	/**
	 * The unpaid amount less the cash, once both the orders and the cash (message 900) are in,
	 * whichever comes last.
	 */
	private void showNeedCash() {
		// Returns until orders are loaded and mCash has been set by message 900, so whichever of
		// the two responses is handled second produces the figure.
		if (orders == null || orders.length() == 0 || FormatUtil.isNullorEmpty(mCash))
			return;
		// 서버에서 받은 데이터에 대한 유효성 검사(현재 충전금 / remainTotal 체크)
		int cashRemain = 0;
		try {
			// An unparsable cash string leaves cashRemain at 0, so the full unpaid total is shown.
			cashRemain = Integer.parseInt(mCash);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		int remainPrice = 0;
		try {
			remainPrice = (int)remainTotal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// For example, remainTotal 15000 and cash "5000" give 10000, sent as message 500 with the
		// currency prefix and makeComma formatting; cash "20000" gives -5000, and any difference
		// of zero or less sends message 501, which shows zero.
		if(remainPrice - cashRemain > 0){
			String sumRemains = "\uffe6 " + FormatUtil.makeComma(String.valueOf(remainPrice - cashRemain));
			Message msg2 = new Message();
			msg2.what = 500;// 미결제금액
			msg2.obj = sumRemains;
			msg2.arg1 = 1;
			mHandler.sendMessage(msg2);
			
		}else{
			Message msg3 = new Message();
			msg3.what = 501;// 미결제금액
			msg3.arg1 = 1;
			mHandler.sendMessage(msg3);
		}
	}
	
	 @Override
	    public void onResume() {
	    	super.onResume();
	    }
	    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 데이터 가공
	 * @param arr
	 */
	private void makeOrderList(JSONArray arr) {
		try {
			// Reset so a repeated load does not add to the previous total.
			remainTotal = 0;
			for (int i = 0; i < arr.length(); i++) {
				// Rows are read from the orders field rather than arr; the only caller passes
				// orders, so both are the same array.
				JSONObject order = orders.getJSONObject(i);
				
				Order item = new Order();
				Gson gson = new Gson();
				// Gson maps JSON keys onto Order's public field names; keys with no matching field
				// are ignored, and absent keys leave the field null.
				item = gson.fromJson(order.toString(), Order.class);
				
				HashMap<String, Object> o = new HashMap<String, Object>();
				o.put(Order.ORDER, item);
				o.put(Order.ORDER_HISTORY_IMG, item.titleImg);
				o.put(Order.ORDER_DATE, item.orderDt);
				o.put(Order.ORDER_TITLE, item.title);
				o.put(Order.P_PRICE, "\uffe6 "+ item.price);
				o.put(Order.ORDER_PRICE, "\uffe6 "+ item.orderPrice);
				
				o.put(Order.SHIP_STATUS, item.status);
				
				// For example, remains 3000 with payType "0" and 2000 with payType "1" give a
				// total of 3000. A missing payType reads as "0". Orders with payType "1" get no
				// REMAIN entry, while a non-positive remain gets an empty one.
				if(item.remain > 0) {
					if (order != null && !"1".equals(FormatUtil.getJsString(order, "payType", "0"))) {
						remainTotal = remainTotal + item.remain;
						o.put(Order.REMAIN, "\uffe6 " + item.remain);
					} 
				}else{
					o.put(Order.REMAIN, "");
				}
				orderList.add(o);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gson target for one order; its field names must match the server's JSON keys, and the
	 * numeric fields are boxed, so a missing key leaves null.
	 */
	public static class Order {
		public Long itemId;
		public Long orderId;		
		public String orderDt;
		public String payDt;
		public String shipAddr;
		public Seller seller;
		public Long count;
		public Long payedCash;
		public Long payedPoint;
		public Long orderPrice;
		public String shipCost;
		public String status;
		public Long price;
		public String highlight;
		public String title;
		public String titleImg;
		public String subTitle;
		public Long remain;
		
		public class Seller {
			String email;
			String phone;
			String name;
		}
		
		/**
		 * Keys of the per-row maps in orderList; P_PRICE holds the item price and ORDER holds the
		 * whole parsed Order.
		 */
		private static final String REMAIN = "remain";
		private static final String SHIP_STATUS = "status";
		private static final String ORDER_HISTORY_IMG = "titleImg";
		private static final String ORDER_DATE = "orderDt";
		private static final String ORDER_TITLE = "title";
		private static final String P_PRICE = "pPrice";
		private static final String ORDER_PRICE = "orderPrice";
		private static final String ORDER = "order";
	}

	
	/**
	 * With deleteObj true the shared cache is cleared and always refetched; with false a fetch
	 * starts only when the cache is null or empty. The callback of the fetch started here fills
	 * the cache that this method returns.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		if(deleteObj)
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		 if(CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0)
			 getMyInformationAndCash();
		 return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}
	
	/**
	 * 나의 모든 정보를 가져온다.
	 */
	private void getMyInformationAndCash() {
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false; 
			public void doInBackground(Integer... arg) {
				for (int i = 1; i <= 50; i++) {
					if(isCanceled)
						break;
					try {
						Thread.sleep(100);
						if(50 == i){
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}
			
			public void httpProgressUpdate(int value) {
				
			}
			
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				settingProgressDialog(false);
				// 서버에서 받은 데이터에 대한 유효성 검사(netBean, netBean.JsonObject 객체 체크)
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0){
					JSONObject tempObj = netBean.JsonObject; 
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					// 서버에서 받은 데이터에 대한 유효성 검사(result, data 객체 체크)
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							// The balance goes into the shared CommonConstant cache, and message
							// 900 reads it from there rather than from the message.
							CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
							Message msg = new Message();
							msg.what = 900; // 성공
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)) { // Invalid token분기처리
							// On other non-empty codes dataObj is still cached, so message 900
							// code must not assume the cache means success.
							Message msg = new Message();
							// Code "401" sends the user to sign in again and shows a toast,
							// without touching the cache.
							msg.what = 904; // 가입 이슈
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else if (!FormatUtil.isNullorEmpty(resultCodeStr) && !"401".equals(resultCodeStr)) {
							CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
							Message msg = new Message();
							// mHandler has no branch for message 905, so for these codes the cache
							// is updated but the balance TextViews are not.
							msg.what = 905;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		});
		task.execute(new AbHttpExecuteTask[] {	
				new AboutMeExcuteTask(getActivity()) });
	}
	
	private void sendOrderToCardResults(Hashtable<String, String> params) {
		// Same polling pattern as callApi, but with this fragment's own dialog.
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false; 
			public void doInBackground(Integer... arg) {
				for (int i = 1; i <= 50; i++) {
					if(isCanceled)
						break;
					try {
						Thread.sleep(100);
						if(50 == i){
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}
			
			public void httpProgressUpdate(int value) {
				
			}
			
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				settingProgressDialog(false);
				// The server's reply is not acted on; only the progress dialog is hidden.
				if(netBean != null && netBean.JsonObject != null){
					netBean.JsonObject.length();
				}
			}
		});
		task.execute(new AbHttpExecuteTask[] {	
				new OrderCardResultExcuteTask(getActivity(),
						params) });
	}
	
	/**
     * progressDialog
     * @param isView
     */
    private void settingProgressDialog(boolean isView) {
    	if(isView) {
            // A new dialog is built only when none is showing, so a show call while one is visible
            // keeps it; the user can cancel it.
            if(_progressDialog == null || !_progressDialog.isShowing()) {
    		    _progressDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
	            _progressDialog.setCancelable(true);
	            _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	            _progressDialog.setContentView(R.layout.widget_progress_bar);
	            
	            TextView tv = (TextView)_progressDialog.findViewById(R.id.txtProgress);        
	            tv.setText("wait");
	             
	            _progressDialog.show();
            }
    	} else if(!isView && _progressDialog != null){
    		_progressDialog.hide();	
            _progressDialog.dismiss();
    	}
    }
    
    // 미결제금액, 충전금/포인트, 세션만료 핸들러      
    private Handler mHandler = new Handler(){
		// 500 and 501 set the unpaid amount, 900 loads the balances, 904 handles a rejected
		// sign-in, and 1200 fills the list.
		public void handleMessage(Message msg){
			if(msg.what == 500){
				if(msg.obj != null){
					if(!FormatUtil.isNullorEmpty(msg.obj.toString()))
						order_his_needCash.setText(msg.obj.toString());
				}
			} else if(msg.what == 501){
				order_his_needCash.setText("\uffe6 0");
				
			} else if(msg.what == 900) {  // 충전금, 포인트 분기처리
				JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;

				// Each value falls back to "0" when absent from the cached object.
				mCash = FormatUtil.getJsString(broadObj, "cash" , "0"); // "충전금"
    			mPoint = FormatUtil.getJsString(broadObj, "point", "0"); // "충전포인트"
    			
    			order_history_myPoint.setText(FormatUtil.makeComma(mPoint)); // 충전포인트()
    			order_history_myCash.setText(FormatUtil.makeComma(mCash));   // 충전금()
    			// Calling here covers the case where the orders arrived before the balance.
    			showNeedCash();
			} else if(msg.what == 901) {
				
			} else if(msg.what == 904) {  // 가입 이슈
				MainActivity.instance().goSigningActivity();
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
			} else if(msg.what == 1200) {
				getListOfOrders(orders);
				// 데이터 있을때 처리 하는 로직
				order_history_list.setVisibility(View.VISIBLE);
				order_history_empty_txt.setVisibility(View.GONE);
			}
		}
	};
	
}

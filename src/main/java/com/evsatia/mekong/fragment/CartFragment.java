/*
 * Shows the shopping cart screen by reading saved cart rows from a local database, matching them
 * against a shared list of shop items held in CommonConstant, and listing the matches through a
 * CartListAdapter. When the view is built, it starts an HTTP request for the user's cash and
 * points, and a second one for shop items if the shared item list is empty. Each request callback
 * stores its result in CommonConstant and posts a message to mHandler, which either updates the
 * coin label (900) or rebuilds the cart list (945). Tapping the order bar opens the detail screen
 * for the first checked cart item. One progress dialog is shared by both requests.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.CartListAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.ShoppingItemExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment{

	private ListView list;
	CartListAdapter mAdapter;
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	private TextView icon_coin;
	private MyToast myToast = null;
	private Activity mActivity;
	private CheckBox cart_order_check_all;
	private TextView cart_order_check_txt;
	private LinearLayout cart_order_linear;
	private TextView cart_order_txt;
	/**
	 * Filled from the cash/point object when message 900 arrives; cash and point default to "0"
	 * and account and bank to empty when a key is missing.
	 */
	private String mCash;
	private String mPoint;
	private String mAccount;
	private String mBank;
	/**
	 * Rows read from the local cart table; each row links to a shop item through its "item_id"
	 * value.
	 */
	private JSONArray cart;
	
	/**
	 * Replaced on every getMyShoppingArr call, so it holds only the latest request's parameters.
	 */
	private Hashtable<String, String> params;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// appInfo is read once here and later supplies the language for the shop item request.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		mActivity = activity;
		
		// Loads the shared Khmer typeface only once, because the text views in onCreateView apply
		// it directly.
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		
		myToast = new MyToast(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_cart, container, false);
		
		HeaderManager Header = new HeaderManager(v, getActivity());
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_cart), "call_us", "coin");
		
		// Passing true clears the cached cash object, so the cash request runs every time the view
		// is created.
		getMyCashAndPointObj(true);
		// Passing false sends the item request only when no shop items are cached yet; category
		// and query are empty, and lastViewId is "0".
		getMyShoppingArr(false, "", appInfo.getLanguage(), "0", "");
		
		// Builds the first list synchronously from whatever items are already cached; if none are
		// cached, the list starts empty and message 945 fills it later.
		cart = mdb.getShoppingCarts();
		// Replaces the shared cart array, so the adapter and the click listener see only the
		// matches built here.
		CommonConstant.MY_CART_JSONOBJECT = new JSONArray();
		
		int k = 0;
		// Each cart row keeps its first matching item, in cart order. For example, cart ids
		// "7","3" against items 3,5,7 give [item7, item3]. Rows with an empty id or no match are
		// skipped, and a repeated cart row adds the same item object twice.
		if(cart != null && cart.length() > 0 && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() > 0) {
			for(int i = 0; i < cart.length(); i++) {
				
				JSONObject cartRow = FormatUtil.getJsObject(cart, i);
				String cartItemId = FormatUtil.getJsString(cartRow, "item_id", "");
				
				for(int j = 0; j < CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length(); j++) {
					JSONObject itemObj = FormatUtil.getJsObject(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, j);
					String itemId = FormatUtil.getJsString(itemObj, "itemId", "");

					if(FormatUtil.isNullorEmpty(cartItemId) || FormatUtil.isNullorEmpty(itemId))
						continue;
					else {
						if(cartItemId.equals(itemId)) {
							try {
								// Changes the shared item object itself, so each rebuild resets
								// any earlier check state and amount to false and "1".
								itemObj.put("isCheck", false);
								itemObj.put("cartAmount", "1");
								// k counts only the matches, which keeps the cart array free of
								// gaps.
								CommonConstant.MY_CART_JSONOBJECT.put(k, itemObj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							k++;
							break;
						}
					}
				}
			}
		}
		 
		mAdapter = new CartListAdapter(getActivity(), R.layout.row_cart, CommonConstant.MY_CART_JSONOBJECT);
		
		list = (ListView)v.findViewById(R.id.cart_list);
		list.setAdapter(mAdapter);
		
		
		icon_coin = (TextView)v.findViewById(R.id.icon_coin);
		icon_coin.setTypeface(CommonConstant.MY_KHMER_TYPE);
		// Shows zero until message 900 supplies the real cash value.
		icon_coin.setText("\uffe6 0");
		
		cart_order_linear = (LinearLayout)v.findViewById(R.id.cart_order_linear);
		
		cart_order_txt = (TextView)v.findViewById(R.id.cart_order_txt);
		cart_order_check_txt = (TextView)v.findViewById(R.id.cart_order_check_txt);
		
		cart_order_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cart_order_check_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		cart_order_txt.setText(
			FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_order_title)
		);
		cart_order_check_txt.setText(
			FormatUtil.getLanguage(MainActivity.instance(), R.array.my_cart_select_all)
		);
		
		cart_order_check_all = (CheckBox) v.findViewById(R.id.cart_order_check_all);
		cart_order_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays empty when no item is checked, which selects the toast branch below.
				String idds = "";
				JSONObject tempObj = new JSONObject();
				
				// Only the first checked item is used, even when several are checked.
				for(int i = 0; i< CommonConstant.MY_CART_JSONOBJECT.length(); i++) {
					tempObj = FormatUtil.getJsObject(CommonConstant.MY_CART_JSONOBJECT, i);
					
					boolean tempCheck = FormatUtil.getJsboolean(tempObj, "isCheck");
					if(tempCheck) {
						idds = FormatUtil.getJsString(tempObj, "itemId", "0");
						break;
					}
				}
				
				if(!FormatUtil.isNullorEmpty(idds)) {
					// The itemId string must be a decimal long for parseLong to accept it.
					long lItemId = Long.parseLong(idds);
					
					Bundle bnd = new Bundle();
					// Sends the whole item JSON, including isCheck and cartAmount, to the detail
					// screen along with its id.
					bnd.putString("cartValue", tempObj.toString());
					
					MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.SHOPPING_DETAIL, bnd, lItemId);
				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.cart_selected_none));
				}
			}
		});
		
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Because the request runs asynchronously, the return value after a forced clear is null; the
	 * fresh data arrives later through message 900.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		if(deleteObj)
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		
		if((CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0)) {
			getMyInformationAndCash();
		}
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}
	
	private void getMyInformationAndCash() {
		settingProgressDialog(true);
		
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),new IHttpCallBack() {
			 // Set by httpPostExecute so the wait loop below stops once the reply has been
			 // handled.
			 private boolean isCanceled = false;
			 public void doInBackground(Integer... arg)
			 {
                 // Waits at most 50 × 100 ms = 5 seconds and then hides the dialog; a reply
                 // arriving earlier ends the loop through isCanceled.
                 for (int i = 1; i <= 50; i++) {
                         if (isCanceled)
                                 break;
	                     try
	                     {
	                    	 Thread.sleep(100);
	                    	 if(i==50)
	                    	 {
	                    		 settingProgressDialog(false);	                    		 
	                    		 break;
	                    	 }
	                     }
	                     catch (InterruptedException e) {
	                    	 e.printStackTrace();
	                    	 settingProgressDialog(false);
	                    	 break;
	                     }
                 }
			 }

			 public void httpProgressUpdate(int value) {
			 };
			 
			 public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
						
				settingProgressDialog(false);
				
				// Expects a reply of the form {"result":{"code":…},"data":{…}} with both objects
				// non-empty; only code "000" counts as success.
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					
					if(resultObj != null && resultObj.length() > 0) {
						if(dataObj != null && dataObj.length() > 0) {
							String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
							if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
								CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
								// Posts the update through mHandler, which runs it on the thread
								// that created the fragment.
								Message msg = new Message();
						        msg.what = 900;
						        msg.arg1 = 1;
						        mHandler.sendMessage(msg);
							} else {
								// A "401" reply sends message 904, which the handler does not act
								// on.
								if(!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr))
								{
									Message msg = new Message();
							        msg.what = 904;
							        msg.arg1 = 1;
							        mHandler.sendMessage(msg);
								}								
							}
						}
					}
				}
			}
		  });
		task.execute(new AboutMeExcuteTask(getActivity()));
	}
	
	/**
	 * Returns the cached array; if a request is started, the return value stays null or empty
	 * until message 945 arrives.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj, String categoryStr, String lang, String lastViewId, String querys) {
		params = new Hashtable<String, String>();
		params.clear();
		params.put("category", categoryStr);
		params.put("lang", lang);
		params.put("lastViewId", lastViewId);
		params.put("query", querys);
		
		if(deleteObj)
			CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = null;
		
		if((CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null || CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0)) {
			getShoppingItems(params);
		}
		return CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT;
	}
	
	private void getShoppingItems(Hashtable<String, String> itemParams) {
		settingProgressDialog(true);
		
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),new IHttpCallBack() {
			 private boolean isCanceled = false;
			 public void doInBackground(Integer... arg)
			 {
                 for (int i = 1; i <= 50; i++) {
                         if (isCanceled)
                                 break;
	                     try
	                     {
	                    	 Thread.sleep(100);
	                    	 if(i==50)
	                    	 {
	                    		 settingProgressDialog(false);
	                    		 break;
	                    	 }
	                     }
	                     catch (InterruptedException e) {
	                    	 e.printStackTrace();
	                    	 settingProgressDialog(false);
	                    	 break;
	                     }
                 }
			 }

			 public void httpProgressUpdate(int value) {
			 };
			 
			 public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
						
				settingProgressDialog(false);
				
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					
					if(resultObj != null && resultObj.length() > 0) {
						if(dataObj != null && dataObj.length() > 0) {
							String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
							if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
								// Only a "000" reply replaces the cached items; any other reply
								// leaves them unchanged, and no message is sent.
								CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = FormatUtil.getJsArray(dataObj, "items");
								
								Message msg = new Message();
						        msg.what = 945;
						        msg.arg1 = 1;
						        mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		  });
		task.execute(new ShoppingItemExcuteTask(getActivity(), itemParams));
	}
	
	
	
	/**
	 * Acts on two codes: 900 refreshes the coin label and 945 rebuilds the cart list, while 901
	 * and 904 do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 900) {
				JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
				mCash = FormatUtil.getJsString(broadObj, "cash", "0");
				mPoint = FormatUtil.getJsString(broadObj, "point", "0");
				mAccount = FormatUtil.getJsString(broadObj, "account", "");
				mBank = FormatUtil.getJsString(broadObj, "bank", "");

				// An empty cash string still shows zero, the same as a missing key.
				if (!FormatUtil.isNullorEmpty(mCash)) {
					icon_coin.setText("\uffe6 " + FormatUtil.makeComma(mCash));
				} else {
					icon_coin.setText("\uffe6 0");
				}
			} else if (msg.what == 901) {

			} else if (msg.what == 904) {

			} 
			else if(msg.what == 945) {
				
				// Reads the cart table again so any cart changes made since onCreateView are
				// included, then repeats the same matching as onCreateView.
				cart = mdb.getShoppingCarts();
				CommonConstant.MY_CART_JSONOBJECT = new JSONArray();
				
				if(cart != null && cart.length() > 0 && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() > 0) {
					int k = 0;
					
					for(int i = 0; i < cart.length(); i++) {
						
						JSONObject cartRow = FormatUtil.getJsObject(cart, i);
						String cartItemId = FormatUtil.getJsString(cartRow, "item_id", "");
						
						for(int j = 0; j < CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length(); j++) {
							JSONObject itemObj = FormatUtil.getJsObject(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, j);
							String itemId = FormatUtil.getJsString(itemObj, "itemId", "");

							if(FormatUtil.isNullorEmpty(cartItemId) || FormatUtil.isNullorEmpty(itemId))
								continue;
							else {
								if(cartItemId.equals(itemId)) {
									try {
										itemObj.put("isCheck", false);
										itemObj.put("cartAmount", "1");
										CommonConstant.MY_CART_JSONOBJECT.put(k, itemObj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									k++;
									break;
								}
							}
						}
					}
				}
				
				// Uses the activity saved in onAttach, and skips the step if the list view has not
				// been assigned yet.
				if(list != null) {
					mAdapter = new CartListAdapter(mActivity,R.layout.row_cart, CommonConstant.MY_CART_JSONOBJECT);
					list.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * One dialog is shared by both requests and by their wait loops.
	 */
	private Dialog _progressDialog;
	private void settingProgressDialog(boolean isView) {
		if (isView)
		{
			// A new dialog is made only when none is showing, so overlapping requests share one
			// dialog, and whichever finishes first hides it for both.
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView txtProgress = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);
				txtProgress.setText("wait");
				_progressDialog.show();
			}

		} else if (!isView) {
			if (_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}
}

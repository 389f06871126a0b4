/*
 * Shows the shopping items of one category key in a paged list, with one cached fragment instance
 * per category. The first page comes from the shared array
 * CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, which getItems filters by outCategory and then by
 * the category's sub code. Further pages are requested from the server with ShoppingItemExcuteTask
 * and appended to shoppingListArr. The network callbacks then post messages to mHandler, which
 * refreshes the adapter and the "loaded/total" counter on sButton. isReceiveList blocks
 * overlapping page requests. Clicking a row saves the category, position and array in
 * CommonConstant so that onCreateView can restore them when the user comes back.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.ShoppingListAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.ShoppingItemExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingListFragment extends Fragment{

	/**
	 * Key under which newInstance stores the category string in the fragment's argument Bundle.
	 */
	private static final String ARG_CATEGORY = "category";
	private String category;
	private ListView sList;
	/**
	 * Backing data for shopAdapter and the row-click lookup; getItems, the restore step in
	 * onCreateView and the page callbacks replace or extend it.
	 */
	private JSONArray shoppingListArr = new JSONArray();
	private ShoppingListAdapter shopAdapter;
	private ApplicationInformation appInfo;
	private Hashtable<String, String> params;
	private Dialog _progressDialog;
	private MyToast myToast = null;
	/**
	 * Number of items already loaded; sent as lastViewId in the next page request and shown as the
	 * left number of the button counter.
	 */
	private int lastViewCount = 0;
	private String totList = "";
	/**
	 * Total item count parsed from the "totalList" field of the last item read; an empty, "0" or
	 * unparsable value keeps the previous total.
	 */
	private int totoListInt = 0;
	private int lastViewPos = 0;
	private int lastScrollY = 0;
	/**
	 * Written by onScroll and read by onScrollStateChanged: true while the last list row is on
	 * screen.
	 */
	private boolean lastitemVisibleFlag = false;
	/**
	 * Set to true by both page-request methods and back to false in their result callbacks;
	 * getShoppingItems does not touch it.
	 */
	private boolean isReceiveList = false;
	private Map<Integer,Category> myCategorys;
	private DatabaseHandler mdb;
	private Button sButton;
	
	/**
	 * One fragment per category string; the shown code only ever adds or replaces entries.
	 */
	private static HashMap<String, ShoppingListFragment> sShoppingListFragment = new HashMap<String, ShoppingListFragment>();
	public ShoppingListFragment(){
		
	}
	
	/**
	 * Returns the cached fragment only while it is currently added to an activity. Otherwise it
	 * builds a new one and overwrites the map entry, e.g. a cached but detached "A" is replaced by
	 * a fresh "A".
	 */
	public static ShoppingListFragment newInstance(String category) {
		ShoppingListFragment sf;
		if (sShoppingListFragment.containsKey(category) && sShoppingListFragment.get(category).isAdded()) {
			sf = sShoppingListFragment.get(category);
		} else {
			sf = new ShoppingListFragment();
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CATEGORY, category);
			sf.setArguments(bundle);
			// Set directly as well as in the arguments, because getItems and the request builders
			// read this field; onCreate sets it again from the arguments when the system re-creates
			// the fragment.
			sf.category = category;
			sShoppingListFragment.put(category, sf);
		}
	
		return sf;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Each attach opens a new DatabaseHandler; appInfo supplies the language used in every
		// request.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		// Loads the Khmer text setting only once, the first time any fragment attaches while it is
		// still unset.
		if(CommonConstant.MY_KHMER_TYPE == null){
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			category = getArguments().getString(ARG_CATEGORY);
		}
		// The list is built here only if the shared item array is already filled; otherwise
		// shoppingListArr stays empty until a page request fills it.
		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length()>0){
			getItems();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		settingProgressDialog(false);
	}
	
	// category get
	public void getItems(){
		// Builds the visible list in two passes. Pass one keeps the items whose outCategory equals
		// category. Pass two keeps those whose outSubCode equals the category's sub code (or "" if
		// none). Example: 10 shared items, 4 in the category, 3 with the sub code, gives a 3-item
		// list. If nothing matches, addItems asks the server for a page instead.
		int j = 0;
		// Reset so a total from a previous call does not survive when no matching item carries a
		// nonzero totalList.
		totoListInt = 0;
		for(int i=0;i<CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length();i++){
			JSONObject itemJson = FormatUtil.getJsObject(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, i);
			if(category != null && category.equals(FormatUtil.getJsString(itemJson, "outCategory", ""))){
				try{
					totList = "";
					shoppingListArr.put(j, itemJson);
					totList = FormatUtil.getJsString(itemJson, "totalList", "0");
					if(!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList)){
						try{
							totoListInt = Integer.parseInt(totList);
						}catch(Exception ne){
							ne.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				j++;
			}
		}

		// subcategory check in category
		j=0;
		if(shoppingListArr != null && shoppingListArr.length() >0){
			JSONArray subList = new JSONArray();
			// A category missing from SHOP_CATEGORY_SUB_CODES yields "", which then matches only
			// items whose outSubCode is empty or absent.
			String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, category, "");
			for(int k=0;k<shoppingListArr.length();k++){
				JSONObject itemJson = FormatUtil.getJsObject(shoppingListArr, k);
				String tempSubCode = FormatUtil.getJsString(itemJson, "outSubCode", "");
				if(tempSubCode.equals(currentSubCode)){
					try{
						totList = "";
						subList.put(j, itemJson);
						totList = FormatUtil.getJsString(itemJson, "totalList", "0");
						if(!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList)){
							try{
								totoListInt = Integer.parseInt(totList);
							}catch(Exception ne){
								ne.printStackTrace();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					j++;
				}
			}
			shoppingListArr = new JSONArray();
			// The array reference is replaced, so the adapter must be built after this;
			// onCreateView does that because onCreate runs first.
			shoppingListArr = subList;
		}
		
		// An empty filtered list falls through to a server page request for this category.
		if(shoppingListArr != null && shoppingListArr.length() == 0){
			addItems();
		}
	}

	/**
	 * If the shared array is empty, it first clears it and starts a full reload in the app
	 * language, or in "USA" with the default categories; if there are no categories at all, it
	 * returns to the main screen. In every case it then requests the next page, whose reply
	 * rebuilds the adapter from scratch.
	 */
	public void addItems(){

		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null || CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0) {

			myToast.showToast("Please try again.");
			myCategorys = Category.getCategorys(getActivity(), "SHOP", appInfo.getLanguage());
			if (myCategorys != null && myCategorys.size() != 0) {
				if (myCategorys != null && myCategorys.size() > 0) {
					getMyShoppingArr(true, "", appInfo.getLanguage(), "0", "");
				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
					MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				}
			} else {
				myCategorys = Category.getCategorysDefault(getActivity(), "SHOP");
				if (myCategorys != null && myCategorys.size() != 0) {
					if (myCategorys != null && myCategorys.size() > 0) {
						getMyShoppingArr(true, "", "USA", "0", "");
					}

				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
					MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				}
			}
		}

		String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, category, "");
		params = new Hashtable<String, String>();
		params.clear();
		params.put("category", category);
		params.put("subCode", currentSubCode);
		if(appInfo != null && !FormatUtil.isNullorEmpty(appInfo.getLanguage())){
			params.put("lang", appInfo.getLanguage());
		}else{
			params.put("lang","USA");
		}
		
		// Example: with 20 items loaded, lastViewId is "20"; the reply's items are appended after
		// index 19.
		params.put("lastViewId", String.valueOf(lastViewCount));
		params.put("query", "");
		
		getMyShoppingArrAdd(params);	
	}

	/**
	 * Builds the same request as addItems, but the reply goes to getMyShoppingArrAddInPlace. That
	 * method adds rows to the existing adapter instead of replacing it, so the list keeps its
	 * scroll position; the scroll listener uses this path.
	 */
	public void addItemsInPlace(){

		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null || CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0) {

			myToast.showToast("Please try again.");
			myCategorys = Category.getCategorys(getActivity(), "SHOP", appInfo.getLanguage());
			if (myCategorys != null && myCategorys.size() != 0) {
				if (myCategorys != null && myCategorys.size() > 0) {
					getMyShoppingArr(true, "", appInfo.getLanguage(), "0", "");
				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
					MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				}
			} else {
				myCategorys = Category.getCategorysDefault(getActivity(), "SHOP");
				if (myCategorys != null && myCategorys.size() != 0) {
					if (myCategorys != null && myCategorys.size() > 0) {
						getMyShoppingArr(true, "", "USA", "0", "");
					}

				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
					MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				}
			}
		}

		String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, category, "");
		params = new Hashtable<String, String>();
		params.clear();
		params.put("category", category);
		params.put("subCode", currentSubCode);
		if(appInfo != null && !FormatUtil.isNullorEmpty(appInfo.getLanguage())){
			params.put("lang", appInfo.getLanguage());
		}else{
			params.put("lang","USA");
		}

		params.put("lastViewId", String.valueOf(lastViewCount));
		params.put("query", "");

		getMyShoppingArrAddInPlace(params);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View v=inflater.inflate(R.layout.fragment_items, container, false);
		
		// The counter starts at whatever getItems already put into shoppingListArr, which is 0
		// when onCreate found no shared data.
		lastViewCount = 0;
		lastViewCount = shoppingListArr.length();
		
		shopAdapter = null;
		shopAdapter = new ShoppingListAdapter(getActivity(), R.layout.row_shopping, shoppingListArr);
		sButton =(Button)v.findViewById(R.id.frag_items_add);
		// The counter button is hidden, but its text is still compared in the scroll listener to
		// decide whether everything is loaded.
		sButton.setVisibility(View.GONE);
		
		sList = null;
		sList = (ListView)v.findViewById(R.id.frag_items_list);
		sList.setAdapter(null);
		sList.setAdapter(shopAdapter);
		sList.setDivider(null);
		sList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the clicked row from shoppingListArr at the same position. A missing or
				// unparsable itemId opens the detail screen with id 0.
				JSONObject tempObj = FormatUtil.getJsObject(shoppingListArr, position);
				long lItemId = 0;
				if(tempObj != null && tempObj.length() > 0){
					String selectedItemId = FormatUtil.getJsString(tempObj, "itemId", "0");
					try{
						lItemId = Long.parseLong(selectedItemId);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.SHOPPING_DETAIL, null, lItemId);
					// These three values let onCreateView restore the same list and row when this
					// category's view is rebuilt after leaving the detail screen.
					CommonConstant.MY_SHOPPING_LAST_CATEGORY = category;
					CommonConstant.MY_SHOPPING_LAST_POSITION = position;
					CommonConstant.MY_SHOPPING_TEMP_ARR = shoppingListArr;
					
				}
			}});

		sList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A broadcast with this action goes out on every scroll-state change, whether or
				// not a new page loads.
				Intent intent = new Intent("com.woong.broadcast.listscroll");
				if(getActivity() != null){
					getActivity().sendBroadcast(intent);
				}
				
				// load more once scrolling stops at the end of the list
				if(scrollState == SCROLL_STATE_IDLE && lastitemVisibleFlag){
					// isReceiveList stays true from the start of a page request until its reply.
					// Scroll stops in that window do not start a second request.
					if(isReceiveList){
						
						Log.d("add item","now receiving....");
					}else{

						// Text the button shows once every item is loaded. For a total of 42 it is
						// "<next> 42/42"; while the button shows exactly this, scrolling loads
						// nothing more.
						String listText = FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt;
						String currentText = "";
						if(sButton != null && sButton.getText() != null && !FormatUtil.isNullorEmpty(sButton.getText().toString())){
							currentText = sButton.getText().toString();
						}
						if(FormatUtil.isNullorEmpty(currentText) || FormatUtil.isNullorEmpty(listText) || !currentText.equals(listText)){
							try{
								// The last visible position and the height gap are recorded before
								// the request starts.
								lastViewPos = sList.getLastVisiblePosition();
								View c = view.getChildAt(0);
								if(view != null && c != null && view.getChildCount()>0){
									lastScrollY = (view.getHeight()- c.getHeight());
								}
								
								addItemsInPlace();
							}catch(Exception e){
								e.printStackTrace();
							}

						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 10 plus 6 visible rows reaches totalItemCount 16, so
				// the end of the list is on screen; an empty list never sets the flag.
				int listPostion = firstVisibleItem+visibleItemCount;
				lastitemVisibleFlag = (totalItemCount > 0) && (listPostion >= totalItemCount);
			}
		});
		// Restores the saved array and row only when the saved category matches this one and the
		// saved array is not empty.
		if(category != null && !FormatUtil.isNullorEmpty(category) && category.equals(CommonConstant.MY_SHOPPING_LAST_CATEGORY) && CommonConstant.MY_SHOPPING_TEMP_ARR != null && CommonConstant.MY_SHOPPING_TEMP_ARR.length()>0){
			shoppingListArr = CommonConstant.MY_SHOPPING_TEMP_ARR;
			
			if(sList != null){
				shopAdapter = new ShoppingListAdapter(getActivity(), R.layout.row_shopping, shoppingListArr);
				sList.setAdapter(null);
				sList.setAdapter(shopAdapter);
				// Scrolls back to the row that was clicked before opening the detail screen.
				sList.setSelection(CommonConstant.MY_SHOPPING_LAST_POSITION);
				
				lastViewCount = shoppingListArr.length();
			}
		}
		
		// Above 3 items, the button shows loaded/total. With 1 to 3, the loaded count is forced to
		// the total, e.g. total 2 shows "<next> 2/2" and counts as fully loaded. A total of 0
		// shows "0/0".
		if(totoListInt > 3){
			sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+lastViewCount+"/"+totoListInt);
		}else if(totoListInt > 0){
			lastViewCount = totoListInt;
			sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+lastViewCount+"/"+totoListInt);
		}else if(totoListInt == 0){
			sButton.setText("0/0");
		}
		
		sButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isReceiveList){
							return;
						}
						String listText = FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt;
						String currentText = "";
						if(sButton != null && sButton.getText() != null && !FormatUtil.isNullorEmpty(sButton.getText().toString())){
							currentText = sButton.getText().toString();
						}
						// A page is requested only while the button text differs from the fully
						// loaded "total/total" text.
						if(FormatUtil.isNullorEmpty(currentText) || FormatUtil.isNullorEmpty(listText) || !currentText.equals(listText)){

							lastViewPos = sList.getLastVisiblePosition();
							addItems();
						}
					}
				});
		
		return v;
	}
	
	/**
	 * Shows the progress dialog, marks a request as running and sends the page request. In the
	 * callback, a reply with a non-empty result and data and code "000" has its data.items
	 * appended to the end of shoppingListArr, after which message 100 rebuilds the adapter. Any
	 * other reply only clears the busy flag and the dialog.
	 */
	private void getMyShoppingArrAdd(Hashtable<String, String> paramss){
		settingProgressDialog(true);
		isReceiveList = true;
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
					
					// Set when the reply arrives; the waiting loop in doInBackground checks it
					// every 100 ms and stops early.
					private boolean isCanceled = false;

					// hides the progress dialog after about 5 seconds unless the response came first
					@Override
					public void doInBackground(Integer... arg) {
						int milliSecond = 100;
						for (int i = 1; i <= 50; i++) {
							if (!isCanceled) {
								try {
									Thread.sleep(milliSecond);
								} catch (InterruptedException e) {
									e.printStackTrace();
									mHandler.post(new Runnable() {
										public void run() {
											settingProgressDialog(false);
										}
									});
									break;
								}
								if (i == 50) {
									mHandler.post(new Runnable() {
										public void run() {
											settingProgressDialog(false);
										}
									});
									break;
								}
							} else {
								break;
							}
						}
					}
					
					
					@Override
					public void httpProgressUpdate(int value) {
						
					}
					
					@Override
					public void httpPostExecute(NetBean netBean) {
						// Cleared before the reply is checked, so an error or an empty reply still
						// lets the next scroll or click start a new request.
						isReceiveList = false;
						isCanceled = true;
						settingProgressDialog(false);
						JSONObject resultObj, dataObj, tempObj;
						if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length()>0){
							tempObj = netBean.JsonObject;
							resultObj = FormatUtil.getJsObject(tempObj, "result");
							dataObj = FormatUtil.getJsObject(tempObj, "data");
							if(resultObj != null && resultObj.length()>0 && dataObj != null && dataObj.length()>0){
								String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
								// Any result code other than "000" leaves the list and counters
								// unchanged.
								if(FormatUtil.isNullorEmpty(resultCodeStr) || !"000".equals(resultCodeStr)){
									
								}else{
									// Example: 20 items loaded and 10 received go to indexes 20 to
									// 29, and lastViewCount becomes 30.
									int originArrLength = shoppingListArr.length();
									JSONArray addedArr = FormatUtil.getJsArray(dataObj, "items");
									JSONObject addObj ;
									for(int i=0;i<addedArr.length();i++){
										addObj = FormatUtil.getJsObject(addedArr, i);
										// Every received item may update the total, so the last
										// nonzero totalList in the page wins.
										totList = FormatUtil.getJsString(addObj, "totalList", "0");
										if(!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList)){
											try{
												totoListInt = Integer.parseInt(totList);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
										try{
											shoppingListArr.put(originArrLength, addObj);
										}catch (Exception e){
											e.printStackTrace();
										}
										originArrLength++;
										lastViewCount ++;
									}
									
									// Message 100 tells mHandler to replace the adapter and update
									// the counter text on the main thread.
									Message msg = new Message();
									msg.what = 100;
									msg.arg1 =1;
									mHandler.sendMessage(msg);
								}
							}
							
						}
						
					}

					
				});
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemExcuteTask(getActivity(), paramss) });
	}

	/**
	 * Same request and reply checks as getMyShoppingArrAdd, but each new item is also added to the
	 * current adapter. Message 101 then only notifies the adapter, so rows already on screen are
	 * not rebuilt.
	 */
	private void getMyShoppingArrAddInPlace(Hashtable<String, String> paramss){
		settingProgressDialog(true);
		isReceiveList = true;
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {

			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// Polls every 100 ms for up to 50 ticks, about 5 seconds, then hides the dialog on
				// the main thread if the reply has not arrived.
				int milliSecond = 100;
				for (int i = 1; i <= 50; i++) {
					if (!isCanceled) {
						try {
							Thread.sleep(milliSecond);
						} catch (InterruptedException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {
								public void run() {
									settingProgressDialog(false);
								}
							});
							break;
						}
						if (i == 50) {
							mHandler.post(new Runnable() {
								public void run() {
									settingProgressDialog(false);
								}
							});
							break;
						}
					} else {
						break;
					}
				}
			}


			@Override
			public void httpProgressUpdate(int value) {

			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				isReceiveList = false;
				isCanceled = true;
				settingProgressDialog(false);
				JSONObject resultObj, dataObj, tempObj;
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length()>0){
					tempObj = netBean.JsonObject;
					resultObj = FormatUtil.getJsObject(tempObj, "result");
					dataObj = FormatUtil.getJsObject(tempObj, "data");
					if(resultObj != null && resultObj.length()>0 && dataObj != null && dataObj.length()>0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(FormatUtil.isNullorEmpty(resultCodeStr) || !"000".equals(resultCodeStr)){

						}else{
							int originArrLength = shoppingListArr.length();
							JSONArray addedArr = FormatUtil.getJsArray(dataObj, "items");
							JSONObject addObj ;
							for(int i=0;i<addedArr.length();i++){
								addObj = FormatUtil.getJsObject(addedArr, i);
								totList = FormatUtil.getJsString(addObj, "totalList", "0");
								if(!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList)){
									try{
										totoListInt = Integer.parseInt(totList);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								try{
									shoppingListArr.put(originArrLength, addObj);
									shopAdapter.add(addObj);
								}catch (Exception e){
									e.printStackTrace();
								}
								originArrLength++;
								lastViewCount ++;
							}

							Message msg = new Message();
							// Message 101 takes the in-place refresh branch of mHandler.
							msg.what = 101;
							msg.arg1 =1;
							mHandler.sendMessage(msg);
						}
					}

				}

			}


		});
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemExcuteTask(getActivity(), paramss) });
	}

	/**
	 * true builds and shows a new dialog unless one is already showing; false hides and dismisses
	 * the current one if any. onDestroyView calls it with false so the dialog does not outlive the
	 * view.
	 */
	private void settingProgressDialog(boolean isView){
		if(isView){
			if(_progressDialog == null || !_progressDialog.isShowing()){
				_progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				// The dialog can be closed with the back key; closing it does not stop the running
				// request.
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);

				((TextView)_progressDialog.findViewById(R.id.txtProgress)).setText("wait");
				_progressDialog.show();
			}
		}else{
			if(!isView){
				if(_progressDialog != null){
					_progressDialog.hide();
					_progressDialog.dismiss();
				}
			}
		}
		
	}
	
	/**
	 * Builds a full-list request and, when deleteObj is true, clears the shared array first. This
	 * forces getShoppingItems to run, because it only fetches while that array is null or empty.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj, String categoryStr,String lang,String lastViewId, String querys){
		params = new Hashtable<String, String>();
		params.clear();
		params.put("category", categoryStr);
		params.put("lang", lang);
		params.put("lastViewId", lastViewId);
		params.put("query", querys);
		
		if(deleteObj){
			CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = null;
		}
		
		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null || CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length()==0){
			getShoppingItems(params);		
		}
		
		return CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT;
	}
	
	/**
	 * Fetches the full item list with the same progress-dialog timer as the page requests. A reply
	 * with code "000" replaces the shared CommonConstant array with data.items; this method does
	 * not touch shoppingListArr or isReceiveList.
	 */
	private void getShoppingItems(Hashtable<String, String> paramss){
		
		settingProgressDialog(true);
		
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// Up to 50 sleeps of 100 ms, ending early once httpPostExecute sets isCanceled.
				int milliSecond = 100;
				for (int i = 1; i <= 50; i++) {
					if (!isCanceled) {
						try {
							Thread.sleep(milliSecond);
						} catch (InterruptedException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {
								public void run() {
									settingProgressDialog(false);
								}
							});
							break;
						}
						if (i == 50) {
							mHandler.post(new Runnable() {
								public void run() {
									settingProgressDialog(false);
								}
							});
							break;
						}
					} else {
						break;
					}
				}
			}
			
			
			@Override
			public void httpProgressUpdate(int value) {
				
			}
			
			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				settingProgressDialog(false);
				JSONObject resultObj, dataObj, tempObj;
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length()>0){
					tempObj = netBean.JsonObject;
					resultObj = FormatUtil.getJsObject(tempObj, "result");
					dataObj = FormatUtil.getJsObject(tempObj, "data");
					if(resultObj != null && resultObj.length()>0 && dataObj != null && dataObj.length()>0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(FormatUtil.isNullorEmpty(resultCodeStr) || !"000".equals(resultCodeStr)){
							
						}else{
							// From here on, the next getItems call for any category filters this
							// new array.
							CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = FormatUtil.getJsArray(dataObj, "items");

							Message msg = new Message();
							msg.what = 900;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						
						}
					}
				}
			}

			
		});
		
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemExcuteTask(getActivity(), paramss) });
	}

	/**
	 * Applies the network results to the views: code 100 rebuilds the adapter and code 101 only
	 * notifies it. Both then set the counter text. If loaded is at least the total, it shows
	 * "total/total", e.g. 45 loaded of 42 gives "42/42", which stops further loads. If loaded is
	 * between 1 and total-1 it shows "loaded/total", e.g. "30/42". If loaded is 0 while total is
	 * above 0, the text is left unchanged.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){

			if(msg.what == 100){
				// The adapter is replaced only when an earlier one exists and the list has items,
				// so a request finishing before onCreateView leaves the views alone.
				if(shopAdapter != null && sList != null  && shoppingListArr != null && shoppingListArr.length()>0){
					shopAdapter = new ShoppingListAdapter(getActivity(), R.layout.row_shopping, shoppingListArr);
					sList.setAdapter(null);
					sList.setAdapter(shopAdapter);	
				}
				if(sButton != null){
					
					if( lastViewCount > totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt);
					}else if(lastViewCount == totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt);
					}else if(lastViewCount > 0 && lastViewCount < totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+lastViewCount+"/"+totoListInt);
					}
				}
			}else if(msg.what == 101){
				if(shopAdapter != null && sList != null  && shoppingListArr != null && shoppingListArr.length()>0){
					MainActivity.instance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shopAdapter.notifyDataSetChanged();
						}
					});

					// Turns off transcript mode so adding rows at the bottom does not scroll the
					// list down to them.
					sList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
				if(sButton != null){

					if( lastViewCount > totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt);
					}else if(lastViewCount == totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+totoListInt+"/"+totoListInt);
					}else if(lastViewCount > 0 && lastViewCount < totoListInt){
						sButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+lastViewCount+"/"+totoListInt);
					}
				}
			}
		}
	};
}

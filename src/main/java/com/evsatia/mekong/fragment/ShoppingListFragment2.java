/*
 * Shows one category's shopping items in a list and loads more rows from the server when scrolling
 * stops at the bottom. On create it filters the shared item array in CommonConstant by category
 * and then by that category's sub code; if nothing matches it asks the server for a page through
 * addItems. Server replies arrive in HttpAsyncTask callbacks, which append to shoppingListArr,
 * update lastViewCount and totoListInt, and post message 100 to mHandler, which rebinds the list
 * and refreshes the "loaded/total" button text. Tapping a row stores the category, position and
 * array in CommonConstant, so onCreateView can restore that list and position later.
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

public class ShoppingListFragment2 extends Fragment {
	/**
	 * Opened in onAttach and used here only to read appInfo, whose language is sent with requests.
	 */
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	/**
	 * Filled only on addItems' fallback path, when the shared item array is empty; only its size
	 * is checked.
	 */
	private Map<Integer, Category> myCategorys;
	/**
	 * Rebuilt before every request; addItems and getMyShoppingArr both overwrite it.
	 */
	private Hashtable<String, String> params;
	/**
	 * Rows shown in the list: getItems fills it from the shared array, page replies append to its
	 * end, and onCreateView may swap in the saved array from CommonConstant.
	 */
	private JSONArray shoppingListArr = new JSONArray();
	private String category;
	private ShoppingListAdapter shopAdapter;
	private MyToast myToast = null;
	private ListView sList;
	private Button sButton;
	/**
	 * Number of rows loaded so far. It is sent as lastViewId so the server returns the rows after
	 * it, and it is the first number on the button.
	 */
	private int lastViewCount = 0;
	/**
	 * Scratch string holding the totalList value most recently read.
	 */
	private String totList = "";
	/**
	 * Total row count taken from the items' totalList fields; the last nonzero, parseable value
	 * read wins. Example: items with "12", "0", "12" leave 12.
	 */
	private int totoListInt = 0;
	/**
	 * Recorded by the scroll listener just before a page request.
	 */
	private int lastViewPos = 0;
	private int lastScrollY = 0;
	/**
	 * Set by onScroll while the last row is on screen; read when scrolling stops.
	 */
	private boolean lastitemVisibleFlag = false;
	/**
	 * True from sending a page request until its reply is handled.
	 */
	private boolean isReceiveList = false;

	private static final String ARG_CATEGORY = "category";

	/**
	 * One fragment per category string, shared across the process; entries are only ever replaced.
	 */
	private static HashMap<String, ShoppingListFragment2> sShoppingListFragment = new HashMap<String, ShoppingListFragment2>();

	/**
	 * Fragments are cached per category in a static map. A cached one is reused only while it is
	 * still added; otherwise a new one is created and replaces the map entry. The category goes
	 * both into the arguments and straight into the field, because getItems() reads the field from
	 * onCreate(); onCreate() sets it again from the arguments when the system re-creates the
	 * fragment.
	 */
	public static ShoppingListFragment2 newInstance(String category) {
		ShoppingListFragment2 sf;
		if (sShoppingListFragment.containsKey(category)
				&& sShoppingListFragment.get(category).isAdded()) {
			sf = sShoppingListFragment.get(category);
		} else {
			sf = new ShoppingListFragment2();
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CATEGORY, category);
			sf.setArguments(bundle);
			sf.category = category;
			sShoppingListFragment.put(category, sf);
		}
		return sf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so appInfo and myToast are ready when onCreate reaches
		// getItems and, through it, addItems.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();

		// Calls setKmerText only while MY_KHMER_TYPE is still null.
		if (CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}

		this.myToast = new MyToast(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed when the system re-creates the fragment through the no-argument constructor and
		// the field starts empty.
		if (getArguments() != null) {
			category = getArguments().getString(ARG_CATEGORY);
		}
		// Filtering runs only when the shared array has data; otherwise the list stays empty until
		// a page is requested.
		if (CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null
				&& CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() > 0) {
			getItems();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * get local items
	 */
	public void getItems() {
		// j counts matches, so put(j, ...) writes consecutive indices; the array is not cleared
		// first, so matches overwrite entries from index 0.
		int j = 0;
		this.totoListInt = 0;
		for (int i = 0; i < CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length(); i++) {
			JSONObject tempObj = FormatUtil.getJsObject(
					CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, i);
			// check category

			if (category != null
					&& category.equals(FormatUtil.getJsString(tempObj,
							"outCategory", ""))) {
				try {

					this.totList = "";
					this.shoppingListArr.put(j, tempObj);
					this.totList = FormatUtil.getJsString(tempObj, "totalList",
							"0");
					if (FormatUtil.isNullorEmpty(this.totList) == false
							&& "0".equals(this.totList) == false) {
						try {
							this.totoListInt = Integer.parseInt(this.totList);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				j++;
			}
		}

		// category and subcode checking only of shopping
		j = 0;
		// The second pass keeps only the category matches whose outSubCode equals the sub code
		// stored for this category in SHOP_CATEGORY_SUB_CODES; a missing entry gives "", which
		// keeps items whose outSubCode is missing or "".
		if (this.shoppingListArr != null && this.shoppingListArr.length() > 0) {
			JSONArray subList = new JSONArray();
			String currentSubCode = FormatUtil.getJsString(
					CommonConstant.SHOP_CATEGORY_SUB_CODES, category, "");
			for (int k = 0; k < this.shoppingListArr.length(); k++) {
				JSONObject tempObj = FormatUtil.getJsObject(this.shoppingListArr, k);
				String tempSubCode = FormatUtil.getJsString(tempObj, "outSubCode",
						"");
				if (tempSubCode.equals(currentSubCode)) {
					try {
						this.totList = "";
						subList.put(j, tempObj);
						this.totList = FormatUtil.getJsString(tempObj,
								"totalList", "0");
						if (FormatUtil.isNullorEmpty(this.totList) == false
								&& "0".equals(this.totList) == false) {
							try {
								this.totoListInt = Integer
										.parseInt(this.totList);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					j++;
				}
			}

			// The filtered result replaces the array; if it is empty, addItems runs below.
			this.shoppingListArr = new JSONArray();
			this.shoppingListArr = subList;
		}

		// With no local rows left, a page is requested from the server.
		if (this.shoppingListArr != null && this.shoppingListArr.length() == 0) {
			addItems();
		}
	}

	public void addItems() {
		// This block runs only when the shared array is empty: it loads categories for the app
		// language, falls back to defaults with "USA", and refetches the item list through
		// getMyShoppingArr; with no categories at all it returns to the main screen. In every case
		// execution then continues to the page request below.
		if (CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null
				|| CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0) {
			this.myToast.showToast("Please try again.");

			// get different language category
			{
				this.myCategorys = Category.getCategorys(getActivity(), "SHOP",
						this.appInfo.getLanguage());
				if (this.myCategorys == null || this.myCategorys.size() == 0) {
					//default 
					this.myCategorys = Category.getCategorysDefault(getActivity(), "SHOP");
					if(this.myCategorys == null || this.myCategorys.size() == 0){
						this.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
						MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
					}else{
						if (this.myCategorys != null && this.myCategorys.size() > 0) {
							getMyShoppingArr(true, "", "USA", "0", "");
						}
					}
				}else{
					if (this.myCategorys != null && this.myCategorys.size() > 0) {
						getMyShoppingArr(true, "", this.appInfo.getLanguage(), "0", "");
					}else{
						this.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
						MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
					}
					
				}
			}
		}

		// add items
		String currentSubCode = FormatUtil.getJsString(
				CommonConstant.SHOP_CATEGORY_SUB_CODES, category, "");
		this.params = new Hashtable<String, String>();
		this.params.clear();
		this.params.put("category", category);
		this.params.put("subCode", currentSubCode);
		if (this.appInfo != null
				&& FormatUtil.isNullorEmpty(this.appInfo.getLanguage()) == false) {
			this.params.put("lang", this.appInfo.getLanguage());
		} else {
			this.params.put("lang", "USA");
		}
		// The offset is the count already loaded. Example: after 10 rows, lastViewId is "10" and
		// the language falls back to "USA" when appInfo or its language is missing.
		this.params.put("lastViewId", String.valueOf(this.lastViewCount));
		this.params.put("query", "");

		getMyShoppingArrAdd(this.params);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_items, container, false);

		this.lastViewCount = 0;
		// Starts from the rows found by getItems so the next page continues after them.
		this.lastViewCount = this.shoppingListArr.length();
		this.shopAdapter = null;
		this.shopAdapter = new ShoppingListAdapter(getActivity(),
				R.layout.row_shopping, this.shoppingListArr);

		sButton = (Button) v.findViewById(R.id.frag_items_add);
		// The button stays hidden, but its text still holds the "loaded/total" state that the
		// scroll listener compares against.
		sButton.setVisibility(View.GONE);
		sList = null;
		sList = (ListView) v.findViewById(R.id.frag_items_list);
		sList.setAdapter(null);
		sList.setAdapter(this.shopAdapter);
		sList.setDivider(null);
		// Parses the row's itemId (0 when missing or not a number), opens the detail screen, then
		// stores category, position and this array so the list can be restored on return.
		sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject tempObj = FormatUtil.getJsObject(ShoppingListFragment2.this.shoppingListArr,
						position);
				long lItemId = 0;
				if (tempObj != null && tempObj.length() > 0) {
					String selectedItemId = FormatUtil.getJsString(tempObj,
							"itemId", "0");
					try {
						lItemId = Long.parseLong(selectedItemId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MainActivity
							.instance()
							.changeCurrentFragmentWithInstancelong(
									FragmentsAvailable.SHOPPING_DETAIL,
									null, lItemId);
					CommonConstant.MY_SHOPPING_LAST_CATEGORY = ShoppingListFragment2.this.category;
					CommonConstant.MY_SHOPPING_LAST_POSITION = position;
					CommonConstant.MY_SHOPPING_TEMP_ARR = ShoppingListFragment2.this.shoppingListArr;
				}
			}
		});
		sList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Sent on every scroll state change, whether or not a page is then loaded.
				Intent intent = new Intent("com.woong.broadcast.listscroll");
				if (getActivity() != null) {
					getActivity().sendBroadcast(intent);
				}

				// The next page loads only when scrolling stopped with the
				// last row visible, no request is in flight, and the label does not yet read
				// "total/total", which marks everything as loaded.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (lastitemVisibleFlag) {
						if ((isReceiveList)) {
							Log.d("add item", "now receiving....");
						} else {
							String listText = FormatUtil
									.getLanguage(
											MainActivity.instance(),
											R.array.shopping_detail_item_next)
									+ " "
									+ totoListInt
									+ "/" + totoListInt;
							String currentText = "";
							if (sButton != null
									&& sButton.getText() != null
									&& FormatUtil.isNullorEmpty(sButton
											.getText().toString()) == false) {
								currentText = sButton.getText().toString();
							}
							if (FormatUtil.isNullorEmpty(currentText)
									|| FormatUtil.isNullorEmpty(listText)
									|| currentText.equals(listText) == false) {
								try {
									// These reads and addItems share one try, so an exception here
									// also skips the request.
									lastViewPos = sList
											.getLastVisiblePosition();
									View c = view.getChildAt(0);
									if (view != null && c != null
											&& view.getChildCount() > 0) {
										lastScrollY = view.getHeight()
												- c.getHeight();
									}
									addItems();					
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 20, 10 visible, 30 total gives 30 >= 30, so the flag is
				// true; an empty list never sets it.
				int listPostion = firstVisibleItem + visibleItemCount;
				lastitemVisibleFlag = (totalItemCount > 0)
						&& (listPostion >= totalItemCount);
			}
		});

		// selected item
		if (category != null
				&& FormatUtil.isNullorEmpty(category) == false
				&& category
						.equals(CommonConstant.MY_SHOPPING_LAST_CATEGORY)
				&& CommonConstant.MY_SHOPPING_TEMP_ARR != null
				&& CommonConstant.MY_SHOPPING_TEMP_ARR.length() > 0) {
			// The last detail view came from this category, so the saved array replaces the one
			// from getItems and the list jumps to the saved row.
			shoppingListArr = CommonConstant.MY_SHOPPING_TEMP_ARR;
			if (sList != null) {
				this.shopAdapter = new ShoppingListAdapter(getActivity(),
						R.layout.row_shopping, this.shoppingListArr);
				sList.setAdapter(null);
				sList.setAdapter(this.shopAdapter);
				sList.setSelection(CommonConstant.MY_SHOPPING_LAST_POSITION);

				lastViewCount = shoppingListArr.length();
			}
		}



		// set button of items
		if (this.totoListInt > 3) {
			sButton.setText(FormatUtil.getLanguage(MainActivity.instance(),
					R.array.shopping_detail_item_next)
					+ " " + this.lastViewCount + "/" + this.totoListInt);

		} else if (totoListInt > 0) {
			this.lastViewCount = this.totoListInt;
			sButton.setText(FormatUtil.getLanguage(MainActivity.instance(),
					R.array.shopping_detail_item_next)
					+ " "
					+ this.lastViewCount
					+ "/"
					+ this.totoListInt);
		}else if(totoListInt == 0){
			sButton.setText("0/0");
		}
		sButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler acts only while isReceiveList is true and the label does not
				// yet read total/total.
				if (isReceiveList) {
					String listText = FormatUtil.getLanguage(
							MainActivity.instance(),
							R.array.shopping_detail_item_next)
							+ " "
							+ totoListInt
							+ "/" + totoListInt;
					String currentText = "";
					if (sButton != null && sButton.getText() != null
							&& FormatUtil.isNullorEmpty(sButton.getText().toString()) == false) {
						currentText = sButton.getText().toString();
					}
					if (FormatUtil.isNullorEmpty(currentText)
							|| FormatUtil.isNullorEmpty(listText)
							|| currentText.equals(listText) == false) {
						lastViewPos = sList.getLastVisiblePosition();
						addItems();
					}
				}
			}
		});

		return v;
	}

	/**
	 * One dialog shared by both request methods; a new one is built whenever the previous is
	 * missing or not showing.
	 */
	private Dialog _progressDialog;

	/**
	 * Requests the next page and appends it. isReceiveList is set before the request. It is
	 * cleared on the response, so that scroll events do not start overlapping requests.
	 */
	private void getMyShoppingArrAdd(Hashtable<String, String> paramss) {
		settingProgressDialog(true);
		isReceiveList = true;
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					// Set by httpPostExecute so the waiting loop in doInBackground stops early.
					boolean isCanceled = false;

					@Override
					public void httpProgressUpdate(int value) {

					}

					@Override
					public void doInBackground(Integer... arg) {
						// wait up to 5 seconds, then release the progress dialog
						for (int i = 1; i <= 50; i++) {
							if (isCanceled) {
								break;
							}
							try {
								Thread.sleep(100);
								if (i == 50) {
									mHandler.post(new Runnable() {
										public void run() {
											settingProgressDialog(false);
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {
									public void run() {
										settingProgressDialog(false);
									}
								});
								break;
							}
						}
					}

					@Override
					public void httpPostExecute(NetBean netBean) {
						// Cleared before any check, so a failed or malformed reply still lets the
						// next scroll request a page.
						isReceiveList = false;
						isCanceled = true;
						settingProgressDialog(false);
						if (netBean != null && netBean.JsonObject != null
								&& netBean.JsonObject.length() > 0) {
							JSONObject tempObj = netBean.JsonObject;
							JSONObject resultObj = FormatUtil.getJsObject(
									tempObj, "result");
							JSONObject dataObj = FormatUtil.getJsObject(
									tempObj, "data");

							if (resultObj != null && resultObj.length() > 0
									&& dataObj != null
									&& dataObj.length() > 0) {
								String resultCodeStr = FormatUtil.getJsString(
										resultObj, "code", "");
								// Only result code "000" is accepted; other codes leave the list
								// and counters unchanged.
								if (FormatUtil.isNullorEmpty(resultCodeStr) == false
										&& "000".equals(resultCodeStr)) {
									// update
									int originArrLength = shoppingListArr.length();
									JSONArray addedArr = FormatUtil.getJsArray(dataObj, "items");
									for (int i = 0; i < addedArr.length(); i++) {
										JSONObject addObj = FormatUtil.getJsObject(addedArr, i);									
										totList = FormatUtil.getJsString(
												addObj, "totalList",
												"0");
										
										if (FormatUtil.isNullorEmpty(totList) == false
												&& "0".equals(totList) == false) {
											try {												
												totoListInt = Integer
														.parseInt(totList);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
										
										try {
											shoppingListArr.put(originArrLength, addObj);
										} catch (Exception e) {
											e.printStackTrace();
										}
										originArrLength++;
																				
										lastViewCount++;
									}
									// Message 100 makes mHandler rebind the list and refresh the
									// button on the thread that owns the handler.
									Message msg = new Message();
									msg.what = 100;
									msg.arg1 = 1;
									mHandler.sendMessage(msg);
								}
							}
						}
					}
				});
		task.execute(new ShoppingItemExcuteTask(getActivity(), paramss));
	}

	/**
	 * Shows a translucent cancelable dialog with the progress layout, or dismisses it; hiding when
	 * none exists does nothing. Cancelling the dialog does not stop the request.
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			if (this._progressDialog == null
					|| _progressDialog.isShowing() == false) {
				this._progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// requestFeature has to run before setContentView, or the window throws.
				_progressDialog.getWindow()
						.requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView txtProgress = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);
				txtProgress.setText("wait");
				_progressDialog.show();
			}
		} else {
			if (isView == false && this._progressDialog != null) {
				this._progressDialog.hide();
				this._progressDialog.dismiss();
			}
		}
	}

	/**
	 * With deleteObj true it clears the shared array first, so a fetch always starts. It returns
	 * the shared array as it is right now, because getShoppingItems fills it later,
	 * asynchronously; the caller here ignores the result.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj, String categoryStr,
			String lang, String lastViewId, String querys) {
		this.params = new Hashtable<String, String>();
		this.params.clear();
		this.params.put("category", categoryStr);
		this.params.put("lang", lang);
		this.params.put("lastViewId", lastViewId);
		this.params.put("query", querys);
		if (deleteObj) {
			CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = null;
		}
		if (CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null
				|| CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0) {
			getShoppingItems(this.params);
		}
		return CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT;
	}

	/**
	 * Unlike paging, this replaces CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT with the returned
	 * items and posts message 900; it leaves isReceiveList and the list untouched.
	 */
	private void getShoppingItems(Hashtable<String, String> paramss) {
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					boolean isCanceled = false;

					@Override
					public void httpProgressUpdate(int value) {

					}

					@Override
					public void doInBackground(Integer... arg) {
						// wait up to 5 seconds, then release the progress dialog
						for (int i = 1; i <= 50; i++) {
							if (isCanceled) {
								break;
							}
							try {
								Thread.sleep(100);
								if (i == 50) {
									mHandler.post(new Runnable() {
										public void run() {
											settingProgressDialog(false);
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {
									public void run() {
										settingProgressDialog(false);
									}
								});
								break;
							}
						}
					}

					@Override
					public void httpPostExecute(NetBean netBean) {
						isCanceled = true;
						settingProgressDialog(false);
						if (netBean != null && netBean.JsonObject != null
								&& netBean.JsonObject.length() > 0) {
							JSONObject tempObj = netBean.JsonObject;
							JSONObject resultObj = FormatUtil.getJsObject(
									tempObj, "result");
							JSONObject dataObj = FormatUtil.getJsObject(
									tempObj, "data");

							if (resultObj != null && resultObj.length() > 0
									&& dataObj != null
									&& dataObj.length() > 0) {
								String resultCodeStr = FormatUtil.getJsString(
										resultObj, "code", "");
								if (FormatUtil.isNullorEmpty(resultCodeStr) == false
										&& "000".equals(resultCodeStr)) {
									// update
									CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = FormatUtil
											.getJsArray(dataObj, "items");

									Message msg = new Message();
									msg.what = 900;
									msg.arg1 = 1;
									mHandler.sendMessage(msg);
								}
							}
						}
					}
				});
		task.execute(new ShoppingItemExcuteTask(getActivity(), paramss));
	}

	/**
	 * Bound to the looper of the thread that created the fragment; only message 100 is acted on,
	 * and other codes such as 900 fall to default.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// shopping details list
				// Builds a new adapter over the current array instead of notifying the old one;
				// skipped when the view was never created or the array is empty.
				if (shopAdapter != null && sList != null
						&& shoppingListArr != null
						&& shoppingListArr.length() > 0) {				
					shopAdapter = new ShoppingListAdapter(getActivity(),
							R.layout.row_shopping, shoppingListArr);
					sList.setAdapter(null);
					sList.setAdapter(shopAdapter);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// ALWAYS_SCROLL makes the list scroll to its bottom whenever its data changes.
					sList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				if (sButton != null) {
					// Once lastViewCount reaches or passes totoListInt the label shows
					// total/total, which stops scroll paging; below it shows loaded/total; at 0
					// the text is left as it was. Example: 15 of 12 shows "12/12", and 8 of 12
					// shows "8/12".
					if (lastViewCount > totoListInt) {
						sButton.setText(FormatUtil.getLanguage(
								MainActivity.instance(),
								R.array.shopping_detail_item_next)
								+ " "
								+ totoListInt
								+ "/" + totoListInt);
					} else if (lastViewCount == totoListInt) {
						sButton.setText(FormatUtil.getLanguage(
								MainActivity.instance(),
								R.array.shopping_detail_item_next)
								+ " "
								+ totoListInt
								+ "/"
								+ totoListInt);
					} else if (lastViewCount > 0
							&& lastViewCount < totoListInt) {
						sButton.setText(FormatUtil.getLanguage(
								MainActivity.instance(),
								R.array.shopping_detail_item_next)
								+ " "
								+ lastViewCount
								+ "/"
								+ totoListInt);
					}
				}
				break;
			default:
				break;
			}
		}
	};

}

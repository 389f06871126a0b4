/*
 * Shows one category's board entries in a paged list and loads more rows from the server when the
 * user scrolls to the end. Rows start from the shared array CommonConstant.MY_BOARD_JSONOBJECT,
 * filtered by category in getItems during onCreate. addItems then requests the next page with
 * lastViewCount as the offset; the response callback appends to boardListArr and signals mHandler,
 * which rebuilds the adapter and updates the button label. The hidden button's text doubles as the
 * paging state, and loading stops once it reads the full count. Fragments are cached per category
 * in a static map, and the tapped row's category, position and array are kept in CommonConstant so
 * a returning view can restore them.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import com.evsatia.mekong.adapter.BoardListAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.BoardListExcuteTask;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BoardListFragment extends Fragment {

	private static final String ARG_CATEGORY = "category";
	private String category;
	/**
	 * One fragment per category key, filled by newInstance; entries are replaced but never
	 * removed.
	 */
	private static HashMap<String, BoardListFragment> iBoardListFragment = new HashMap<String, BoardListFragment>();
	private DatabaseHandler mdb;
	private MyToast myToast = null;
	private ApplicationInformation appInfo;
	private Map<Integer, Category> myCategorys;
	private Dialog _progressDialog;
	private Hashtable<String, String> params;
	private JSONArray boardListArr = new JSONArray(); 
	private BoardListAdapter boardAdapter;
	private Button bButton;
	private ListView bList;
	/**
	 * Row count the list is taken to hold: sent as lastViewId for the next page and shown as the
	 * left number on the button. Reset to 5 in onCreateView and raised by one per appended row.
	 */
	private int lastViewCount=0;
	private String totList="";
	/**
	 * Total row count for the category, taken from totalList in getItems; stays 0 when no match
	 * gave a number.
	 */
	private int totoListInt = 0;
	/**
	 * List position saved before a load so the rebuilt list can scroll back to it.
	 */
	private int lastViewPos = 0;
	/**
	 * Set by onScroll when the last row is on screen, read when scrolling stops.
	 */
	private boolean lastitemVisibleFlag = false;
	public static BoardListFragment newInstance(String type) {
		BoardListFragment board;
		// Reuses the cached fragment only while it is resumed in the shown pager. Any other one,
		// detached or kept by a board on the back stack, is replaced, so its rows and counters
		// start over.
		if (iBoardListFragment.containsKey(type)
				&& iBoardListFragment.get(type).isResumed()) {
			board = iBoardListFragment.get(type);
		} else {
			board = new BoardListFragment();
			Bundle args = new Bundle();
			args.putString(ARG_CATEGORY, type);
			board.setArguments(args);
			// Set directly as well as in the arguments; onCreate reads it back from the arguments
			// when the system recreates the fragment through the default constructor.
			board.category = type;
			iBoardListFragment.put(type, board);
		}
		return board;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here, before onCreate and any view, because addItems reads the stored language
		// from appInfo.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		// Runs only while the shared MY_KHMER_TYPE is still null.
		if (CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The category comes from the arguments, which survive recreation of the fragment.
		category = getArguments().getString(ARG_CATEGORY);
		
		// Rows are prefilled only when the shared board array already holds data; otherwise the
		// list starts empty until a load.
		if(CommonConstant.MY_BOARD_JSONOBJECT != null && CommonConstant.MY_BOARD_JSONOBJECT.length()>0){
			getItems();
		}
	}
	/**
	 * Copies each entry of the shared array whose outCategory equals this category into
	 * boardListArr at indices 0, 1, 2 and so on, counted by j; rows already past the last match
	 * are left in place. totoListInt ends with the totalList of the last matching entry that
	 * parses: matches with 12 and 12 give 12, while a 0 or empty value leaves the earlier number.
	 */
	public void getItems() {
		JSONObject itemJson = null;
		int j = 0;
		totoListInt = 0;
		for (int i = 0; i < CommonConstant.MY_BOARD_JSONOBJECT.length(); i++) {
			itemJson = FormatUtil.getJsObject(
					CommonConstant.MY_BOARD_JSONOBJECT, i);
			if (category != null
					&& category.equals(FormatUtil.getJsString(itemJson,
							"outCategory", ""))) {
				try {
					totList = "";
					boardListArr.put(j, itemJson);
					totList = FormatUtil.getJsString(itemJson,
							"totalList", "0");
					if(!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList)){
						try{
							totoListInt = Integer.parseInt(totList);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				j++;
			}
		}
	}
	/**
	 * Requests the next page for this category. When the shared array is empty it first clears it
	 * and asks for shopping items through getMyShoppingArr, with the stored language if that
	 * language has SHOP categories, else the default categories with USA. With no categories at
	 * all it shows a message and switches to the main fragment. Both requests run asynchronously,
	 * and the page request below is sent in every case.
	 */
	public void addItems() {
		if(CommonConstant.MY_BOARD_JSONOBJECT == null || CommonConstant.MY_BOARD_JSONOBJECT.length()==0){
			myToast.showToast("Please try again.");
			myCategorys = Category.getCategorys(getActivity(), "SHOP", appInfo.getLanguage());
			if (myCategorys != null && myCategorys.size() > 0 && myCategorys.size() != 0) {
				if (myCategorys != null && myCategorys.size() > 0) {
					getMyShoppingArr(true, "", appInfo.getLanguage(), "0", "");
				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
					MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				}
			} else {
				 myCategorys = Category.getCategorysDefault(getActivity(), "SHOP");
				 if (myCategorys != null && myCategorys.size() > 0 && myCategorys.size() != 0) {
					 if (myCategorys != null && myCategorys.size() > 0) {
							getMyShoppingArr(true, "", "USA", "0", "");
						}
				 } else {
					 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
		             MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
				 }
			}
		}
		
		// A new table on each call, so the table already handed to an earlier request is not
		// changed by this one.
		params = new java.util.Hashtable<String,String>();
    	params.clear();
    	params.put("category", category);
    	if(appInfo != null && !FormatUtil.isNullorEmpty(appInfo.getLanguage()))
			params.put("lang", appInfo.getLanguage());
		else
			params.put("lang", "USA");
		
		// The offset is the current row count: 5 right after onCreateView, then 5 plus the rows
		// each response appended.
		params.put("lastViewId", String.valueOf(lastViewCount));
    	params.put("query", "");
    	getMyBoardArrAdd(params);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_items, container, false);
	
		// Starts the offset at 5 each time the view is built, before the restore and label code
		// below may change it.
		lastViewCount = 5;
		boardAdapter = null;
		boardAdapter = new BoardListAdapter(getActivity(),
                R.layout.row_board, boardListArr);
		bButton = (Button)v.findViewById(R.id.frag_items_add);
		// The button stays hidden, but its text still serves as the paging state read by the
		// scroll and click listeners.
		bButton.setVisibility(View.GONE);
		bList = null;
		bList = (ListView)v.findViewById(R.id.frag_items_list);
		bList.setAdapter(null);
		bList.setAdapter(boardAdapter);
		bList.setDivider(null);
		
		bList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	                                int position, long id) {
	        	long _lItemId = 0;
        		// List position indexes boardListArr directly because the adapter is built over
        		// that same array.
        		JSONObject tempObj = FormatUtil.getJsObject(boardListArr, position);
	        	if(tempObj != null && tempObj.length()>0){
					String selectedItemId = FormatUtil.getJsString(tempObj, "id", "0");
					try{
						// A missing or non-numeric id leaves _lItemId at 0, and the detail still
						// opens.
						_lItemId = Long.parseLong(selectedItemId);
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.BOARD_DETAIL, null,_lItemId);
					// Saving category, position and array lets onCreateView rebuild this list and
					// scroll back to the tapped row when the user returns.
					CommonConstant.MY_BOARD_LAST_CATEGORY = category;
					CommonConstant.MY_BOARD_LAST_POSITION = position;
					CommonConstant.MY_BOARD_TEMP_ARR = boardListArr;
				}
	        }
	    });
		
		
		bList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling has stopped with the last row visible, so a load
				// starts on the stop rather than on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastitemVisibleFlag) {
					Log.d("scroll....","test1");
					String listText = "";
					
					// The label the button shows once every row is loaded; for a total of 12 it
					// ends in 12/12.
					listText = FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" " + totoListInt+ "/" +totoListInt;
					
					String currentText = "";
					if(bButton != null && bButton.getText() != null && !FormatUtil.isNullorEmpty(bButton.getText().toString())){
						currentText = bButton.getText().toString();
					}
					// load more unless the button already shows the full count
					if(FormatUtil.isNullorEmpty(currentText) || FormatUtil.isNullorEmpty(listText) || !currentText.equals(listText)){
						lastViewPos = bList.getLastVisiblePosition();
						addItems();
					}
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int listPostion = firstVisibleItem + visibleItemCount;
				
				// True when the visible range reaches the end: first 10 plus 6 visible is 16,
				// which meets a total of 16. An empty list never counts as at the end.
				lastitemVisibleFlag = totalItemCount > 0 && (listPostion >= totalItemCount);
			}
		});
		
		// Restores the saved rows only when the last tapped row belonged to this category;
		// lastViewCount then becomes the restored length.
		if(category != null && !FormatUtil.isNullorEmpty(category) 
				&& category.equals(CommonConstant.MY_BOARD_LAST_CATEGORY)
				&& CommonConstant.MY_BOARD_TEMP_ARR != null && CommonConstant.MY_BOARD_TEMP_ARR.length()>0){
			boardListArr = CommonConstant.MY_BOARD_TEMP_ARR;
			if(bList != null){
				boardAdapter = new BoardListAdapter(getActivity(),
		                R.layout.row_board, boardListArr);
				bList.setAdapter(null);
				bList.setAdapter(boardAdapter);
				bList.setSelection(CommonConstant.MY_BOARD_LAST_POSITION);
				lastViewCount = boardListArr.length();
			}
		}
		
		// Above 5 the label shows the current offset, such as 5/12. From 1 to 5 all rows fit, so
		// the offset is raised to the total and the label reads the full count, which stops
		// further loads.
		if(totoListInt>5){
			bButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+ lastViewCount + "/" +totoListInt);
		}else if(totoListInt>0){
			lastViewCount = totoListInt;
			bButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+ lastViewCount + "/" +totoListInt);
		}else if(totoListInt == 0){
			bButton.setText( "0" + "/" +"0");
		}
		bButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same completeness check as the scroll listener, so a click loads only while the
				// label is short of the full count.
				String listText = FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" " + totoListInt+ "/" +totoListInt;
				
				String currentText = "";
				if(bButton != null && bButton.getText() != null && !FormatUtil.isNullorEmpty(bButton.getText().toString())){
					currentText = bButton.getText().toString();
				}
				if(FormatUtil.isNullorEmpty(currentText) || FormatUtil.isNullorEmpty(listText) || !currentText.equals(listText)){
					lastViewPos = bList.getLastVisiblePosition();
					addItems();
				}
			}
		});
		
		
		return v;
	}
	
	
	/**
	 * Sends the page request with a progress dialog up. On result code 000 the callback appends
	 * data.boards to the end of boardListArr, raises lastViewCount once per row and sends message
	 * 100 to mHandler. Any other code, or a missing result or data object, returns after closing
	 * the dialog and leaves the list as it was.
	 */
	private void getMyBoardArrAdd(Hashtable<String, String> paramss) {
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					// volatile so the write in httpPostExecute is seen by the polling loop in
					// doInBackground even across threads.
					private volatile boolean isCanceled = false;

					@Override
					public void doInBackground(Integer... arg) {
						int timer = 1;
						// Polls every 100 ms. On the 50th tick, about five seconds in, it posts
						// the dialog's dismissal to mHandler, so dialog work runs on that
						// handler's thread. Once isCanceled is set, the loop stops without
						// posting.
						while (!isCanceled && timer <= 50) {
							try {
								Thread.sleep(100);
								if (timer == 50) {
									mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
									break;
								} else {
									timer += 1;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								break;
							}
						}
					}

					@Override
					public void httpProgressUpdate(int value) {

					}

					@Override
					public void httpPostExecute(NetBean netBean) {
						// Stops the polling loop before closing the dialog here.
						isCanceled = true;
						settingProgressDialog(false);
						// process response

						if (netBean == null || netBean.JsonObject == null
								|| netBean.JsonObject.length() <= 0)

							return;
						JSONObject resultObj = null;
						JSONObject dataObj = null;
						JSONObject tempObj = netBean.JsonObject;
						// result
						resultObj = FormatUtil.getJsObject(tempObj, "result");
						if (resultObj == null || resultObj.length() <= 0)

							return;
						String resultCodeStr = FormatUtil.getJsString(
								resultObj, "code", "");
						if (FormatUtil.isNullorEmpty(resultCodeStr))
						
							return;
						if ("000".equals(resultCodeStr)) {

							// data
							dataObj = FormatUtil.getJsObject(tempObj, "data");
							if (dataObj == null || dataObj.length() <= 0)
								
								return;

							// Appends at the current end: with 5 rows, new rows go to indices 5, 6
							// and so on.
							int originArrLength = boardListArr.length();
							JSONArray addedArr = FormatUtil.getJsArray(dataObj, "boards");
							
							for(int i=0; i<addedArr.length();i++){
								JSONObject addObj = FormatUtil.getJsObject(addedArr,i);
								try {
									
									boardListArr.put(originArrLength, addObj);
								} catch (Exception e) {
									e.printStackTrace();
								}
								originArrLength++;
								// Counted per row received, so the offset can pass the total; the
								// handler then clamps the label to the total.
								lastViewCount++;
							}
							
							Message msg = new Message();
							msg.what = 100;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);

						}

					}
				});
		task.execute(new BoardListExcuteTask(getActivity(), paramss));
	
	}
	
    /**
     * Created with the constructing thread's looper when the fragment is built; it runs the
     * message 100 redraw and the posted dialog dismissals.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 100) {
				if(boardAdapter != null){
					
					if(boardAdapter != null && boardListArr!= null && boardListArr.length()>0){
						// Rebuilds the adapter over the same array rather than reusing the old
						// one, then scrolls to lastViewPos, saved before the load.
						boardAdapter = new BoardListAdapter(getActivity(),
				                R.layout.row_board, boardListArr);
						bList.setAdapter(null);
						bList.setAdapter(boardAdapter);
						bList.setSelection(lastViewPos);
					}else{
						myToast.showToast("Please try again.");
					}
				}else{
					myToast.showToast("Please try again.");
				}
				if(bButton != null){
					
					// With a total of 12, an offset of 15 or 12 shows 12/12, which ends loading,
					// and 10 shows 10/12. An offset of 0 with a positive total leaves the text
					// unchanged.
					if(lastViewCount > totoListInt){
						bButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+ totoListInt+ "/" +totoListInt);
					}else if(lastViewCount == totoListInt){
						bButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+ totoListInt + "/" +totoListInt);
					}else if(lastViewCount > 0 && lastViewCount< totoListInt){
						
						bButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shopping_detail_item_next)+" "+ lastViewCount + "/" +totoListInt);
					}
				}
				
				
			}
		}

	};
	
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			// A new dialog is built only when none is showing, so repeated show calls don't stack
			// dialogs.
			if (_progressDialog == null || !_progressDialog.isShowing()) {

				_progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);

				// The back key can close the dialog before the response arrives.
				_progressDialog.setCancelable(true);

				// requestFeature has to come before setContentView, or Android throws.
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);

				TextView txt = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);

				txt.setText("wait");
				_progressDialog.show();
			}
		} else {
			if (!isView) {
				if (_progressDialog != null) {
					_progressDialog.hide();
					_progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Clears the shared array when deleteObj is true, then starts a shopping-item request if the
	 * array is empty. The request is asynchronous, so the array returned is the one present before
	 * its response arrives: null right after a reset.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj, String categoryStr,String lang,String lastViewId,String querys) {
		params = new java.util.Hashtable<String, String>();
		params.clear();
		params.put("category", categoryStr);
		params.put("lang", lang);
		params.put("lastViewId", lastViewId);
		params.put("query", querys);
		
		if(deleteObj)
			CommonConstant.MY_BOARD_JSONOBJECT = null;
		
		if(CommonConstant.MY_BOARD_JSONOBJECT == null || CommonConstant.MY_BOARD_JSONOBJECT.length()==0){
			getShoppingItems(params);
		}
		
		return CommonConstant.MY_BOARD_JSONOBJECT;
	}
	
	/**
	 * Follows the same request and polling pattern as getMyBoardArrAdd. On code 000 it replaces
	 * the shared MY_BOARD_JSONOBJECT with data.items and sends message 900 to mHandler.
	 */
	private void getShoppingItems(Hashtable<String, String> paramss) {
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					private boolean isCanceled = false;

					@Override
					public void doInBackground(Integer... arg) {
						int timer = 1;
						while (!isCanceled && timer <= 50) {
							try {
								Thread.sleep(100);
								if (timer == 50) {
									mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
									break;
								} else {
									timer += 1;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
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
						// process response

						if (netBean == null || netBean.JsonObject == null
								|| netBean.JsonObject.length() <= 0)

							return;
						JSONObject resultObj = null;
						JSONObject dataObj = null;
						JSONObject tempObj = netBean.JsonObject;
						// result
						resultObj = FormatUtil.getJsObject(tempObj, "result");
						if (resultObj == null || resultObj.length() <= 0)

							return;
						String resultCodeStr = FormatUtil.getJsString(
								resultObj, "code", "");
						if (FormatUtil.isNullorEmpty(resultCodeStr))
						
							return;
						if ("000".equals(resultCodeStr)) {

							// data
							dataObj = FormatUtil.getJsObject(tempObj, "data");
							if (dataObj == null || dataObj.length() <= 0)
								
								return;

							 // Once set, this shared array is what every category's getItems
							 // filters on its next onCreate.
							 CommonConstant.MY_BOARD_JSONOBJECT=FormatUtil.getJsArray(
									dataObj, "items");

							
							Message msg = new Message();
							msg.what = 900;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);

						}

					}
				});
		task.execute(new ShoppingItemExcuteTask(
				getActivity(), paramss));
	}
}

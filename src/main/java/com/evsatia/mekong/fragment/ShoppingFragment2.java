/*
 * Shows a shopping screen: category tabs over a ViewPager whose pages are ShoppingListFragment
 * instances, one per category code, plus a breadcrumb row (tabs_sub_cate_linear1) and a drop-down
 * list (tabs_sub_cate_linear holding tabs_sub_cate_list) of sub-categories for the selected tab.
 * onCreateView loads the categories and seeds CommonConstant.SHOP_CATEGORY_SUB_CODES with each
 * category's first sub-code. It then starts an HTTP request for items. When the reply's item array
 * lands in CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT, mHandler attaches a fresh pager adapter.
 * The selected tab index lives in the static CommonConstant.MY_SHOPPING_CATEGORY_SELECT, which
 * onCreateView, onResume, the page listener and the handler all read or write. A broadcast
 * receiver, registered in onResume and unregistered in onPause, collapses the drop-down.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.ShoppingCategoryAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.ShoppingItemExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingFragment2 extends Fragment {
	/**
	 * Argument key for the starting tab index, read with a default of 0 in onCreateView and again
	 * each time the pager adapter is rebuilt.
	 */
	private static final String ARG_POSITION = "position";
	private View shopView;
	private Dialog _progressDialog;
	private PagerSlidingTabStrip _tabs;
	private ViewPager _pager;
	/**
	 * Replaced by a new instance on every rebuild, which makes the pager create its page fragments
	 * anew.
	 */
	private MyPagerAdapter _adapter;
	/**
	 * Keyed by Integer, and the adapter and listeners look entries up by page position. For every
	 * page to get a category, the keys must be 0 to size-1.
	 */
	private Map<Integer, Category> categorys;
	private MyToast myToast = null;
	private JSONArray subJSonArray = new JSONArray();
	/**
	 * tabs_sub_cate_linear is the drop-down container. tabs_sub_cate_linear1 is the breadcrumb
	 * row; its children are the category title, an arrow icon and, when present, the sub-category
	 * title at child index 2.
	 */
	private LinearLayout tabs_sub_cate_linear,tabs_sub_cate_linear1;
	private ListView tabs_sub_cate_list;
	/**
	 * Only lParams2 is used below; its margins are set right before each view it is given to.
	 */
	private LinearLayout.LayoutParams lParams1,lParams2,lParams3;
	/**
	 * Keys of the request parameter table filled in getMyShoppingArr.
	 */
	private static final String TABS_SUB_CATE_CATEGORY = "category";
	private static final String TABS_SUB_CATE_SUB_CODE = "subCode";
	private static final String TABS_SUB_CATE_LANG = "lang";
	private static final String TABS_SUB_CATE_LAST_VIEW_ID = "lastViewId";
	private static final String TABS_SUB_CATE_ITEM_QUERY = "query";
	
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	/**
	 * Holds the parameters of the latest item request; getMyShoppingArr replaces it on each call.
	 */
	private Hashtable<String, String> params;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// appInfo must be loaded here because onCreateView reads appInfo.getLanguage() as soon as
		// it runs.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		// The shared typeface is loaded once; _tabs.setTypeface in onCreateView and mHandler use
		// it.
		if(CommonConstant.MY_KHMER_TYPE == null){
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shopView = inflater.inflate(R.layout.fragment_test, container, false);
		lParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabs_sub_cate_linear1 = (LinearLayout) shopView.findViewById(R.id.tabs_sub_cate_linear1);
		tabs_sub_cate_linear = (LinearLayout) shopView.findViewById(R.id.tabs_sub_cate_linear);
		tabs_sub_cate_list = (ListView) shopView.findViewById(R.id.tabs_sub_cate_list);
		// Categories for "SHOP" in the app language. An empty or null result switches to the
		// default set.
		categorys = Category.getCategorys(getActivity(), "SHOP", appInfo.getLanguage());
		if(categorys == null || categorys.size() == 0 ){
			categorys = Category.getCategorysDefault(getActivity(), "SHOP");
			if(categorys == null || categorys.size() == 0){
				// With no categories at all, a toast is shown and the bare view is returned, with
				// no header, pager or click listener set up.
				myToast.showToast(FormatUtil.getLanguage( MainActivity.instance() , R.array.product_no_item ));
				return shopView;
			}else{
				if(categorys != null && categorys.size() > 0){
					// deleteObj is true, so the cached items are cleared and a new request always
					// starts. The request runs asynchronously and its items arrive later through
					// mHandler. This branch passes the fixed language "USA".
					getMyShoppingArr(true,"","","USA", "0", "");
					for(Map.Entry<Integer, Category> cate : categorys.entrySet()){
						Category cValue = cate.getValue();
						if(cValue != null){
							String cSubCode = cValue.getSubCodes();
							String cCode = cValue.getCode();
							// A sub-code already stored for this category is kept. Only a category
							// without one is seeded with the code of the first entry of its
							// subCodes array. For example, subCodes [{"code":"A1"},{"code":"A2"}]
							// under category code "A" stores "A" to "A1".
							String currentSubCodes = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, cCode, "");
							if(currentSubCodes != null && !FormatUtil.isNullorEmpty(currentSubCodes)){
								
							}else{
								if(cSubCode != null && !FormatUtil.isNullorEmpty(cSubCode)){
									JSONArray tempArr = FormatUtil.getJsArray(cSubCode);
									if(tempArr != null && tempArr.length() > 0){
										JSONObject tmepObj = FormatUtil.getJsObject(tempArr, 0);
										String firstSubCode = FormatUtil.getJsString(tmepObj, "code", "");
										if(firstSubCode != null && !FormatUtil.isNullorEmpty(firstSubCode)){
											try {
												if(cCode != null && !FormatUtil.isNullorEmpty(cCode)){
													
												}else{
													// When the category code is empty, the raw subCodes
													// string becomes the map key.
													cCode = cSubCode;
												}
												CommonConstant.SHOP_CATEGORY_SUB_CODES.put(cCode, firstSubCode);
											} catch (Exception e) {
												// A failed put is only logged, and that category
												// stays unseeded.
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}else{
			if(categorys == null || categorys.size() <= 0){
				myToast.showToast(FormatUtil.getLanguage( MainActivity.instance() , R.array.product_no_item ));
				return shopView;
			}else{
				// Same request and seeding as the default branch, but using the app's language.
				getMyShoppingArr(true,"","",appInfo.getLanguage(), "0", "");
				for(Map.Entry<Integer, Category> cate : categorys.entrySet()){
					Category cValue = cate.getValue();
					if(cValue != null){
						String cSubCode = cValue.getSubCodes();
						String cCode = cValue.getCode();
						String currentSubCodes = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, cCode, "");
						if(currentSubCodes != null && !FormatUtil.isNullorEmpty(currentSubCodes)){
							
						}else{
							if(cSubCode != null && !FormatUtil.isNullorEmpty(cSubCode)){
								JSONArray tempArr = FormatUtil.getJsArray(cSubCode);
								if(tempArr != null && tempArr.length() > 0){
									JSONObject tmepObj = FormatUtil.getJsObject(tempArr, 0);
									String firstSubCode = FormatUtil.getJsString(tmepObj, "code", "");
									if(firstSubCode != null && !FormatUtil.isNullorEmpty(firstSubCode)){
										try {
											if(cCode != null && !FormatUtil.isNullorEmpty(cCode)){
												
											}else{
												cCode = cSubCode;
											}
											CommonConstant.SHOP_CATEGORY_SUB_CODES.put(cCode, firstSubCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		HeaderManager Header =  new HeaderManager(shopView, getActivity()) ;
		// The header gets a list control, the localized shopping title, and call-us and cart
		// controls.
		Header.setHeaderControl("list",FormatUtil.getLanguage( MainActivity.instance() , R.array.main_title_shopping ),
								"call_us","cart");
		_tabs = (PagerSlidingTabStrip) shopView.findViewById(R.id.tabs);
		_pager = (ViewPager) shopView.findViewById(R.id.pager);
		_adapter = new MyPagerAdapter(getChildFragmentManager());
		// Keeps up to 16 pages on each side of the current one alive.
		_pager.setOffscreenPageLimit(16);
		// The adapter is attached here only if items are already cached. The request started just
		// above is asynchronous, so attachment normally happens later in mHandler on message 900.
		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null && CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() > 0){
			_pager.setAdapter(_adapter);
			if (getArguments() != null) {
				_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
			}
			_tabs.setViewPager(_pager);
		}
		if (getArguments() != null) {
			// The argument overwrites the shared selected index. Without arguments, the index left
			// from earlier use of the screen stays in effect.
			CommonConstant.MY_SHOPPING_CATEGORY_SELECT = getArguments().getInt(ARG_POSITION, 0);
		}
		_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);
		_tabs.setOnPageChangeListener(shoppPageListener);
		// The pager jumps to the stored tab only when it is in range. With 5 categories and a
		// stored index of 7, the pager stays where it is.
		if(categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT){
			_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
		}
		// Tapping the breadcrumb toggles the drop-down. Breadcrumb child 2, the sub-category
		// title, is shown while the list is closed and hidden while it is open, so the title
		// appears in one place at a time.
		tabs_sub_cate_linear1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
					tabs_sub_cate_linear.setVisibility(View.GONE);
					if(tabs_sub_cate_linear1 != null){
						int linearChildCount = 0;
						try {
							linearChildCount = tabs_sub_cate_linear1.getChildCount();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Fewer than three children means no sub-category title was added to the
						// breadcrumb.
						if(linearChildCount > 2){
							View cView = tabs_sub_cate_linear1.getChildAt(2);
							cView.setVisibility(View.VISIBLE);
						}
					}
				}else{
					tabs_sub_cate_linear.setVisibility(View.VISIBLE);
					if(tabs_sub_cate_linear1 != null){
						int linearChildCount = 0;
						try {
							linearChildCount = tabs_sub_cate_linear1.getChildCount();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(linearChildCount > 2){
							View cView = tabs_sub_cate_linear1.getChildAt(2);
							cView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		return shopView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on every resume and unregistered in onPause.
		IntentFilter ifiller = new IntentFilter("com.woong.broadcast.listscroll");
		if(getActivity() != null){
			getActivity().registerReceiver(mBroad, ifiller);
		}
		if(_tabs != null){
			_tabs.setOnPageChangeListener(shoppPageListener);
		}
		// The breadcrumb stays hidden unless the selected category has a non-empty sub-code array.
		tabs_sub_cate_linear1.setVisibility(View.GONE);
		if(categorys != null && categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT) != null){
			String subCodesStr = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getSubCodes();
			final String selectCode = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getCode();
			if(subCodesStr != null && !FormatUtil.isNullorEmpty(subCodesStr)){
				final JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);
				if(mySubCodesArr != null && mySubCodesArr.length() > 0){
					tabs_sub_cate_linear1.setVisibility(View.VISIBLE);
					// Flips the drop-down: an open list closes and a closed list opens.
					if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
						tabs_sub_cate_linear.setVisibility(View.GONE);
					}else{
						tabs_sub_cate_linear.setVisibility(View.VISIBLE);
					}
					// The breadcrumb is rebuilt as category title and arrow, followed by the
					// sub-category title when the stored sub-code matches an entry.
					tabs_sub_cate_linear1.removeAllViews();
					final String categoryTitle = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getTitle();
					TextView tv = new TextView(getActivity());
					lParams2.setMargins(10, 0, 10, 0);
					tv.setLayoutParams(lParams2);
					tv.setText(categoryTitle);
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tabs_sub_cate_linear1.addView(tv);
					ImageView gi = new ImageView(getActivity());
					lParams2.setMargins(10, 5, 10, 5);
					gi.setLayoutParams(lParams2);
					gi.setImageResource(R.drawable.txt_next_white);
					tabs_sub_cate_linear1.addView(gi);
					// Looks up the sub-code stored for this category in the shared map. The loop
					// stops at the first entry with that code and takes its title. With no match,
					// subTit stays empty and no third child is added.
					String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
					String subTit = "";
					for(int i = 0 ; i < mySubCodesArr.length() ; i++){
						JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr, i);
						String subCodees = FormatUtil.getJsString(temObj, "code", "");
						if(subCodees != null && !FormatUtil.isNullorEmpty(subCodees)){
							if(subCodees.equals(currentSubCode)){
								subTit = FormatUtil.getJsString(temObj, "title", "");
								break;
							}
						}
					}
					if(subTit != null && !FormatUtil.isNullorEmpty(subTit)){
						TextView tv2 = new TextView(getActivity());
						lParams2.setMargins(10, 0, 10, 0);
						tv2.setLayoutParams(lParams2);
						tv2.setText(subTit);
						tv2.setTextColor(Color.parseColor("#FFFFFF"));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// The sub-category title is visible only while the drop-down is closed,
						// matching the toggle in onCreateView.
						if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
							tv2.setVisibility(View.GONE);
						}else{
							tv2.setVisibility(View.VISIBLE);
						}
						tabs_sub_cate_linear1.addView(tv2);
					}
					final ShoppingCategoryAdapter cateAdt = new ShoppingCategoryAdapter(
							getActivity(),R.layout.row_categories, mySubCodesArr);
					// The old adapter is detached before the new sub-category adapter is set.
					tabs_sub_cate_list.setAdapter(null);
					tabs_sub_cate_list.setAdapter(cateAdt);
					// A tap stores the chosen sub-code for this category and rebuilds the
					// breadcrumb. It then attaches a new pager adapter so the category pages are
					// recreated. An empty entry leaves only the title in the breadcrumb.
					tabs_sub_cate_list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							JSONObject tempObj = FormatUtil.getJsObject(mySubCodesArr, position);
							tabs_sub_cate_linear1.removeAllViews();
							TextView tv = new TextView(getActivity());
							lParams2.setMargins(10, 0, 10, 0);
							tv.setLayoutParams(lParams2);
							tv.setText(categoryTitle);
							tv.setTextColor(Color.parseColor("#FFFFFF"));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							tabs_sub_cate_linear1.addView(tv);
							if(tempObj != null && tempObj.length() > 0){
								String subTit = FormatUtil.getJsString(tempObj, "title", "");
								String subCode = FormatUtil.getJsString(tempObj, "code", "");
								// Only entries with a non-empty title change the stored sub-code
								// and add the arrow and title.
								if(subTit != null && !FormatUtil.isNullorEmpty(subTit)){
									try {
										CommonConstant.SHOP_CATEGORY_SUB_CODES.put(selectCode, subCode);
									} catch (Exception e) {
										e.printStackTrace();
									}
									ImageView gi = new ImageView(getActivity());
									lParams2.setMargins(10, 5, 10, 5);
									gi.setLayoutParams(lParams2);
									gi.setImageResource(R.drawable.txt_next_white);
									tabs_sub_cate_linear1.addView(gi);
									
									TextView tv2 = new TextView(getActivity());
									lParams2.setMargins(10, 0, 10, 0);
									tv2.setLayoutParams(lParams2);
									tv2.setText(subTit);
									tv2.setTextColor(Color.parseColor("#FFFFFF"));
									tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
									tabs_sub_cate_linear1.addView(tv2);
								}
							}
							// The pager is first set to the argument position and then to the
							// stored index. When the stored index is in range, it is the one that
							// wins.
							_adapter = new MyPagerAdapter(getChildFragmentManager());
							if(_tabs== null){_tabs = (PagerSlidingTabStrip) shopView.findViewById(R.id.tabs);}
							if(_pager == null){_pager = (ViewPager) shopView.findViewById(R.id.pager);}
							_pager.setOffscreenPageLimit(16);	_pager.setAdapter(_adapter);
							if(getArguments() != null){
								_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
							}
							_tabs.setViewPager(_pager);
							_tabs.setOnPageChangeListener(shoppPageListener);
							if(categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT){
								_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
							}
						}
					});
				}else{
					tabs_sub_cate_linear.setVisibility(View.GONE);
				}
			}else{
				tabs_sub_cate_linear.setVisibility(View.GONE);
			}
		}else{
			tabs_sub_cate_linear.setVisibility(View.GONE);
		}
		// When the drop-down ended up open, the breadcrumb is rebuilt with a hidden third child. A
		// later collapse, by tap or broadcast, can then reveal child 2.
		if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
			tabs_sub_cate_linear1.removeAllViews();
			final String categoryTitle = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getTitle();
			TextView tv = new TextView(getActivity());
			lParams2.setMargins(10, 0, 10, 0);
			tv.setLayoutParams(lParams2);
			tv.setText(categoryTitle);
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tabs_sub_cate_linear1.addView(tv);
			ImageView gi = new ImageView(getActivity());
			lParams2.setMargins(10, 5, 10, 5);
			gi.setLayoutParams(lParams2);
			gi.setImageResource(R.drawable.txt_next_white);
			tabs_sub_cate_linear1.addView(gi);
			String subCodesStr = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getSubCodes();
			String selectCode = categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getCode();
			if(subCodesStr != null && !FormatUtil.isNullorEmpty(subCodesStr)){
				JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);
				if(mySubCodesArr != null && mySubCodesArr.length() > 0){
					String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
					String subTit = "";
					for(int i = 0 ; i < mySubCodesArr.length() ; i++){
						JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr, i);
						String subCodees = FormatUtil.getJsString(temObj, "code", "");
						if(subCodees != null && !FormatUtil.isNullorEmpty(subCodees)){
							if(subCodees.equals(currentSubCode)){
								subTit = FormatUtil.getJsString(temObj, "title", "");
								break;
							}
						}
					}
					TextView tv2 = new TextView(getActivity());
					lParams2.setMargins(10, 0, 10, 0);
					tv2.setLayoutParams(lParams2);
					// subTit can be empty here, because this child is added even when no sub-code
					// matched.
					tv2.setText(subTit);
					tv2.setTextColor(Color.parseColor("#FFFFFF"));
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					// Hidden because the drop-down is open; the collapse paths make it visible.
					tv2.setVisibility(View.GONE);
					tabs_sub_cate_linear1.addView(tv2);
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(getActivity() != null){
			// Pairs with the registration in onResume.
			getActivity().unregisterReceiver(mBroad);
		}
	}
	@Override
	public void onDestroy() {
		Log.d("ShoppingFragment", "onDestroy");
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		Log.d("ShoppingFragment", "onDetach");
		super.onDetach();
	}
	/**
	 * Builds one page per category, using the Integer keys of categorys as page positions.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			
			// Returns the category title, or "" when the entry or its title is missing.
			return  (categorys !=null &&  categorys.get(position) != null && 
					!FormatUtil.isNullorEmpty(categorys.get(position).getTitle())) 
					? categorys.get(position).getTitle() : "";
		}
		@Override
		public int getCount() {
			// The page count is the map size, so a key gap leaves some page without a category.
			return categorys.size();
		}
		@Override
		public Fragment getItem(int position) {
			// A page gets a fragment for its category code. A missing entry or empty code falls
			// back to a ShoppingListFragment made with no arguments.
			return (categorys !=null &&  categorys.get(position) != null && 
					!FormatUtil.isNullorEmpty(categorys.get(position).getCode())) 
					? ShoppingListFragment.newInstance(categorys.get(position).getCode()) 
					: new ShoppingListFragment();
		}
	}	
	/**
	 * Rebuilds the breadcrumb and drop-down for each newly selected page, following the same steps
	 * as onResume.
	 */
	private OnPageChangeListener shoppPageListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int selectPage) {
			tabs_sub_cate_linear1.setVisibility(View.GONE);
			// The drop-down is forced closed only when the index actually changes, and the flip
			// below then opens it. Example: moving from tab 1 to tab 3, which has sub-codes,
			// closes the list and then opens it. Reselecting tab 3 while the list is open flips it
			// closed.
			if(CommonConstant.MY_SHOPPING_CATEGORY_SELECT != selectPage){
				tabs_sub_cate_linear.setVisibility(View.GONE);
			}
			// The new index is stored before anything is built, so onResume and mHandler later
			// restore this tab.
			CommonConstant.MY_SHOPPING_CATEGORY_SELECT = selectPage;
			if(categorys != null && categorys.get(selectPage) != null) {			
				String subCodesStr = categorys.get(selectPage).getSubCodes();
				final String selectCode = categorys.get(selectPage).getCode();
				if(subCodesStr != null && !FormatUtil.isNullorEmpty(subCodesStr)){		
					final JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);
					if(mySubCodesArr != null && mySubCodesArr.length() > 0){
						tabs_sub_cate_linear1.setVisibility(View.VISIBLE);
						if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
							tabs_sub_cate_linear.setVisibility(View.GONE);
						}else{
							tabs_sub_cate_linear.setVisibility(View.VISIBLE);
						}
						tabs_sub_cate_linear1.removeAllViews();
						final String categoryTitle = categorys.get(selectPage).getTitle();
						TextView tv = new TextView(getActivity());
						lParams2.setMargins(10, 0, 10, 0);
						tv.setLayoutParams(lParams2);
						tv.setText(categoryTitle);
						tv.setTextColor(Color.parseColor("#FFFFFF"));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						tabs_sub_cate_linear1.addView(tv);
						ImageView gi = new ImageView(getActivity());
						lParams2.setMargins(10, 5, 10, 5);
						gi.setLayoutParams(lParams2);
						gi.setImageResource(R.drawable.txt_next_white);
						tabs_sub_cate_linear1.addView(gi);
						String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
						String subTit = "";
						for(int i = 0 ; i < mySubCodesArr.length() ; i++){
							JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr, i);
							String subCodees = FormatUtil.getJsString(temObj, "code", "");
							if(subCodees != null && !FormatUtil.isNullorEmpty(subCodees)){
								if(subCodees.equals(currentSubCode)){
									subTit = FormatUtil.getJsString(temObj, "title", "");
									break;
								}
							}
						}
						if(subTit != null && !FormatUtil.isNullorEmpty(subTit)){
							TextView tv2 = new TextView(getActivity());
							lParams2.setMargins(10, 0, 10, 0);
							tv2.setLayoutParams(lParams2);
							tv2.setText(subTit);
							tv2.setTextColor(Color.parseColor("#FFFFFF"));
							tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
								tv2.setVisibility(View.GONE);
							}else{
								tv2.setVisibility(View.VISIBLE);
							}
							tabs_sub_cate_linear1.addView(tv2);
						}
						ShoppingCategoryAdapter cateAdt = new ShoppingCategoryAdapter(
								getActivity(),R.layout.row_categories, mySubCodesArr);
						tabs_sub_cate_list.setAdapter(null);
						tabs_sub_cate_list.setAdapter(cateAdt);
						tabs_sub_cate_list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								JSONObject tempObj = FormatUtil.getJsObject(mySubCodesArr, position);
								tabs_sub_cate_linear1.removeAllViews();
								TextView tv = new TextView(getActivity());
								lParams2.setMargins(10, 0, 10, 0);
								tv.setLayoutParams(lParams2);
								tv.setText(categoryTitle);
								tv.setTextColor(Color.parseColor("#FFFFFF"));
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tabs_sub_cate_linear1.addView(tv);
								if(tempObj != null && tempObj.length() > 0){
									String subTit = FormatUtil.getJsString(tempObj, "title", "");
									String subCode = FormatUtil.getJsString(tempObj, "code", "");
									if(subTit != null && !FormatUtil.isNullorEmpty(subTit)){
										try {
											CommonConstant.SHOP_CATEGORY_SUB_CODES.put(selectCode, subCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ImageView gi = new ImageView(getActivity());
										lParams2.setMargins(10, 5, 10, 5);
										gi.setLayoutParams(lParams2);
										gi.setImageResource(R.drawable.txt_next_white);
										tabs_sub_cate_linear1.addView(gi);
										
										TextView tv2 = new TextView(getActivity());
										lParams2.setMargins(10, 0, 10, 0);
										tv2.setLayoutParams(lParams2);
										tv2.setText(subTit);
										tv2.setTextColor(Color.parseColor("#FFFFFF"));
										tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
										tabs_sub_cate_linear1.addView(tv2);
									}
								}
								_adapter = new MyPagerAdapter(getChildFragmentManager());
								if(_tabs== null){_tabs = (PagerSlidingTabStrip) shopView.findViewById(R.id.tabs);}
								if(_pager == null){_pager = (ViewPager) shopView.findViewById(R.id.pager);}
								_pager.setOffscreenPageLimit(16);
								_pager.setAdapter(_adapter);
								if(getArguments() != null){
									_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
								}
								_tabs.setViewPager(_pager);
								_tabs.setOnPageChangeListener(shoppPageListener);
								if(categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT){
									_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
								}
							}
						});
					}else{
						tabs_sub_cate_linear.setVisibility(View.GONE);
					}
				}else{
					tabs_sub_cate_linear.setVisibility(View.GONE);
				}
			}else{
				tabs_sub_cate_linear.setVisibility(View.GONE);
			}
			// As in onResume: with the drop-down open, the breadcrumb gets a hidden third child
			// for the collapse paths to reveal.
			if(tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
				tabs_sub_cate_linear1.removeAllViews();
				final String categoryTitle = categorys.get(selectPage).getTitle();
				TextView tv = new TextView(getActivity());
				lParams2.setMargins(10, 0, 10, 0);
				tv.setLayoutParams(lParams2);
				tv.setText(categoryTitle);	
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tabs_sub_cate_linear1.addView(tv);
				ImageView gi = new ImageView(getActivity());
				lParams2.setMargins(10, 5, 10, 5);
				gi.setLayoutParams(lParams2);
				gi.setImageResource(R.drawable.txt_next_white);
				tabs_sub_cate_linear1.addView(gi);
				String subCodesStr = categorys.get(selectPage).getSubCodes();
				String selectCode = categorys.get(selectPage).getCode();
				if(subCodesStr != null && !FormatUtil.isNullorEmpty(subCodesStr)){
					JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);
					if(mySubCodesArr != null && mySubCodesArr.length() > 0){
						String currentSubCode = FormatUtil.getJsString(CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
						String subTit = "";
						for(int i = 0 ; i < mySubCodesArr.length() ; i++){
							JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr, i);
							String subCodees = FormatUtil.getJsString(temObj, "code", "");
							if(subCodees != null && !FormatUtil.isNullorEmpty(subCodees)){
								if(subCodees.equals(currentSubCode)){
									subTit = FormatUtil.getJsString(temObj, "title", "");
									break;
								}
							}
						}
						TextView tv2 = new TextView(getActivity());
						lParams2.setMargins(10, 0, 10, 0);
						tv2.setLayoutParams(lParams2);
						tv2.setText(subTit);
						tv2.setTextColor(Color.parseColor("#FFFFFF"));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						tv2.setVisibility(View.GONE);
						tabs_sub_cate_linear1.addView(tv2);
					}
				}
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		
		}
	};
	/**
	 * On the list-scroll broadcast, an open drop-down is closed and breadcrumb child 2, when
	 * present, is shown. When the list is already closed, nothing happens.
	 */
	BroadcastReceiver mBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(tabs_sub_cate_linear != null && tabs_sub_cate_linear.getVisibility() == View.VISIBLE){
				tabs_sub_cate_linear.setVisibility(View.GONE);
				if(tabs_sub_cate_linear1 != null){
					int linearChildCount = 0;
					try {
						linearChildCount = tabs_sub_cate_linear1.getChildCount();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(linearChildCount > 2){
						tabs_sub_cate_linear1.getChildAt(2).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	/**
	 * A new dialog is created only when none exists or the current one is not showing. A repeated
	 * true call while one is showing does nothing.
	 */
	private void settingProgressDialog(boolean isView){
		if(isView){
			if(_progressDialog == null || !_progressDialog.isShowing()){
				_progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView txtProgress  = (TextView) _progressDialog.findViewById(R.id.txtProgress);
				txtProgress.setText("wait");
				_progressDialog.show();
			}
		}else{
			// false hides and dismisses the current dialog if there is one.
			if(!isView && _progressDialog != null){
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}
	/**
	 * Fills the parameter table and clears the cache when deleteObj is true. It requests items
	 * only when the cache is null or empty. It returns the cache as it stands at return, which
	 * after a new request is still null because the reply comes later.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj,String categoryStr,String subCodeStr,String lang,String lastViewId, String querys){
		params = new Hashtable<String, String>();
		params.clear();
		params.put(TABS_SUB_CATE_CATEGORY,categoryStr);
		params.put(TABS_SUB_CATE_SUB_CODE,subCodeStr);
		params.put(TABS_SUB_CATE_LANG,lang);
		params.put(TABS_SUB_CATE_LAST_VIEW_ID,lastViewId);
		params.put(TABS_SUB_CATE_ITEM_QUERY,querys);
		if(deleteObj){
			CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = null;
		}
		if(CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null ||
				CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0){
			getShoppingItems(params);
		}
		return CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT;
	}
	private void getShoppingItems(Hashtable<String, String> requestParams) {
		// The progress dialog is shown before the request starts. It is closed either by the reply
		// or by the timer in doInBackground.
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),new IHttpCallBack() {
			// Set by httpPostExecute so the timer loop stops once a reply has come.
			private boolean isCanceled = false;
			@Override
			public void doInBackground(Integer... values) {
				// Hides the progress dialog after about five seconds unless a response arrived first
        		int i = 1;
        		while (i <= 50) {
        			if (isCanceled)
        				break;
        			try {
        				Thread.sleep(100);
        				// The dialog is closed through mHandler instead of directly, as the
        				// existing comment on the interrupt path also does.
        				if (i == 50)
        					mHandler.post(new Runnable() {
        						public void run() {
        							settingProgressDialog(false);
        						}
        					});
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        				// If interrupted, the dialog is hidden on the UI thread and the wait ends.
        				mHandler.post(new Runnable() {
        					public void run() {
        						settingProgressDialog(false);
        					}
        				});
        				break;
        			}
        			i++;
        		}
			}
			@Override
			public void httpProgressUpdate(int values) {
			}
			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the timer first, then closes the dialog right away.
				isCanceled = true;
				settingProgressDialog(false);
				// Items are stored only when both the "result" and "data" objects are non-empty
				// and the result code is "000". In any other case nothing is cached and no message
				// is sent.
				if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0){
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
							// The "items" array from data becomes the shared cache that
							// onCreateView checks before attaching the adapter.
							CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = FormatUtil.getJsArray(dataObj, "items");
							Message msg = new Message();
							// Message 900 tells mHandler to rebuild the pager.
							msg.what = 900;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		});
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemExcuteTask(getActivity(),requestParams) });
	}
	/**
	 * Runs pager rebuilds in response to message 900 sent from the request callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(android.os.Message msg) {
			// A reply that comes after the fragment has left is dropped.
			if (!isAdded()) {
				return;
			}
			// Message 100 is ignored; only 900 triggers work.
			if (msg.what != 100) {
				if (msg.what == 900){
					// Rebuilds the pager the same way the sub-category click does, and also
					// reapplies the tab typeface.
					_adapter = new MyPagerAdapter(getChildFragmentManager());
					if(_tabs== null){_tabs = (PagerSlidingTabStrip) shopView.findViewById(R.id.tabs);}
					if(_pager == null){_pager = (ViewPager) shopView.findViewById(R.id.pager);}
					_pager.setOffscreenPageLimit(16);	_pager.setAdapter(_adapter);
					if(getArguments() != null){
						_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
					}
					_tabs.setViewPager(_pager);
					_tabs.setOnPageChangeListener(shoppPageListener);
					_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);
					// The stored tab is applied last when in range, so it overrides the argument
					// position set a few lines above.
					if(categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT){
						_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
					}
				}
			}
		}
	};
}

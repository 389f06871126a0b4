/*
 * Shows the shopping section as a tab strip over a ViewPager, with one ShoppingListFragment page
 * per shop category, plus a breadcrumb row and a drop-down list for choosing a category's
 * sub-category. onCreateView loads the categories from the local store, falling back to defaults,
 * and stores a default sub-code for each category. It then starts an async item request, and
 * httpPostExecute caches the items in CommonConstant and posts message 900 so mHandler can bind
 * the pager. The selected page index and each category's chosen sub-code live in static
 * CommonConstant fields, so they outlast this fragment and are read back by onResume, the page
 * listener and the sub-category click handlers. The broadcast receiver is registered in onResume
 * and unregistered in onPause, so those two calls must stay paired.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class ShoppingFragment extends Fragment {
	/**
	 * Key in the fragment arguments for the page to open first; onCreateView also copies this
	 * value into CommonConstant.MY_SHOPPING_CATEGORY_SELECT.
	 */
	private static final String ARG_POSITION = "position";
	private ViewPager _pager;
	private MyPagerAdapter _adapter;
	private Dialog _progressDialog;
	private PagerSlidingTabStrip _tabs;
	/**
	 * Request parameters for the item fetch; getMyShoppingArr builds a new table on every call.
	 */
	private Hashtable<String, String> params;
	/**
	 * Categories keyed by Integer. The pager, the tab titles and the listeners all look entries up
	 * by page index, so a missing key gives an empty title and a plain ShoppingListFragment page.
	 */
	private Map<Integer, Category> categorys;
	private MyToast myToast = null;
	private View shopView;
	/**
	 * lParams2 is the one LayoutParams object reused for every breadcrumb TextView and arrow
	 * ImageView built below; its margins are set again just before each use.
	 */
	private LinearLayout.LayoutParams lParams1, lParams2, lParams3;
	/**
	 * tabs_sub_cate_linear1 is the breadcrumb row: child 0 is the category title, child 1 the
	 * arrow image and child 2 the sub-category title when present. tabs_sub_cate_linear holds the
	 * drop-down sub-category list.
	 */
	private LinearLayout tabs_sub_cate_linear1, tabs_sub_cate_linear;
	private JSONArray subJSonArray = new JSONArray();
	/**
	 * Rebuilds the pager once the item request succeeds (what 900 is sent from httpPostExecute).
	 * onCreateView attaches the adapter only when items are already cached, so after a fresh fetch
	 * this is where the tabs first get their pages. A reply that comes after the fragment has left
	 * is dropped; onCreateView requests the items again when it comes back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded())
				return;
			if (msg.what == 900) {
				// Setting a fresh adapter makes the ViewPager drop its current pages and ask
				// getItem for new ones.
				_adapter = new MyPagerAdapter(getChildFragmentManager());

				if (_tabs == null)
					_tabs = (PagerSlidingTabStrip) shopView
							.findViewById(R.id.tabs);

				if (_pager == null)
					_pager = (ViewPager) shopView.findViewById(R.id.pager);

				// Keeps up to 16 pages on each side of the current one alive, so switching
				// categories does not recreate their fragments.
				_pager.setOffscreenPageLimit(16);
				_pager.setAdapter(_adapter);

				// The argument position is applied first; the stored selection below overrides it
				// whenever it is a valid index.
				if (getArguments() != null)
					_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));

				_tabs.setViewPager(_pager);
				_tabs.setOnPageChangeListener(shoppPageListener);
				_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);

				// Example: with 6 categories and a stored selection of 4, 6 > 4 so page 4 is
				// shown; a stored value of 6 fails the check, and the argument position stays in
				// effect.
				if (categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT) {
					_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
				}
			}
		}
	};
	private ApplicationInformation appInfo;
	private ListView tabs_sub_cate_list;
	private DatabaseHandler mdb;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The database handler supplies ApplicationInformation, whose language decides which
		// categories onCreateView loads.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();

		// The typeface lives in a static field, so FormatUtil.setKmerText runs only while that
		// field is still null and later attaches reuse it.
		if (CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);

		myToast = new MyToast(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		shopView = inflater.inflate(R.layout.fragment_test, container, false);
		lParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tabs_sub_cate_linear1 = (LinearLayout) shopView
				.findViewById(R.id.tabs_sub_cate_linear1);
		tabs_sub_cate_linear = (LinearLayout) shopView
				.findViewById(R.id.tabs_sub_cate_linear);
		tabs_sub_cate_list = (ListView) shopView
				.findViewById(R.id.tabs_sub_cate_list);
		// Categories are read first in the app's language. If none are stored for it, the default
		// set is used and items are requested with language "USA" instead.
		categorys = Category.getCategorys(getActivity(), "SHOP",
				appInfo.getLanguage());
		if (categorys == null || categorys.size() == 0) {
			categorys = Category.getCategorysDefault(getActivity(), "SHOP");
			if (categorys == null || categorys.size() == 0) {
				// With no categories at all, a toast is shown and the bare layout is returned
				// before the header, pager and breadcrumb listener are set up.
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(), R.array.product_no_item));
				return shopView;
			}

			/* ## Check Category Items ## */
			if (categorys != null && categorys.size() > 0) {
				// Passing true clears the cached item array first, so a new request is always sent
				// from here.
				this.getMyShoppingArr(true, "", "", "USA", "0", "");
				// Stores a default sub-category for each category that has none yet: the code of
				// the first entry in its sub-code JSON. Example: subCodes
				// [{'code':'S1'},{'code':'S2'}] with nothing stored puts S1 under the category
				// code, and a category that already has a stored sub-code keeps it.
				for (Map.Entry<Integer, Category> cate : categorys.entrySet()) {
					Category cValue = cate.getValue();
					if (cValue != null) {
						String cSubCode = cValue.getSubCodes();
						String cCode = cValue.getCode();
						String currentSubCodes = FormatUtil.getJsString(
								CommonConstant.SHOP_CATEGORY_SUB_CODES, cCode,
								"");
						if ((currentSubCodes == null || FormatUtil
								.isNullorEmpty(currentSubCodes))
								&& (cSubCode != null && !FormatUtil
										.isNullorEmpty(cSubCode))) {
							JSONArray tempArr = FormatUtil
									.getJsArray(cSubCode);
							if (tempArr != null && tempArr.length() > 0) {
								JSONObject tmepObj = FormatUtil.getJsObject(
										tempArr, 0);
								String firstSubCode = FormatUtil.getJsString(
										tmepObj, "code", "");
								if (firstSubCode != null
										&& !FormatUtil
												.isNullorEmpty(firstSubCode)) {
									try {
										// An empty category code falls back to the raw sub-code
										// string as the key.
										if (cCode == null
												|| FormatUtil
														.isNullorEmpty(cCode)) {
											cCode = cSubCode;
										}
										// Written to the static
										// CommonConstant.SHOP_CATEGORY_SUB_CODES, so the choice
										// persists when this fragment is recreated.
										CommonConstant.SHOP_CATEGORY_SUB_CODES
												.put(cCode, firstSubCode);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}
					}

				}
			}

		} else if (categorys != null && categorys.size() > 0) {
			// Same seeding as the default branch above, but items are requested in the app's
			// language.
			this.getMyShoppingArr(true, "", "", appInfo.getLanguage(), "0", "");
			for (Map.Entry<Integer, Category> cate : categorys.entrySet()) {
				Category cValue = cate.getValue();
				if (cValue != null) {
					String cSubCode = cValue.getSubCodes();
					String cCode = cValue.getCode();
					String currentSubCodes = FormatUtil.getJsString(
							CommonConstant.SHOP_CATEGORY_SUB_CODES, cCode, "");
					if ((currentSubCodes == null || FormatUtil
							.isNullorEmpty(currentSubCodes))
							&& (cSubCode != null && !FormatUtil
									.isNullorEmpty(cSubCode))) {
						JSONArray tempArr = FormatUtil.getJsArray(cSubCode);
						if (tempArr != null && tempArr.length() > 0) {
							JSONObject tmepObj = FormatUtil.getJsObject(
									tempArr, 0);
							String firstSubCode = FormatUtil.getJsString(
									tmepObj, "code", "");
							if (firstSubCode != null
									&& !FormatUtil.isNullorEmpty(firstSubCode)) {
								try {
									if (cCode == null
											|| FormatUtil.isNullorEmpty(cCode)) {
										cCode = cSubCode;
									}
									CommonConstant.SHOP_CATEGORY_SUB_CODES
											.put(cCode, firstSubCode);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				}

			}

		}

		HeaderManager Header = new HeaderManager(shopView, getActivity());
		Header.setHeaderControl("list", FormatUtil.getLanguage(
				MainActivity.instance(), R.array.main_title_shopping),
				"call_us", "cart");
		_tabs = (PagerSlidingTabStrip) shopView.findViewById(R.id.tabs);
		_pager = (ViewPager) shopView.findViewById(R.id.pager);
		_adapter = new MyPagerAdapter(getChildFragmentManager());

		_pager.setOffscreenPageLimit(16);
		// A cached, non-empty item array means the pager can be bound now. Otherwise mHandler
		// attaches the adapter when the request answers with code 000.
		if (CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT != null
				&& CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() > 0) {
			_pager.setAdapter(_adapter);

			if (getArguments() != null)
				_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));

			_tabs.setViewPager(_pager);
		}

		// The argument position becomes the shared selection that onResume, the page listener and
		// the pager rebuilds read.
		if (getArguments() != null)
			CommonConstant.MY_SHOPPING_CATEGORY_SELECT = getArguments().getInt(
					ARG_POSITION, 0);

		// The typeface and page listener are set even when no adapter is attached yet, so they are
		// already in place when mHandler binds the pager.
		_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);
		_tabs.setOnPageChangeListener(shoppPageListener);

		if (categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT) {
			_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
		}
		// Tapping the breadcrumb toggles the sub-category list. The sub-title (child 2) is shown
		// only while the list is closed, so the current choice appears in only one place at a
		// time.
		tabs_sub_cate_linear1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
					tabs_sub_cate_linear.setVisibility(View.GONE);
					if (tabs_sub_cate_linear1 != null) {
						int linearChildCount = 0;
						try {
							linearChildCount = tabs_sub_cate_linear1
									.getChildCount();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Children 0 and 1 are the category title and the arrow, so a count above
						// 2 means a sub-title view exists.
						if (linearChildCount > 2) {
							View cView = tabs_sub_cate_linear1.getChildAt(2);
							cView.setVisibility(View.VISIBLE);
						}
					}

				} else {
					tabs_sub_cate_linear.setVisibility(View.VISIBLE);
					if (tabs_sub_cate_linear1 != null) {
						int linearChildCount = 0;
						try {
							linearChildCount = tabs_sub_cate_linear1
									.getChildCount();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (linearChildCount > 2) {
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
		// Registered here and removed in onPause, so the receiver is active only while the
		// fragment is resumed.
		IntentFilter ifiller = new IntentFilter(
				"com.woong.broadcast.listscroll");
		if (getActivity() != null) {
			getActivity().registerReceiver(mBroad, ifiller);
		}

		if (_tabs != null) {
			_tabs.setOnPageChangeListener(shoppPageListener);
		}

		// The breadcrumb starts hidden and is shown only if the selected category has a non-empty
		// sub-code array.
		tabs_sub_cate_linear1.setVisibility(View.GONE);
		if (categorys == null
				|| categorys.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT) == null) {
			tabs_sub_cate_linear.setVisibility(View.GONE);

		} else {
			String subCodesStr = categorys
					.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT)
					.getSubCodes();
			final String selectCode = categorys
					.get(CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getCode();
			if (subCodesStr == null || FormatUtil.isNullorEmpty(subCodesStr)) {
				tabs_sub_cate_linear.setVisibility(View.GONE);
			} else {
				final JSONArray mySubCodesArr = FormatUtil
						.getJsArray(subCodesStr);
				if (mySubCodesArr != null && mySubCodesArr.length() > 0) {
					tabs_sub_cate_linear1.setVisibility(View.VISIBLE);

					// This flips the list's current state rather than setting one. Its visibility
					// afterwards decides, further down, whether the breadcrumb is rebuilt with its
					// sub-title hidden.
					if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
						tabs_sub_cate_linear.setVisibility(View.GONE);
					} else {
						tabs_sub_cate_linear.setVisibility(View.VISIBLE);
					}

					// Rebuilds the breadcrumb from scratch: the category title, the arrow, and
					// then the stored sub-category title if one matches.
					tabs_sub_cate_linear1.removeAllViews();
					final String categoryTitle = categorys.get(
							CommonConstant.MY_SHOPPING_CATEGORY_SELECT)
							.getTitle();
					TextView tv = new TextView(getActivity());
					lParams2.setMargins(10, 0, 10, 0);
					tv.setLayoutParams(lParams2);
					tv.setText(categoryTitle);
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

					tabs_sub_cate_linear1.addView(tv);

					ImageView gi = new ImageView(getActivity());
					lParams2.setMargins(10, 5, 10, 5);
					gi.setLayoutParams(lParams2);
					gi.setImageResource(R.drawable.txt_next_white);
					tabs_sub_cate_linear1.addView(gi);

					// Looks up the title of the stored sub-code for this category. Example: a
					// stored S2 with [{code:S1,title:A},{code:S2,title:B}] gives B; if nothing
					// matches, subTit stays empty and no third child is added.
					String currentSubCode = FormatUtil.getJsString(
							CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode,
							"");
					String subTit = "";
					for (int i = 0; i < mySubCodesArr.length(); i++) {
						JSONObject temObj = FormatUtil.getJsObject(
								mySubCodesArr, i);
						String subCodees = FormatUtil.getJsString(temObj,
								"code", "");
						if (subCodees != null
								&& !FormatUtil.isNullorEmpty(subCodees)) {
							if (subCodees.equals(currentSubCode)) {
								subTit = FormatUtil.getJsString(temObj,
										"title", "");
								break;
							}
						}

					}
					if (subTit != null && !FormatUtil.isNullorEmpty(subTit)) {
						TextView tv2 = new TextView(getActivity());
						lParams2.setMargins(10, 0, 10, 0);
						tv2.setLayoutParams(lParams2);
						tv2.setText(subTit);
						tv2.setTextColor(Color.parseColor("#FFFFFF"));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
						// The sub-title is hidden while the list is open, matching the breadcrumb
						// click handler.
						if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
							tv2.setVisibility(View.GONE);
						} else {
							tv2.setVisibility(View.VISIBLE);
						}

						tabs_sub_cate_linear1.addView(tv2);

					}
					ShoppingCategoryAdapter cateAdt = new ShoppingCategoryAdapter(
							getActivity(), R.layout.row_categories,
							mySubCodesArr);
					// Clearing first makes the ListView drop the previous category's adapter
					// before the new one is set.
					tabs_sub_cate_list.setAdapter(null);
					tabs_sub_cate_list.setAdapter(cateAdt);
					tabs_sub_cate_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The row position indexes mySubCodesArr directly, which
									// relies on the list rows following the array order.
									JSONObject tempObj = FormatUtil
											.getJsObject(mySubCodesArr,
													position);
									tabs_sub_cate_linear1.removeAllViews();
									TextView tv = new TextView(getActivity());
									lParams2.setMargins(10, 0, 10, 0);
									tv.setLayoutParams(lParams2);
									tv.setText(categoryTitle);
									tv.setTextColor(Color.parseColor("#FFFFFF"));
									tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

									tabs_sub_cate_linear1.addView(tv);

									if (tempObj != null
											&& tempObj.length() > 0) {
										String subTit = FormatUtil.getJsString(
												tempObj, "title", "");
										String subCode = FormatUtil
												.getJsString(tempObj, "code",
														"");
										if (subTit != null
												&& !FormatUtil
														.isNullorEmpty(subTit)) {
											try {
												// The sub-code is saved only when the row has a
												// title; a row without one leaves the previous
												// choice in place and the breadcrumb shows only the
												// category title.
												CommonConstant.SHOP_CATEGORY_SUB_CODES
														.put(selectCode,
																subCode);
											} catch (Exception e) {
												e.printStackTrace();
											}

											ImageView gi = new ImageView(
													getActivity());
											lParams2.setMargins(10, 5, 10, 5);
											gi.setLayoutParams(lParams2);
											gi.setImageResource(R.drawable.txt_next_white);
											tabs_sub_cate_linear1.addView(gi);

											TextView tv2 = new TextView(
													getActivity());
											lParams2.setMargins(10, 0, 10, 0);
											tv2.setLayoutParams(lParams2);
											tv2.setText(subTit);
											tv2.setTextColor(Color
													.parseColor("#FFFFFF"));
											tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

											tabs_sub_cate_linear1.addView(tv2);

										}
									}

									// Rebuilding the adapter makes the pager recreate its page
									// fragments after the sub-category change, and the stored page
									// is then selected again.
									_adapter = new MyPagerAdapter(
											getChildFragmentManager());

									if (_tabs == null)
										_tabs = (PagerSlidingTabStrip) shopView
												.findViewById(R.id.tabs);

									if (_pager == null)
										_pager = (ViewPager) shopView
												.findViewById(R.id.pager);

									_pager.setOffscreenPageLimit(16);
									_pager.setAdapter(_adapter);

									if (getArguments() != null)
										_pager.setCurrentItem(getArguments()
												.getInt(ARG_POSITION, 0));

									_tabs.setViewPager(_pager);
									_tabs.setOnPageChangeListener(shoppPageListener);

									if (categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT) {
										_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
									}

								}

							});

				} else {
					tabs_sub_cate_linear.setVisibility(View.GONE);
				}
			}

		}

		// When the list ends up open, the breadcrumb is rebuilt once more with child 2 always
		// present but hidden, so the click handler and the receiver can show it at index 2 once
		// the list closes.
		if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {

			tabs_sub_cate_linear1.removeAllViews();
			final String categoryTitle = categorys.get(
					CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getTitle();
			TextView tv = new TextView(getActivity());
			lParams2.setMargins(10, 0, 10, 0);
			tv.setLayoutParams(lParams2);
			tv.setText(categoryTitle);
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

			tabs_sub_cate_linear1.addView(tv);

			ImageView gi = new ImageView(getActivity());
			lParams2.setMargins(10, 5, 10, 5);
			gi.setLayoutParams(lParams2);
			gi.setImageResource(R.drawable.txt_next_white);
			tabs_sub_cate_linear1.addView(gi);

			String subCodesStr = categorys.get(
					CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getSubCodes();
			String selectCode = categorys.get(
					CommonConstant.MY_SHOPPING_CATEGORY_SELECT).getCode();

			// Returning here leaves the breadcrumb with only the title and the arrow.
			if (subCodesStr == null || FormatUtil.isNullorEmpty(subCodesStr)) {
				return;
			}
			JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);

			if (mySubCodesArr == null || mySubCodesArr.length() == 0) {
				return;
			}

			String currentSubCode = FormatUtil.getJsString(
					CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
			String subTit = "";
			for (int i = 0; i < mySubCodesArr.length(); i++) {
				JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr, i);
				String subCodees = FormatUtil
						.getJsString(temObj, "code", "");
				if (subCodees != null && !FormatUtil.isNullorEmpty(subCodees)) {
					if (subCodees.equals(currentSubCode)) {
						subTit = FormatUtil.getJsString(temObj,
								"title", "");
						break;
					}
				}

			}
			// Added even when subTit is empty, which keeps the child count at 3.
			TextView tv2 = new TextView(getActivity());
			lParams2.setMargins(10, 0, 10, 0);
			tv2.setLayoutParams(lParams2);
			tv2.setText(subTit);
			tv2.setTextColor(Color.parseColor("#FFFFFF"));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			tv2.setVisibility(View.GONE);
			tabs_sub_cate_linear1.addView(tv2);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// Must match the register call in onResume; Android throws IllegalArgumentException
			// when a receiver that is not registered is unregistered.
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

	BroadcastReceiver mBroad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the broadcast arrives while the list is open, the list closes and the sub-title
			// (child 2) is shown again, as in the breadcrumb click handler.
			if (tabs_sub_cate_linear != null
					&& tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
				tabs_sub_cate_linear.setVisibility(View.GONE);
				if (tabs_sub_cate_linear1 != null) {
					int linearChildCount = 0;
					try {
						linearChildCount = tabs_sub_cate_linear1
								.getChildCount();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (linearChildCount > 2) {
						tabs_sub_cate_linear1.getChildAt(2).setVisibility(
								View.VISIBLE);
					}
				}
			}

		}

	};

	private ViewPager.OnPageChangeListener shoppPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int selectPage) {
			// The breadcrumb is hidden until the new page is checked for sub-categories.
			tabs_sub_cate_linear1.setVisibility(View.GONE);
			// Changing page closes the list first. Example: moving from page 1 to a page 2 that
			// has sub-codes sets the list GONE here, and the toggle below then makes it VISIBLE,
			// so the list opens on arrival. Reselecting the same page skips this, so the toggle
			// closes an open list.
			if (CommonConstant.MY_SHOPPING_CATEGORY_SELECT != selectPage) {
				tabs_sub_cate_linear.setVisibility(View.GONE);
			}
			// Stored before the lookup so that onResume and any later pager rebuild return to this
			// page.
			CommonConstant.MY_SHOPPING_CATEGORY_SELECT = selectPage;
			// The page index is the map key; a page without a category entry hides the list.
			if (categorys == null || categorys.get(selectPage) == null) {
				tabs_sub_cate_linear.setVisibility(View.GONE);

			} else {
				String subCodesStr = categorys.get(selectPage).getSubCodes();
				final String selectCode = categorys.get(selectPage).getCode();
				if (subCodesStr == null
						|| FormatUtil.isNullorEmpty(subCodesStr)) {
					tabs_sub_cate_linear.setVisibility(View.GONE);
				} else {
					final JSONArray mySubCodesArr = FormatUtil
							.getJsArray(subCodesStr);
					if (mySubCodesArr != null && mySubCodesArr.length() > 0) {
						tabs_sub_cate_linear1.setVisibility(View.VISIBLE);

						if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
							tabs_sub_cate_linear.setVisibility(View.GONE);
						} else {
							tabs_sub_cate_linear.setVisibility(View.VISIBLE);
						}

						tabs_sub_cate_linear1.removeAllViews();
						final String categoryTitle = categorys.get(selectPage)
								.getTitle();
						TextView tv = new TextView(getActivity());
						lParams2.setMargins(10, 0, 10, 0);
						tv.setLayoutParams(lParams2);
						tv.setText(categoryTitle);
						tv.setTextColor(Color.parseColor("#FFFFFF"));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

						tabs_sub_cate_linear1.addView(tv);

						ImageView gi = new ImageView(getActivity());
						lParams2.setMargins(10, 5, 10, 5);
						gi.setLayoutParams(lParams2);
						gi.setImageResource(R.drawable.txt_next_white);
						tabs_sub_cate_linear1.addView(gi);

						String currentSubCode = FormatUtil.getJsString(
								CommonConstant.SHOP_CATEGORY_SUB_CODES,
								selectCode, "");
						String subTit = "";
						for (int i = 0; i < mySubCodesArr.length(); i++) {
							JSONObject temObj = FormatUtil.getJsObject(
									mySubCodesArr, i);
							String subCodees = FormatUtil.getJsString(temObj,
									"code", "");
							if (subCodees != null
									&& !FormatUtil.isNullorEmpty(subCodees)) {
								if (subCodees.equals(currentSubCode)) {
									subTit = FormatUtil.getJsString(temObj,
											"title", "");
									break;
								}
							}

						}
						if (subTit != null
								&& !FormatUtil.isNullorEmpty(subTit)) {
							TextView tv2 = new TextView(getActivity());
							lParams2.setMargins(10, 0, 10, 0);
							tv2.setLayoutParams(lParams2);
							tv2.setText(subTit);
							tv2.setTextColor(Color.parseColor("#FFFFFF"));
							tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
							if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {
								tv2.setVisibility(View.GONE);
							} else {
								tv2.setVisibility(View.VISIBLE);
							}

							tabs_sub_cate_linear1.addView(tv2);

						}
						// Same list setup as in onResume, bound to this page's sub-codes.
						ShoppingCategoryAdapter cateAdt = new ShoppingCategoryAdapter(
								getActivity(), R.layout.row_categories,
								mySubCodesArr);
						tabs_sub_cate_list.setAdapter(null);
						tabs_sub_cate_list.setAdapter(cateAdt);
						tabs_sub_cate_list
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										JSONObject tempObj = FormatUtil
												.getJsObject(mySubCodesArr,
														position);
										tabs_sub_cate_linear1.removeAllViews();

										TextView tv = new TextView(
												getActivity());
										lParams2.setMargins(10, 0, 10, 0);
										tv.setLayoutParams(lParams2);
										tv.setText(categoryTitle);
										tv.setTextColor(Color
												.parseColor("#FFFFFF"));
										tv.setTextSize(
												TypedValue.COMPLEX_UNIT_SP,
												14.0F);

										tabs_sub_cate_linear1.addView(tv);

										if (tempObj != null
												&& tempObj.length() > 0) {
											String subTit = FormatUtil
													.getJsString(tempObj,
															"title", "");
											String subCode = FormatUtil
													.getJsString(tempObj,
															"code", "");
											if (subTit != null
													&& !FormatUtil
															.isNullorEmpty(subTit)) {
												try {
													CommonConstant.SHOP_CATEGORY_SUB_CODES
															.put(selectCode,
																	subCode);
												} catch (Exception e) {
													e.printStackTrace();
												}

												ImageView gi = new ImageView(
														getActivity());
												lParams2.setMargins(10, 5, 10,
														5);
												gi.setLayoutParams(lParams2);
												gi.setImageResource(R.drawable.txt_next_white);
												tabs_sub_cate_linear1
														.addView(gi);

												TextView tv2 = new TextView(
														getActivity());
												lParams2.setMargins(10, 0, 10,
														0);
												tv2.setLayoutParams(lParams2);
												tv2.setText(subTit);
												tv2.setTextColor(Color
														.parseColor("#FFFFFF"));
												tv2.setTextSize(
														TypedValue.COMPLEX_UNIT_SP,
														14.0F);
												tabs_sub_cate_linear1
														.addView(tv2);

											}
										}

										// As in onResume, the chosen sub-code has been stored; the
										// pager is rebuilt and returned to the stored page.
										_adapter = new MyPagerAdapter(
												getChildFragmentManager());

										if (_tabs == null)
											_tabs = (PagerSlidingTabStrip) shopView
													.findViewById(R.id.tabs);

										if (_pager == null)
											_pager = (ViewPager) shopView
													.findViewById(R.id.pager);

										_pager.setOffscreenPageLimit(16);
										_pager.setAdapter(_adapter);

										if (getArguments() != null)
											_pager.setCurrentItem(getArguments()
													.getInt(ARG_POSITION, 0));

										_tabs.setViewPager(_pager);
										_tabs.setOnPageChangeListener(shoppPageListener);

										if (categorys.size() > CommonConstant.MY_SHOPPING_CATEGORY_SELECT) {
											_pager.setCurrentItem(CommonConstant.MY_SHOPPING_CATEGORY_SELECT);
										}
									}
								});

					} else {
						tabs_sub_cate_linear.setVisibility(View.GONE);
					}
				}
			}

			// Same rebuild as at the end of onResume: child 2 exists but stays hidden while the
			// list is open.
			if (tabs_sub_cate_linear.getVisibility() == View.VISIBLE) {

				tabs_sub_cate_linear1.removeAllViews();
				String categoryTitle = categorys.get(selectPage).getTitle();
				TextView tv = new TextView(getActivity());
				lParams2.setMargins(10, 0, 10, 0);
				tv.setLayoutParams(lParams2);
				tv.setText(categoryTitle);
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

				tabs_sub_cate_linear1.addView(tv);

				ImageView gi = new ImageView(getActivity());
				lParams2.setMargins(10, 5, 10, 5);
				gi.setLayoutParams(lParams2);
				gi.setImageResource(R.drawable.txt_next_white);
				tabs_sub_cate_linear1.addView(gi);

				String subCodesStr = categorys.get(selectPage).getSubCodes();
				String selectCode = categorys.get(selectPage).getCode();

				if (subCodesStr == null
						|| FormatUtil.isNullorEmpty(subCodesStr)) {
					return;
				}
				JSONArray mySubCodesArr = FormatUtil.getJsArray(subCodesStr);

				if (mySubCodesArr == null || mySubCodesArr.length() == 0) {
					return;
				}

				String currentSubCode = FormatUtil.getJsString(
						CommonConstant.SHOP_CATEGORY_SUB_CODES, selectCode, "");
				String subTit = "";
				for (int i = 0; i < mySubCodesArr.length(); i++) {
					JSONObject temObj = FormatUtil.getJsObject(mySubCodesArr,
							i);
					String subCodees = FormatUtil.getJsString(temObj, "code",
							"");
					if (subCodees != null
							&& !FormatUtil.isNullorEmpty(subCodees)) {
						if (subCodees.equals(currentSubCode)) {
							subTit = FormatUtil.getJsString(temObj, "title",
									"");
							break;
						}
					}

				}
				TextView tv2 = new TextView(getActivity());
				lParams2.setMargins(10, 0, 10, 0);
				tv2.setLayoutParams(lParams2);
				tv2.setText(subTit);
				tv2.setTextColor(Color.parseColor("#FFFFFF"));
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
				tv2.setVisibility(View.GONE);
				tabs_sub_cate_linear1.addView(tv2);
			}

		}
	};

	/**
	 * With isView true, a new translucent dialog is shown unless one is already showing; with
	 * false, the dialog is hidden and dismissed. Both httpPostExecute and the posted timer
	 * Runnable call this on the UI thread.
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// requestFeature has to come before setContentView, otherwise the Android window
				// throws.
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView) _progressDialog.findViewById(R.id.txtProgress))
						.setText("wait");
				_progressDialog.show();
			}
		} else if (!isView) {
			if (_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the request parameters, optionally clears the cached item array, and starts a fetch
	 * only when the cache is empty. The return value is the cache at the moment of return; fetched
	 * items arrive later through httpPostExecute and message 900.
	 */
	private JSONArray getMyShoppingArr(boolean deleteObj,
			String categoryStr, String subCodeStr, String lang,
			String lastViewId, String querys) {

		params = new Hashtable<String, String>();
		params.clear();

		params.put("category", categoryStr);
		params.put("subCode", subCodeStr);
		params.put("lang", lang);
		params.put("lastViewId", lastViewId);
		params.put("query", querys);
		if (deleteObj) {
			CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = null;
		}
		if (CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT == null
				|| CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT.length() == 0) {
			getShoppingItems(params);
		}

		return CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT;
	}

	private void getShoppingItems(final Hashtable<String, String> requestParams) {

		// The dialog opened here is closed by httpPostExecute or by the timer in doInBackground,
		// whichever comes first.
		settingProgressDialog(true);

		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					// Written by httpPostExecute and read by the background loop to stop the
					// timer.
					private boolean isCanceled = false;

					@Override
					public void doInBackground(Integer... values) {
						// Waits at most 50 × 100 ms = 5 s and then hides the dialog on the UI thread,
						// even if no response has arrived. httpPostExecute sets isCanceled, which
						// ends the wait early.
						int i = 1;
						while (i <= 50) {
							if (isCanceled)
								break;
							try {
								Thread.sleep(100);
								if (i == 50) {
									mHandler.post(new Runnable() {
										public void run() {
											settingProgressDialog(false);
										}
									});
									break;
								}
								i++;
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
					public void httpProgressUpdate(int value) {

					}

					@Override
					public void httpPostExecute(final NetBean netBean) {
						isCanceled = true;
						settingProgressDialog(false);
						// The expected reply shape is
						// {"result":{"code":"000"},"data":{"items":[...]}}. Only code 000 with a
						// non-empty data object updates the cache and posts message 900; any other
						// reply just closes the dialog and leaves the cache as it was.
						if (netBean != null && netBean.JsonObject != null
								&& netBean.JsonObject.length() > 0) {
							JSONObject tempObj = netBean.JsonObject;

							JSONObject resultObj = FormatUtil.getJsObject(
									tempObj, "result");
							JSONObject dataObj = FormatUtil.getJsObject(
									tempObj, "data");
							if (resultObj != null && resultObj.length() > 0
									&& dataObj != null && dataObj.length() > 0) {
								String resultCodeStr = FormatUtil.getJsString(
										resultObj, "code", "");

								if (!FormatUtil.isNullorEmpty(resultCodeStr)
										&& "000".equals(resultCodeStr)) {
									// The items array replaces the shared cache that onCreateView
									// checks before binding the pager.
									CommonConstant.MY_SHOPPING_ITEM_JSONOBJECT = FormatUtil
											.getJsArray(dataObj, "items");

									// display data
									Message msg = new Message();
									msg.what = 900;
									msg.arg1 = 1;
									mHandler.sendMessage(msg);

								}
							}

						}
					}
				});
		// The request itself is carried out by ShoppingItemExcuteTask with the parameters built in
		// getMyShoppingArr.
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemExcuteTask(
				getActivity(), requestParams) });

	}

	/**
	 * Pager Adapter Class
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles come from the category at this index; a missing category or an empty
			// title gives an empty tab label.
			return (categorys != null && categorys.get(position) != null
					&& !FormatUtil.isNullorEmpty(categorys.get(position)
							.getTitle()) ? categorys.get(position).getTitle()
					: "");
		}

		@Override
		public int getCount() {
			// The page count is the map size, so keys are expected to run from 0 to size-1; a gap
			// shows as an untitled plain page.
			return categorys.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a ShoppingListFragment for its category code; a category without a code
			// gets a plain ShoppingListFragment.
			return (categorys != null && categorys.get(position) != null
					&& !FormatUtil.isNullorEmpty(categorys.get(position)
							.getCode()) ? ShoppingListFragment
					.newInstance(categorys.get(position).getCode())
					: new ShoppingListFragment());

		}
	}
}

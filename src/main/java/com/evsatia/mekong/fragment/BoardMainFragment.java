/*
 * Shows the board as tabs over a ViewPager, with one BoardListFragment per category code. onAttach
 * loads the database handler, application info and toast helper that onCreateView needs.
 * onCreateView builds the request parameters, loads the categories and sends the board-list
 * request, then wires the header, pager, tabs and write button. When the reply carries result code
 * "000", the boards array is stored in CommonConstant.MY_BOARD_JSONOBJECT and message 100 is sent
 * to mHandler, which rebuilds the pager. The selected tab index is kept in
 * CommonConstant.MY_BOARD_CATEGORY_SELECT so that a new view reopens the same tab.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.BoardListExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class  BoardMainFragment extends Fragment {

	/**
	 * Argument key giving the page to open first; a valid saved selection later overrides it.
	 */
	private static final String ARG_POSITION = "position";

	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;

	private PagerSlidingTabStrip _tabs;
	private ViewPager _pager;
	private MyPagerAdapter _adapter;
	private Dialog _progressDialog;

	/**
	 * Keyed by page position, because the adapter and the write button call get(position) for
	 * positions 0 to size-1, so keys must run 0..size-1 with no gaps or get returns null.
	 */
	private Map<Integer, Category> categorys;
	private Hashtable<String, String> params;

	@Override
	public void onAttach(Activity activity) {
		Log.d("BoardMainFragment", "onAttach");
		super.onAttach(activity);

		// appInfo must be set here, because onCreateView reads its language without a null check.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		// The typeface is static and shared, so it is loaded only once per process.
		if (CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		params = new Hashtable<String, String>();
		params.clear();
		params.put("lang", appInfo.getLanguage());
		// The first request always asks for category "B_ALL" with lastViewId "0" and an empty
		// query, whichever tab is shown.
		params.put("category", "B_ALL");
		params.put("lastViewId", "0");
		params.put("query", "");
		View v = inflater.inflate(R.layout.fragment_board_main, container,
				false);

		categorys = Category.getCategorys(getActivity(), "BOARD",
				appInfo.getLanguage());
		// Falls back to the default BOARD categories when none exist for the app language.
		if (categorys == null || categorys.size() == 0) {
			categorys = Category.getCategorysDefault(getActivity(), "BOARD");
			if (categorys == null || categorys.size() == 0) {
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(),
						R.array.board_no_board_item));
				// Returning here skips the header, pager and button setup, and no request is sent,
				// so mHandler never touches the null pager.
				return v;
			} else {
				if (categorys != null && categorys.size() > 0) {
					// Default categories are paired with language "USA" in the request.
					params.put("lang", "USA");
					getMyBoardList(true, params);
				}
			}
		} else {
			if (categorys != null && categorys.size() > 0) {
				getMyBoardList(true, params);
			} else {
				myToast.showToast(FormatUtil.getLanguage(
						MainActivity.instance(),
						R.array.board_no_board_item));
				
				return v;
			}
		}
		
		HeaderManager Header = new HeaderManager(v, getActivity());
		Header.setHeaderControl("list",
				FormatUtil.getLanguage(MainActivity.instance(),
						R.array.main_title_board), "0", "write");
		_tabs = (PagerSlidingTabStrip) v.findViewById(R.id.board_tabs);
		_pager = (ViewPager) v.findViewById(R.id.board_pager);
		_adapter = new MyPagerAdapter(getChildFragmentManager());

		// Keeps up to 16 pages on each side alive, so tab switches do not recreate list fragments.
		_pager.setOffscreenPageLimit(16);
		_pager.setAdapter(_adapter);

		// Applied first, then overridden at the range check below; with position 2, a saved
		// selection of 5 and 8 categories, page 5 opens.
		if (getArguments() != null) {
			_pager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0));
		}

		_tabs.setViewPager(_pager);

		// Stores each selected page statically so the next view, and the rebuild in mHandler,
		// restore it.
		_tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectPage) {
				CommonConstant.MY_BOARD_CATEGORY_SELECT = selectPage;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);
		if (categorys.size() > CommonConstant.MY_BOARD_CATEGORY_SELECT) {
			_pager.setCurrentItem(CommonConstant.MY_BOARD_CATEGORY_SELECT);
		}

		ImageButton rightWrite = (ImageButton) v
				.findViewById(R.id.btn_write);
		rightWrite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Signed-in users write into the category of the visible tab; others are sent to
				// the login screen with a notice.
				if (MySyncManager.isSignin()) {
					MainActivity.instance()
							.changeCurrentFragmentWithInstanceStr(
									FragmentsAvailable.BOARD_WRITE,
									null,
									categorys.get(
											_pager.getCurrentItem())
											.getCode());
				} else {
					Intent intent = new Intent(
							MainActivity.instance(),
							LoginActivity.class);
					startActivity(intent);
					myToast.showToast(FormatUtil
							.getLanguage(MainActivity
									.instance(),
									R.array.usable_logined));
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
	public void onDestroy() {
		Log.d("BoardMainFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("BoardMainFragment", "onDetach");
		super.onDetach();
	}

	/**
	 * Reads the categorys field on every call, so count, titles and page codes follow whatever map
	 * is current.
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
			return BoardListFragment.newInstance(categorys.get(position)
					.getCode());
		}
	}

	/**
	 * A new dialog is built only when none exists or the current one is not showing, so repeated
	 * show calls do not stack dialogs.
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(
						getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				final TextView mText = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);
				mText.setText("wait");
				_progressDialog.show();
			}
		} else {
			// The isView check is always true in this branch; the dialog is hidden and dismissed
			// but the field is kept, so the next show call creates a new dialog.
			if (!isView && _progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}

	private MyToast myToast = null;

	/**
	 * With isFirst the cache is cleared and a request always follows; otherwise the request is
	 * sent only when the cache is null or empty.
	 */
	private void getMyBoardList(boolean isFirst,
			Hashtable<String, String> params) {
		if (isFirst) {
			CommonConstant.MY_BOARD_JSONOBJECT = null;
		}

		if (CommonConstant.MY_BOARD_JSONOBJECT == null
				|| CommonConstant.MY_BOARD_JSONOBJECT.length() == 0) {
			getBoardList(params);
		}
	}

	private void getBoardList(Hashtable<String, String> params) {
		settingProgressDialog(true);

		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {
					// Set by httpPostExecute to end the timing loop early.
					private boolean isCanceled = false;

					@Override
					public void doInBackground(Integer... values) {
						int progress = 1;
						// Waits at most 50 ticks of 100 ms, about 5 seconds, and then hides the
						// dialog through mHandler, so a slow reply does not leave the dialog on
						// screen.
						while (progress <= 50 && !isCanceled) {
							try {
								Thread.sleep(100);
								if (progress == 50)
									mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								progress += 1;
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								break;
							}
						}

					}

					@Override
					public void httpProgressUpdate(int progress) {

					}

					@Override
					public void httpPostExecute(NetBean result) {
						// Stops the background loop, because the dialog is hidden directly just
						// below.
						isCanceled = true;

						settingProgressDialog(false);
						if (result == null || result.JsonObject == null
								|| result.JsonObject.length() <= 0) {
							return;
						}

						// Removes every escaped quote sequence from the text before it is parsed
						// again.
						String newString = result.JsonObject.toString().replace(
								"\\\"", "");
						JSONObject tempObj = FormatUtil.getJsObject(newString);

						JSONObject resultObj = FormatUtil
								.getJsObject(tempObj, "result");
						JSONObject dataObj = FormatUtil.getJsObject(tempObj,
								"data");
						if (resultObj == null || resultObj.length() <= 0
								|| dataObj == null || dataObj.length() <= 0) {
							return;
						}

						String resultCodeStr = FormatUtil.getJsString(
								resultObj, "code", "");
						// Only code "000" counts as success; any other code leaves the cache empty
						// and the pager is not rebuilt.
						if (FormatUtil.isNullorEmpty(resultCodeStr)
								|| !"000".equals(resultCodeStr)) {
							return;
						}

						JSONArray tempArr = FormatUtil.getJsArray(dataObj,
								"boards");

						// Static cache shared with other classes; getMyBoardList treats it as
						// filled once it is non-empty.
						CommonConstant.MY_BOARD_JSONOBJECT = tempArr;
						// The handler checks only what == 100; arg1 is never read.
						Message msg = new Message();
						msg.what = 100;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				});
		task.execute(new BoardListExcuteTask(getActivity(), params));
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops the message when the fragment is no longer attached, since the views and
			// getChildFragmentManager would no longer be usable.
			if (!isAdded()) return;

			if (msg.what == 100) {
				// A new adapter makes the pager create its child pages again now that the boards
				// cache is filled; the rest repeats the tab setup done in onCreateView.
				_adapter = new MyPagerAdapter(getChildFragmentManager());
				_pager.setOffscreenPageLimit(16);
				_pager.setAdapter(_adapter);

				if (getArguments() != null) {
					_pager.setCurrentItem(getArguments().getInt(ARG_POSITION,
							0));
				}

				_tabs.setViewPager(_pager);

				_tabs.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int selectPage) {
						CommonConstant.MY_BOARD_CATEGORY_SELECT = selectPage;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				
				// The guard keeps the saved index inside the current page count, for example index
				// 5 is ignored when there are only 3 categories.
				if (categorys.size() > CommonConstant.MY_BOARD_CATEGORY_SELECT) {
					_pager.setCurrentItem(CommonConstant.MY_BOARD_CATEGORY_SELECT);
				}
				_tabs.setTypeface(CommonConstant.MY_KHMER_TYPE, Typeface.BOLD);
			}
		};
	};
}

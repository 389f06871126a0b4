/*
 * Builds the app's sliding side menu: an expandable list of six groups whose rows open a screen
 * through MainActivity, open a category screen with the row's position, change the display
 * language, or send a recommendation message. initGroupList fills _groupList, and the inner
 * adapter reads that same list, so rebuilding it and calling notifyDataSetChanged redraws the
 * menu. A language change is applied locally first, then sent as a profile update; the response
 * either commits the pending values held in MainActivity or rolls everything back. Both network
 * calls show a progress dialog that a polling loop closes after about five seconds if no reply
 * arrives. onAttach must run before onCreateView, which builds the list, and onActivityCreated
 * then binds it.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kakao.AppActionBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.SpinnerAdapterList;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.MyInfoChangeExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Side-menu fragment. Besides its own fields, it reads and writes shared state in CommonConstant
 * (typeface, language id, cached profile) and pending values kept on the MainActivity instance.
 */
public class SlidingMenuFragment extends Fragment {
	Button loginButton;
	ImageView homeButton;

	private ExpandableListView elist;
	private BaseExpandableAdapter bEpAdapter;
	private ArrayList<GroupInfo> _groupList = new ArrayList<GroupInfo>();
	private MainActivity mActivity;
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	private AlertDialog _alertDialog;
	private Dialog _progressDialog;
	/**
	 * Request parameters for the last language-change profile update; rebuilt on every change.
	 */
	private Hashtable<String, String> params;
	private MyToast myToast = null;
	/**
	 * Stays null if creating the link in onAttach fails; the message builder is replaced on every
	 * share click.
	 */
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
	/**
	 * Image and market button target used only in the share message built on a child click.
	 */
	private final String imageSrc = "http://images.example:7945/app/promotion.png";
	private final String marketLink = "https://market.example/app";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The stored application record supplies the language that initGroupList uses to look up
		// categories, so it must be loaded before onCreateView runs.
		this.mdb = new DatabaseHandler(activity);
		this.appInfo = this.mdb.getApplication();
		
		// The shared typeface is set up only once; both adapter row types and the login button
		// apply it.
		if( CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		
		this.myToast = new MyToast(activity);	
		
		// Any failure is only printed, leaving kakaoLink and the builder null.
		try {
			this.kakaoLink = KakaoLink.getKakaoLink(activity);
			this.kakaoTalkLinkMessageBuilder = this.kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);

	}

	/**
	 * Clears and refills the shared _groupList, so it can be called again after a language change.
	 * Click routing depends on what is set here: a child with its own callable opens that screen;
	 * a child without one uses its group's callable and passes its child position; a row with
	 * neither is matched by name (language) or by type "kakao".
	 */
	private void initGroupList() {
		this._groupList.clear();
		GroupInfo myPageGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_page));
		myPageGroup.leftImage = R.drawable.side_1;
		ChildInfo myAccountChild = new ChildInfo(
				FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_account), "");
		myAccountChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.MY_INFO;
			}
		};
		myPageGroup.children.add(myAccountChild);

		ChildInfo myOrdersChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_orders),
				"");
		myOrdersChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.ORDER_HISTORY;
			}
		};

		myPageGroup.children.add(myOrdersChild);

		ChildInfo myChargesChild = new ChildInfo(
				FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_charges), "");
		myChargesChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.USEAGE;
			}
		};
		myPageGroup.children.add(myChargesChild);

		GroupInfo shoppingGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_shopping));
		shoppingGroup.leftImage = R.drawable.side_2;
		shoppingGroup.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.SHOPPING;
			}
		};

		// Categories are looked up by type and stored language; a null or empty result falls back
		// to the default set for that type.
		Map<Integer, Category> shopcategorys = Category.getCategorys(this.getActivity(), "SHOP", appInfo.getLanguage());

		// Not Exists or Empty
		if (shopcategorys == null || shopcategorys.size() == 0) {
			// Default Categorys
			shopcategorys = Category.getCategorysDefault(this.getActivity(), "SHOP");
		}

		String cTitle;
		// Entries with a null value or empty title are skipped, so child positions count only kept
		// rows. Example: with three categories where the second has an empty title, the third
		// becomes child 1 and is opened with position 1.
		for (Map.Entry<Integer, Category> entry : shopcategorys.entrySet()) {
			Category cValue = entry.getValue();
			if (cValue != null) {
				cTitle = cValue.getTitle();
				if (!FormatUtil.isNullorEmpty(cTitle)) {
					shoppingGroup.children.add(new ChildInfo(cTitle, ""));
				}
			}

		}
		// Added after the category rows and given its own callable, so it opens the order history
		// instead of using the group's position routing.
		ChildInfo shoppingOrdersChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_orders),
				"");
		shoppingOrdersChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.ORDER_HISTORY;
			}
		};
		shoppingGroup.children.add(shoppingOrdersChild);

		GroupInfo informationGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_information));
		informationGroup.leftImage = R.drawable.side_3;
		informationGroup.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.INFORMATION;
			}
		};

		// Same lookup and fallback as for shop categories; every row here uses the group's
		// INFORMATION callable together with its position.
		Map<Integer, Category> infocategorys = Category.getCategorys(this.getActivity(), "INFO", appInfo.getLanguage());

		// Not Exists or Empty
		if (infocategorys == null || infocategorys.size() == 0) {
			// Default Categorys
			infocategorys = Category.getCategorysDefault(this.getActivity(), "INFO");
		}

		for (Map.Entry<Integer, Category> entry : infocategorys.entrySet()) {
			Category cValue = entry.getValue();
			if (cValue != null) {
				cTitle = cValue.getTitle();
				if (!FormatUtil.isNullorEmpty(cTitle)) {
					informationGroup.children.add(new ChildInfo(cTitle, ""));
				}
			}

		}

		GroupInfo boardGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_board));
		boardGroup.leftImage = R.drawable.side_4;
		boardGroup.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.BOARD;
			}
		};

		// Same lookup and fallback; board rows route to BOARD with their position.
		Map<Integer, Category> boardcategorys = Category.getCategorys(this.getActivity(), "BOARD", appInfo.getLanguage());

		// Not Exists or Empty
		if (boardcategorys == null || boardcategorys.size() == 0) {
			// Default Categorys
			boardcategorys = Category.getCategorysDefault(this.getActivity(), "BOARD");
		}

		for (Map.Entry<Integer, Category> entry : boardcategorys.entrySet()) {
			Category cValue = entry.getValue();
			if (cValue != null) {
				cTitle = cValue.getTitle();
				if (!FormatUtil.isNullorEmpty(cTitle)) {
					boardGroup.children.add(new ChildInfo(cTitle, ""));
				}
			}

		}

		// No group callable here, so each child below must carry its own.
		GroupInfo contactGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_title));
		contactGroup.leftImage = R.drawable.side_5;

		ChildInfo callCenterChild = new ChildInfo(
				FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_call_center), "");
		callCenterChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.CONTACT;
			}
		};
		contactGroup.children.add(callCenterChild);

		ChildInfo onlineContactChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_online),
				"");
		onlineContactChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.CONTACT_MAIL;
			}
		};
		contactGroup.children.add(onlineContactChild);

		ChildInfo faqChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_faq), "");
		faqChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.CONTACT_FAQ;
			}
		};
		contactGroup.children.add(faqChild);

		// No group callable: the language and share rows at the end rely on the name and type
		// checks in the click listener.
		GroupInfo moreGroup = new GroupInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_more));
		moreGroup.leftImage = R.drawable.side_6;

		ChildInfo noticeChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_notice),
				"");
		noticeChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.NOTICE;
			}
		};
		moreGroup.children.add(noticeChild);

		ChildInfo eventChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_event), "");
		eventChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.EVENT;
			}
		};
		moreGroup.children.add(eventChild);

		ChildInfo cashChargeChild = new ChildInfo(
				FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_cash_charge), "");
		cashChargeChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.CASH_CHARGE;
			}
		};
		moreGroup.children.add(cashChargeChild);

		ChildInfo depositChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_deposit),
				"");
		depositChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.USEAGE;
			}
		};
		moreGroup.children.add(depositChild);

		ChildInfo purchaseChild = new ChildInfo(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_setting_purchase),
				"");
		purchaseChild.fragmentCallable = new Callable<FragmentsAvailable>() {
			public FragmentsAvailable call() throws Exception {
				return FragmentsAvailable.ORDER_HISTORY;
			}
		};
		moreGroup.children.add(purchaseChild);

		// The click listener recognises this row by comparing its name with the same string
		// resource, so both must stay in step.
		ChildInfo languageChild = new ChildInfo(getString(R.string.language_change), "");
		moreGroup.children.add(languageChild);
		
		// getActivity() can be null when the fragment is detached; the plain string resource is
		// used then.
		String kakaoChildName = "";
		if( this.getActivity() != null) {
			kakaoChildName = FormatUtil.getLanguage(this.getActivity(), R.array.kakao_recommend3);
		} else {
			kakaoChildName = getString(R.string.kakao_recommend2);
		}
		
		ChildInfo kakaoChild = new ChildInfo(kakaoChildName, "kakao");
		moreGroup.children.add(kakaoChild);
		
		// The adapter indexes groups by list position, so the add order below is what fixes their
		// place on screen.
		myPageGroup.displayOrder = 1;
		shoppingGroup.displayOrder = 2;
		informationGroup.displayOrder = 3;
		boardGroup.displayOrder = 4;
		contactGroup.displayOrder = 5;
		moreGroup.displayOrder = 6;

		
		_groupList.add(myPageGroup); // My Page
		_groupList.add(shoppingGroup); // Shopping
		_groupList.add(informationGroup); // Information
		_groupList.add(boardGroup); // Board
		_groupList.add(contactGroup); // Contact us
		_groupList.add(moreGroup); // More
	}

	/** Holds child details. */
	private class ChildInfo {
		/** The name. */
		public String name;
		/**
		 * Either "" or "kakao" here; "kakao" marks the share row.
		 */
		public String type;

		/**
		 * When null, a click falls back to the owning group's callable.
		 */
		public Callable<FragmentsAvailable> fragmentCallable;

		public ChildInfo(String aName, String aType) {
			name = aName;
			type = aType;
		}
	}

	/** Keeps track of the parent and children. */
	private class GroupInfo {
		public String name;

		/**
		 * Drawable resource id drawn at the left of the group row.
		 */
		public int leftImage;

		/**
		 * Used only for children that have no callable of their own; the child's position is then
		 * sent in a bundle.
		 */
		public Callable<FragmentsAvailable> fragmentCallable;

		public int displayOrder;

		/**
		 * Final list; initGroupList adds rows to it but never replaces it.
		 */
		public final ArrayList<ChildInfo> children = new ArrayList<ChildInfo>();

		public GroupInfo(String aName) {
			name = aName;
		}
	}

	/**
	 * Adapter over the fragment's _groupList. It keeps the same list reference, so clearing and
	 * refilling that list followed by notifyDataSetChanged is enough to refresh.
	 */
	class BaseExpandableAdapter extends BaseExpandableListAdapter {
		/** The inflater used to inflate the XML files for expanding the rows. */
		private LayoutInflater _inflater = null;

		private ArrayList<GroupInfo> _groupList = null;

		public BaseExpandableAdapter(Context c, ArrayList<GroupInfo> groupList) {
			_inflater = LayoutInflater.from(c);

			_groupList = groupList;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			/* Get the group data for the row. */
			GroupInfo info = _groupList.get(groupPosition);
			/*
			 * Get the view to use as a row in the group list. The view will be
			 * automatically recycled while scrolling(Views that are no longer visible 
			 * to the user and can be used to display different data.) through the
			 * rows.
			 */
			
			View row = convertView;

			// A recycled row is reused as is; all its views are looked up and refilled on every
			// call, so no old text or icon carries over.
			if (convertView == null) {
				row = _inflater.inflate(R.layout.row_left_list_group, parent, false);
			}

			LinearLayout layout = (LinearLayout) row.findViewById(R.id.leftMenu);
			ImageView leftImageView = (ImageView) row.findViewById(R.id.leftImageView);
			TextView centerTextView = (TextView) row.findViewById(R.id.centerTextView);
			ImageView rightImageView = (ImageView) row.findViewById(R.id.rightImageView);

			centerTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			leftImageView.setImageResource(info.leftImage);
			centerTextView.setText(info.name);

			Callable<FragmentsAvailable> fragmentCallable = info.fragmentCallable;

			// The right arrow reflects the expanded state passed in by the list.
			if (isExpanded) {
				rightImageView.setImageResource(R.drawable.side_btn_up);
			} else {
				rightImageView.setImageResource(R.drawable.side_btn_down);
			}

			return row;
		}

		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			
			// Only the name is drawn; the type and callable matter only to the click listener.
			ChildInfo info = _groupList.get(groupPosition).children.get(childPosition);

			TextView centerTextView;
			View view;
			// Create a new view if the convertView is null so we can reuse all
			// the views inside.
			if (convertView != null) {
				view = convertView;
			} else {
				view = _inflater.inflate(R.layout.row_left_list_child, parent, false);
			}

			centerTextView = (TextView) view.findViewById(R.id.centerTextViewDetail);

			
			centerTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			centerTextView.setText(info.name);

			return view;
		}

		@Override
		public String getGroup(int groupPosition) {
			// Returns just the group name, not the GroupInfo.
			return _groupList.get(groupPosition).name;
		}

		@Override
		public int getGroupCount() {
			return _groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions: group ids are unique, but child ids repeat across groups.
			return groupPosition;
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return _groupList.get(groupPosition).children.get(childPosition).name;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return _groupList.get(groupPosition).children.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Every child must be selectable, or the child click listener would not receive the row.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Passing true drops the cached profile first. If the cache is null or empty, a fetch is
	 * started, but it finishes later in httpPostExecute, so this returns whatever is cached now:
	 * after a forced clear that is null.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		if (deleteObj) {
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		}
		if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
			getMyInformationAndCash();
		}
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}

	/**
	 * Fetches the user's profile and cash/point data into CommonConstant.MY_CASH_POINT_JSONOBJECT;
	 * the language change reads its fields from there.
	 */
	private void getMyInformationAndCash() {

		settingProgressDialog(true);
		HttpAsyncTask asyncTask = new HttpAsyncTask(this.getActivity(), new IHttpCallBack() {
			boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// max 5000
				int i = 1;
				// Polls every 100 ms up to 50 times, about 5 seconds; httpPostExecute sets
				// isCanceled to stop it, and otherwise the dialog is closed on the last pass. The
				// request itself is not cancelled.
				while (i <= 50) {
					// 취소! 일때 loop 탈출.
					if (isCanceled)
						break;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Posts to the main looper so the dialog is closed on the UI thread, then
						// leaves the loop.
						new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}

					// 0.1초 * 50 = 5초가 지나서 모든 파일을 받지 못한 상태.
					if (i == 50) {
						new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
					}
					i++;
				}
			}

			@Override
			public void httpProgressUpdate(int arg) {

			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the timeout loop before the dialog is closed here.
				isCanceled = true;
				settingProgressDialog(false);

				// The cache is replaced only when both result and data are non-empty and
				// result.code is "000"; any other reply leaves the previous value untouched.
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;

					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

					if (resultObj != null && resultObj.length() > 0) {
						if (dataObj != null && dataObj.length() > 0) {
							String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
							if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
								CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
							}
						}
					}

				}
			}

		});
		asyncTask.execute(new AboutMeExcuteTask(getActivity()));
	}

	/**
	 * A new dialog is built only when none exists or the last one is hidden, so repeated show
	 * calls do not stack dialogs; a hide call dismisses the last one created.
	 */
	private void settingProgressDialog(boolean isView) {
		if (isView) {
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(this.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				// Cancelable, so the back key closes the dialog while the request keeps running.
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView) _progressDialog.findViewById(R.id.txtProgress)).setText("wait");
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 멤버 변수 초기화.
		initGroupList();
		// initGroupList runs first, so the list is complete before onActivityCreated binds the
		// adapter.
		View v = inflater.inflate(R.layout.fragment_left_content, container, false);
		
		loginButton = (Button) v.findViewById(R.id.btn_login);
		homeButton = (ImageView) v.findViewById(R.id.btn_home);
		loginButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_in));
		
		// Button background and label follow the current sign-in state.
		if (MySyncManager.isSignin()) {
			loginButton.setBackgroundResource(R.drawable.b_260);
			loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_out));
		} else {
			loginButton.setBackgroundResource(R.drawable.btn_280);
			loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_in));
		}
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Signed in: sends a GET to the sign-out endpoint and, once it returns, signs out
				// locally and resets the button without inspecting the response.
				if (MySyncManager.isSignin()) {

					JSONParser jParser = new JSONParser(getActivity());

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					jParser.new BackGroundTask(CommonConstant.SERVER_URL + "signout", "GET", params) {
						@Override
						protected void onPostExecute(JSONObject result) {
							super.onPostExecute(result);

							MySyncManager.signOut();

							loginButton.setBackgroundResource(R.drawable.btn_280);
							loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_in));

							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_out));
						}
					}.execute();

				} else {
					mActivity = MainActivity.instance();
					Intent intentLogin = new Intent(mActivity, LoginActivity.class);
					// Request code 0; the result is not acted on in this class.
					startActivityForResult(intentLogin, 0);

				}
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Switches to the main screen and slides the menu closed.
				mActivity = MainActivity.instance();
				mActivity.changeCurrentFragment(FragmentsAvailable.MAIN, null);
				mActivity._slidingMenu.showContent();

			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list is found through the activity's view tree, so the fragment's layout must
		// already be attached at this point.
		this.elist = (ExpandableListView) this.getActivity().findViewById(R.id.list);
		bEpAdapter = new BaseExpandableAdapter(this.getActivity(), this._groupList);
		this.elist.setAdapter(bEpAdapter);

		// 아이템 클릭 시.
		this.elist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Resolution order: child callable, then group callable with the child position,
				// then the language row by name, then the share row by type.
				ChildInfo info = _groupList.get(groupPosition).children.get(childPosition);
				Callable<FragmentsAvailable> fragmentCallable = info.fragmentCallable;

				if (fragmentCallable != null) {
					try {

						mActivity = MainActivity.instance();
						mActivity.changeCurrentFragment(fragmentCallable.call(), null);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					fragmentCallable = _groupList.get(groupPosition).fragmentCallable;
					if (fragmentCallable != null) {
						try {

							mActivity = MainActivity.instance();

							// Example: tapping the third kept row of the Information group opens
							// INFORMATION with position 2.
							Bundle bundle = new Bundle();
							bundle.putInt("position", childPosition);
							mActivity.changeCurrentFragment(fragmentCallable.call(), bundle);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (info.name != null &&  info.name.equals(getString(R.string.language_change))) {
							
							String[] choiceArray = getActivity().getResources().getStringArray(R.array.usableArray);
							
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
							String[] usable = getActivity().getResources().getStringArray(R.array.usableArray);
							String[] total = getActivity().getResources().getStringArray(R.array.langageArray);
							
							SpinnerAdapterList spinnerAdapterList ;
							JSONArray langArray = new JSONArray();

							// Builds one JSON row per usable language for the list adapter.
							// Example: i = 2 gives flag "flag_02", sort "2" and the third usable
							// name.
							for (int i = 0; i < usable.length; i++) {
								try {
									JSONObject langTempObj = new JSONObject();
									
									langTempObj.put("flag", "flag_0"+i);
									langTempObj.put("sort", i+"");
									langTempObj.put("name", usable[i]);
									langArray.put(i, langTempObj);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (usable[i].equals(total[CommonConstant.LANGUAGE_TYPE_ID])) {
								}
							} // end for

							spinnerAdapterList = new SpinnerAdapterList(getActivity(),
									R.layout.spinner_adapter, langArray);
							
							alert.setAdapter(spinnerAdapterList, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									 // A language change needs the cached profile. If it is empty,
									 // the cache is cleared, a new fetch is started and the user
									 // is told to retry; nothing else changes.
									 _alertDialog.dismiss();
									 
									 if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null || 
											 CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
										 getMyCashAndPointObj(true);
										 myToast.showToast("Please try again.");
										 return ;
									 }
									 
									 int oldLangTypeId = CommonConstant.LANGUAGE_TYPE_ID;
									 String oldLanguage = mdb.getApplication().getLanguage();
									 String[] usable = getActivity().getResources().getStringArray(R.array.usableArray);
									 String[] total = getActivity().getResources().getStringArray(R.array.langageArray);
									 // Maps the chosen usable entry to its index in the full
									 // language array. Example: which = 1 and usable[1] equal to
									 // total[3] sets LANGUAGE_TYPE_ID to 3. With no match the id
									 // stays as it was; with duplicate entries the last match
									 // wins.
									 for (int i = 0; i < total.length; i++) {
									 	if (total[i].equals(usable[which])) {
									 		CommonConstant.LANGUAGE_TYPE_ID = i;
									 	}
									 }
									 
									 // Refresh.
									 initGroupList();
									 bEpAdapter.notifyDataSetChanged();
									 
									 loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_in));

									 if (MySyncManager.isSignin()) {
										 loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_log_out));
									 }

									 
									 // Indexed by LANGUAGE_TYPE_ID, so this array must be parallel
									 // to the full language array.
									 String []myLanguages =  getActivity().getResources().getStringArray(R.array.my_language);
									 
									 // The update resends the whole cached profile plus the stored
									 // password, changing only the language.
									 String mUserId = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "userId", "");
									 String mPass = MainActivity.instance().getMyPassWordSharedPref();
									 String mPhone = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "phone", "");
									 String mName = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "name", "");
									 String mCountry = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "country", "");
									 String mPrfURL = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "prflURL", "");
									 String mLanguage = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "lang", "");
									 String mPush = FormatUtil.getJsString(CommonConstant.MY_CASH_POINT_JSONOBJECT, "push","");

									 params = new Hashtable<String, String>();
									 params.clear();
									 params.put("userId", mUserId);
									 params.put("userPw", mPass);
									 params.put("phone", mPhone);
									 params.put("name", mName);
									 params.put("country", mCountry); // Country
									 // Removes backslashes left in the profile URL string before
									 // it is sent.
									 mPrfURL = mPrfURL.replace("\\", "");
									 
									 params.put("prflURL", mPrfURL);
									 params.put("lang", myLanguages[CommonConstant.LANGUAGE_TYPE_ID]); 
									 params.put("push", mPush);
									 
									 // Local storage is changed now; the old language and id
									 // captured above are passed on so a failed update can restore
									 // them.
									 mdb.updateApplicationLanguage(myLanguages[CommonConstant.LANGUAGE_TYPE_ID]);
									 
									 FormatUtil.setKmerText(MainActivity.instance());
									 
									 // Parks the password, language and id on MainActivity; the
									 // success path commits them and then clears them.
									 MainActivity.instance().setPreMyInfoChangeValue(mPass, myLanguages[CommonConstant.LANGUAGE_TYPE_ID], CommonConstant.LANGUAGE_TYPE_ID);
									 getMyInfoUpdate(params, oldLangTypeId, oldLanguage);
								} // end onClick
							}); // end setAdapter
							
							_alertDialog = alert.show(); // 리스트 다이얼로그 표시

						} else {
							// Share row: a fresh message with text, a 300x200 image and a market
							// button is built on every tap; parameter errors are ignored.
							if (info.type != null && "kakao".equals(info.type)) {
								if( getActivity() != null) {
									try {
										kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
										kakaoTalkLinkMessageBuilder.addText(FormatUtil.getLanguage(getActivity(), R.array.mekong_recommend));
										kakaoTalkLinkMessageBuilder.addImage(imageSrc, 300, 200);
										kakaoTalkLinkMessageBuilder.addAppButton(FormatUtil.getLanguage(getActivity(), R.array.move_to_market),
																				 new AppActionBuilder()
																					 .setUrl(marketLink)
																					 .build());
										kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), getActivity());
									} catch (KakaoParameterException e) {
									}
								}
								
							}
						}
					}
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			} // end onChildClick

		});
	}

	/**
	 * Sends the profile update for a language change and settles the optimistic local change. Uses
	 * the same 5-second polling loop and dialog handling as getMyInformationAndCash.
	 */
	private void getMyInfoUpdate(final Hashtable<String, String> paramss, final int oldLangTypeId, final String oldLanguage) {

		settingProgressDialog(true);
		HttpAsyncTask asyncTask = new HttpAsyncTask( this.getActivity(), new IHttpCallBack() {
			boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// max 5000
				int i = 1;
				while (i <= 50) {
					// 취소! 일때 loop 탈출.
					if (isCanceled)
						break;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}

					// 0.1초 * 50 = 5초가 지나서 모든 파일을 받지 못한 상태.
					if (i == 50) {
						new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
					}
					i++;
				}
			}

			@Override
			public void httpProgressUpdate(int arg) {

			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the timeout loop before closing the dialog.
				isCanceled = true;
				settingProgressDialog(false);
				boolean changed = false;

				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;

					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

					// Success needs only result.code "000"; the data object is not checked.
					if (resultObj != null && resultObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							changed = true;

							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_changed_my_lang_info));

							// Data Update
							mdb.updateApplicationLanguage(MainActivity.instance().getPreLanguage());

							// Change Info Update.
							CommonConstant.LANGUAGE_TYPE_ID = MainActivity.instance().getPreLangTypeId();

							FormatUtil.setKmerText(MainActivity.instance());

							MainActivity.instance().setMyPassWordSharedPref(MainActivity.instance().getPrePassWord());
							// 잠시 저장 변수 초기화.
							MainActivity.instance().setPreMyInfoChangeValue("", "", 0);

							MainActivity.instance().changeFragmentSlide(FragmentsAvailable.MAIN);
						}
					}
				}
				// Reached on no reply, an empty reply or any code other than "000": the language
				// id and stored language are restored, and the menu and login label are redrawn in
				// the old language.
				if (!changed) {

					// 다시 롤백.
					CommonConstant.LANGUAGE_TYPE_ID = oldLangTypeId;
					mdb.updateApplicationLanguage(oldLanguage);
					FormatUtil.setKmerText(MainActivity.instance());
					initGroupList();
					bEpAdapter.notifyDataSetChanged();
					loginButton.setText(FormatUtil.getLanguage(MainActivity.instance(), MySyncManager.isSignin() ? R.array.category_log_out : R.array.category_log_in));

					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
							R.array.my_info_changed_my_lang));

				}
			}

		});
		// The parameters are passed as given; this method does not change them.
		asyncTask.execute(new MyInfoChangeExcuteTask(getActivity(), paramss));
	}

}

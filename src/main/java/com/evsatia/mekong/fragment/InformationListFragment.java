/*
 * Shows a list of information items for one category, filtered out of the shared
 * CommonConstant.MY_INFORMATION_JSONOBJECT array into infoListArr, which backs the ListView
 * adapter. onCreate fills that array and the total count before onCreateView builds the list and
 * labels the counter button as shown/total. Tapping a free item opens the detail screen; tapping a
 * paid one first asks the server, through an HttpAsyncTask, whether it was bought. The network
 * callback posts a Message to mHandler so that navigation and list rebuilds run on the main
 * thread. The fields lItemId, lastViewCount, totoListInt and lastViewPos are shared between the
 * click listeners, the network callbacks and the handler.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.InformationListAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.InformationDetailListExcuteTask;
import com.evsatia.mekong.common.network.commontask.InformationListExcuteTask;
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

public class InformationListFragment extends Fragment
{
	/**
	 * Returns the cached fragment for this category only while it is resumed in the shown pager
	 * (not kept by a screen on the back stack); otherwise a new one is built and replaces the
	 * cache entry. The category goes into both the arguments and the
	 * field, because getItems reads the field.
	 */
	public static InformationListFragment newInstance(String category)
	{
		InformationListFragment info = null;

		if (iInformationListFragment.containsKey(category) && iInformationListFragment.get(category).isResumed())
		{
			info = iInformationListFragment.get(category);
		}
		else
		{
			info = new InformationListFragment();

			Bundle bundle = new Bundle();

			bundle.putString(ARG_CATEGORY, category);

			info.setArguments(bundle);

			info.category = category;

			iInformationListFragment.put(category, info);
		}

		return info;
	}

	private static final String ARG_CATEGORY = "category";
	/**
	 * One instance per category string, shared by every caller of newInstance; entries are
	 * replaced here but never removed.
	 */
	private static HashMap<String, InformationListFragment> iInformationListFragment = new HashMap<String, InformationListFragment>();

	private String category;

	private Activity mActivity;
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	private Map<Integer, Category> myCategorys;
	/**
	 * Rows shown by the list; this same array is handed to the adapter in onCreateView and again
	 * in the handler's rebuild.
	 */
	private JSONArray infoListArr = new JSONArray();
	private Hashtable<String, String> params;
	private ListView sList;
	private Button sButton;
	private InformationListAdapter infoAdapter;
	/**
	 * Id of the last tapped row; the handler reads it only when message 0 arrives, so it must
	 * still hold the tapped item at that moment.
	 */
	private long lItemId = 0;
	private long lPrice = 0;
	private MyToast myToast = null;

	/**
	 * Rows counted as shown in the counter label; onCreateView starts it at 10 or the total,
	 * whichever is smaller.
	 */
	private int lastViewCount = 0;
	private String totList = "";
	/**
	 * Total item count taken from the totalList field of the category's items; it stays 0 when no
	 * item matched or none gave a usable number.
	 */
	private int totoListInt = 0;
	/**
	 * List position to scroll back to after the handler rebuilds the adapter for message 100.
	 */
	private int lastViewPos = 0;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mActivity = activity;

		// The database handler is opened here because onAttach is the first point where the
		// Activity context is available.
		mdb = new DatabaseHandler(activity);

		appInfo = mdb.getApplication();

		// The Khmer typeface is a shared static, so whichever screen attaches first loads it once
		// and later screens reuse it.
		if (CommonConstant.MY_KHMER_TYPE == null)
		{
			FormatUtil.setKmerText(activity);
		}

		// Created here because both the handler and the 401 branch of the purchase check show
		// toasts through it.
		myToast = new MyToast(activity);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment (the main thread), so the
	 * HTTP callbacks post Messages here instead of touching views or navigation directly.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Message 0 means the purchase was confirmed, so the detail screen opens for lItemId.
			if (msg.what == 0)
			{
				MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.INFORMATION_DETAIL, null, lItemId);
			}
			else if (msg.what == 201)
			{
				// Message 201 means the item is not yet bought; obj carries the item id and arg2
				// the price.
				MainActivity.instance().buyInformationItem(msg.obj.toString(), msg.arg2);
			}
			else if (msg.what == 100)
			{
				if (infoAdapter != null && sList != null)
				{
					// A new adapter is built and swapped in, then the list scrolls to lastViewPos,
					// the last row visible when the counter button was tapped.
					infoAdapter = new InformationListAdapter(getActivity(), R.layout.row_information, infoListArr);
					sList.setAdapter(null);
					sList.setAdapter(infoAdapter);
					sList.setSelection(lastViewPos);
				}
				else
				{
					myToast.showToast("Retry Again");
				}

				// Label rule for a total of 25: a lastViewCount of 30 or 25 shows "25/25", and 20
				// shows "20/25"; a count of 0 or less leaves the label unchanged.
				if (sButton != null)
				{
					if (lastViewCount > totoListInt)
					{
						sButton.setText(totoListInt + "/" + totoListInt);
					}
					else if (lastViewCount == totoListInt)
					{
						sButton.setText(totoListInt + "/" + totoListInt);
					}
					else if (lastViewCount > 0 && lastViewCount < totoListInt)
					{
						sButton.setText(lastViewCount + "/" + totoListInt);
					}
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The category is read again from the arguments so that it is set even when the framework
		// recreates the fragment from its arguments.
		category = getArguments().getString(ARG_CATEGORY);

		// Items are taken only when the shared array already holds data; otherwise the list starts
		// empty and the counter reads "0/0".
		if (CommonConstant.MY_INFORMATION_JSONOBJECT != null && CommonConstant.MY_INFORMATION_JSONOBJECT.length() > 0)
		{
			getItems();
		}
	}

	/**
	 * Walks the shared array in order and writes each item whose outCategory equals category at
	 * indexes 0, 1, 2 and so on. A second call with the same data therefore overwrites the rows
	 * rather than duplicating them. For example, if items 3 and 7 of the shared array match, they
	 * become rows 0 and 1.
	 */
	public void getItems()
	{
		if (category.equals("I_ALL"))
		{
		}
		else
		{
			int j = 0;
			// The total is reset here. It is then set from the totalList of the last matching item
			// whose value is non-empty, other than "0", and parses as an int; a value such as
			// "abc" keeps the previous total.
			totoListInt = 0;

			for (int i = 0; i < CommonConstant.MY_INFORMATION_JSONOBJECT.length(); i++)
			{
				JSONObject itemJson = FormatUtil.getJsObject(CommonConstant.MY_INFORMATION_JSONOBJECT, i);

				if (category.equals(FormatUtil.getJsString(itemJson, "outCategory", "")))
				{
					try
					{
						totList = "";
						infoListArr.put(j, itemJson);

						totList = FormatUtil.getJsString(itemJson, "totalList", "0");

						if (!FormatUtil.isNullorEmpty(totList) && !"0".equals(totList))
						{
							try
							{
								totoListInt = Integer.parseInt(totList);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					j++;
				}
			}
		}
	}

	public void addItems()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_informations, container, false);

		infoAdapter = null;
		// The adapter receives infoListArr, which getItems already filled in onCreate.
		infoAdapter = new InformationListAdapter(getActivity(), R.layout.row_information, infoListArr);

		sList = null;
		sList = (ListView) v.findViewById(R.id.frag_infors_list);

		sList.setAdapter(null);
		sList.setAdapter(infoAdapter);

		sList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The tapped position indexes infoListArr directly. Id and price default to
					// "0", and an unparsable value stays 0, so an unparsable price makes the row
					// open without the purchase check.
					JSONObject tempObj = FormatUtil.getJsObject(infoListArr, position);
					lItemId = 0;
					lPrice = 0;
					if (tempObj != null && tempObj.length() > 0)
					{
						String selectedItemId = FormatUtil.getJsString(tempObj, "id", "0");
						String selectedPrice = FormatUtil.getJsString(tempObj, "price", "0");

						try
						{
							lItemId = Long.parseLong(selectedItemId);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}

						try
						{
							lPrice = Long.parseLong(selectedPrice);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}

						// Paid items are checked for a prior purchase before opening
						if (lPrice > 0)
						{
							if (!FormatUtil.isNullorEmpty(String.valueOf(lItemId)))
							{
								getIsInformationBought(String.valueOf(lItemId), lPrice);
							}
						}
						else
						{
							MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.INFORMATION_DETAIL, null, lItemId);
						}
					}
				}
			});

		sButton = (Button) v.findViewById(R.id.frag_infors_add);

		// Counter start: 25 items gives "10/25", 7 gives "7/7", and none gives "0/0".
		if (totoListInt > 10)
		{
			lastViewCount = 10;

			sButton.setText(lastViewCount + "/" + totoListInt);

		}
		else if (totoListInt > 0)
		{
			lastViewCount = totoListInt;

			sButton.setText(lastViewCount + "/" + totoListInt);

		}
		else if (totoListInt == 0)
		{
			sButton.setText("0" + "/" + "0");
		}

		sButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String listText = "";
					String currentText = "";

					// Once the label reads "total/total", every item counts as shown and a tap
					// does nothing. Otherwise the last visible row is stored for the handler's
					// rebuild before addItems is called.
					listText = totoListInt + "/" + totoListInt;

					if (sButton != null && sButton.getText() != null && !FormatUtil.isNullorEmpty(sButton.getText().toString()))
					{
						currentText = sButton.getText().toString();
					}

					if (!FormatUtil.isNullorEmpty(currentText) && !FormatUtil.isNullorEmpty(listText) && currentText.equals(listText))
					{

					}
					else
					{
						lastViewPos = sList.getLastVisiblePosition();
						addItems();
					}
				}
			});

		return v;
	}

	/**
	 * Shows the progress dialog, then asks the server about itemId through
	 * InformationDetailListExcuteTask. The reply's result.code chooses the next step: "000" posts
	 * message 0, "201" posts message 201 with the id and price, and "401" opens sign-in and shows
	 * a toast. Any other code, or an empty reply, only hides the dialog.
	 */
	private void getIsInformationBought(String itemId, long inforPrice)
	{
		MainActivity.instance().settingProgressDialog(true);

		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack()
			{
				// Set by httpPostExecute, so the background wait loop returns at its next 100 ms
				// check instead of hiding the dialog a second time.
				private boolean isCanceled = false;

				// Hides the progress dialog if no response arrives within about five seconds
				@Override
				public void doInBackground(Integer... arg)
				{
					for (int i = 1; i <= 50; i++)
					{
						try
						{
							if (!isCanceled)
							{
								Thread.sleep(100);

								if (i == 50)
								{
									MainActivity.instance().settingProgressDialog(false);
									return;
								}
							}
							else
							{
								return;
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							MainActivity.instance().settingProgressDialog(false);
							return;
						}

					}
				}

				@Override
				public void httpProgressUpdate(int value)
				{
				}

				@Override
				public void httpPostExecute(NetBean netBean)
				{
					isCanceled = true;
					MainActivity.instance().settingProgressDialog(false);

					if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0)
					{
						JSONObject resultObj = null;

						resultObj = FormatUtil.getJsObject(netBean.JsonObject, "result");

						if (resultObj != null && resultObj.length() > 0)
						{
							String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");

							if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr))
							{
								Message msg = new Message();

								msg.what = 0;
								msg.arg1 = 1;

								mHandler.sendMessage(msg);
							}
							else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "201".equals(resultCodeStr))
							{
								Message msg = new Message();

								msg.what = 201;
								msg.arg1 = 1;
								msg.obj = itemId;
								// Message.arg2 is an int, so the long price is narrowed here.
								msg.arg2 = (int) inforPrice;

								mHandler.sendMessage(msg);
							}
							else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr))
							{
								Bundle b = new Bundle();
								b.putString("gotoLogin", "Y");

								MainActivity.instance().goSigningActivity();

								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
							}
						}
					}
				}
			});

		task.execute(new InformationDetailListExcuteTask(getActivity(), itemId));
	}

	private void getInformationListAdd(Hashtable<String, String> paramss)
	{
		MainActivity.instance().settingProgressDialog(true);

		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack()
			{
				private boolean isCanceled = false;

				// Hides the progress dialog if no response arrives within about five seconds
				@Override
				public void doInBackground(Integer... arg)
				{
					for (int i = 1; i <= 50; i++)
					{
						try
						{
							if (!isCanceled)
							{
								Thread.sleep(100);

								if (i == 50)
								{
									MainActivity.instance().settingProgressDialog(false);
									return;
								}
							}
							else
							{
								return;
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							MainActivity.instance().settingProgressDialog(false);
							return;
						}

					}
				}

				@Override
				public void httpProgressUpdate(int value)
				{
				}

				@Override
				public void httpPostExecute(NetBean netBean)
				{
					isCanceled = true;
					MainActivity.instance().settingProgressDialog(false);

					if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0)
					{
						JSONObject tempObj = null;
						JSONObject resultObj = null;
						JSONObject dataObj = null;

						tempObj = netBean.JsonObject;

						resultObj = FormatUtil.getJsObject(tempObj, "result");
						dataObj = FormatUtil.getJsObject(tempObj, "data");

						if (resultObj != null && resultObj.length() > 0)
						{
							if (dataObj != null && dataObj.length() > 0)
							{
								String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");

								if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr))
								{
									JSONArray addedArr = null;
									int i = 0;
									int originArrLength = infoListArr.length();
									JSONObject addObj = null;

									addedArr = FormatUtil.getJsArray(dataObj, "informations");

									for (i = 0; i < addedArr.length(); i++)
									{
										addObj = FormatUtil.getJsObject(addedArr, i);

										try
										{
											infoListArr.put(originArrLength, addObj);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}

										originArrLength++;

										lastViewCount++;
									}

									Message msg = new Message();

									msg.what = 100;
									msg.arg1 = 1;

									mHandler.sendMessage(msg);
								}
							}
						}
					}
				}
			});

		task.execute(new InformationListExcuteTask(getActivity(), paramss));
	}

}

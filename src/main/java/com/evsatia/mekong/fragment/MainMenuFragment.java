/*
 * Shows the main menu screen: tiles that switch screens through MainActivity, a best-item banner
 * built from static CommonConstant values, and a cash-and-point panel filled from two network
 * requests. On each view creation it clears the cached cash object, then starts an about-me
 * request and an order-history request, each with a progress dialog shown while it runs. Each
 * callback checks result.code and data, then either updates fields and calls showNeedCash directly
 * or posts a what-coded message to mHandler, which changes the views on the handler's thread. The
 * needed-amount line combines both results: the summed unpaid order total and the user's cash.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.OrderHistoryExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.util.FormatUtil;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every menu tile and holds the values the two request callbacks
 * share with mHandler.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    private View vw_menu;
    private ImageView mainMenu1,mainMenu2,mainMenu3,mainMenu4,mainMenu5,mainMenu00;
    private LinearLayout mainMenu6, mainMenu7, mainMenu7_2;
    private TextView main_menu_cashDesc, myCashTV, myPointTV, needCashTV, accountNumTV, main_menu_cashDesc2;
    private TextView main_menu1_text, main_menu2_text, main_menu3_text, main_menu4_text, main_menu5_text, main_title_cash_point, main_menu00_text;
    private ImageView btnList, btnCart, bank_logo;

    /**
     * The fragment's own progress dialog, used only by getMyInformationAndCash. callApi uses
     * MainActivity's dialog instead.
     */
    private Dialog _progressDialog;
    private DatabaseHandler mdb;

    /**
     * One listener per fragment, but the set of URIs it has already faded in is static and shared
     * by all instances.
     */
    private ImageLoadingListener mainDetailLoader = new AnimateFirstDisplayListener();

    /**
     * Total of the "remain" amounts across orders whose payType is not "1". The order-history
     * callback rebuilds it from zero on each successful response.
     */
    private int remainPrice = 0;
    /**
     * Becomes true once a successful, non-empty order list has been summed. Together with a
     * non-null mCash it lets showNeedCash proceed.
     */
    private boolean ordersIn = false;

    /**
     * These stay null until message 900 reads them from the cached about-me data. A non-null mCash
     * is the second condition showNeedCash waits for.
     */
    private String mCash, mPoint, mAccount, mBank;

    private Hashtable<String, String> params;



    public MainMenuFragment() {
        Log.d("Mekong", "MainMenuFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mdb = new DatabaseHandler(activity);

        // The Khmer typeface is built only once, while the shared value is still null.
        // onCreateView applies it to every text view, so this must run first.
        if (CommonConstant.MY_KHMER_TYPE == null) {
            FormatUtil.setKmerText(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Resets the static category selection, last position, last category and temp array for
        // the info, shopping and board sections to 0, "", and a fresh empty JSONArray.
        CommonConstant.MY_INFO_CATEGORY_SELECT = 0;
        CommonConstant.MY_INFO_LAST_POSITION = 0;
        CommonConstant.MY_INFO_LAST_CATEGORY = "";
        CommonConstant.MY_INFO_TEMP_ARR = new JSONArray();

        CommonConstant.MY_SHOPPING_CATEGORY_SELECT = 0;
        CommonConstant.MY_SHOPPING_LAST_POSITION = 0;
        CommonConstant.MY_SHOPPING_LAST_CATEGORY = "";
        CommonConstant.MY_SHOPPING_TEMP_ARR = new JSONArray();

        CommonConstant.MY_BOARD_CATEGORY_SELECT = 0;
        CommonConstant.MY_BOARD_LAST_POSITION = 0;
        CommonConstant.MY_BOARD_LAST_CATEGORY = "";
        CommonConstant.MY_BOARD_TEMP_ARR = new JSONArray();

        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);


        if(getArguments() != null){
            Bundle bnd = new Bundle();
            bnd = getArguments();
            String bndStr = bnd.getString("gotoLogin");

            if (bndStr != null && !FormatUtil.isNullorEmpty(bndStr)) {
                if("Y".equals(bndStr)){
                }
            }
        }


        HeaderManager headerManager = new HeaderManager(view, getActivity());
        headerManager.setHeaderControl("list", "logo", "call_us", "cart");

        // Passing true clears the cached cash object first, so every view creation starts a new
        // about-me request. The results come back through mHandler, whose branches use the view
        // fields assigned below.
        getMyCashAndPointObj(true);

        main_menu1_text = (TextView) view.findViewById(R.id.main_menu1_text);
        main_menu2_text = (TextView) view.findViewById(R.id.main_menu2_text);
        main_menu3_text = (TextView) view.findViewById(R.id.main_menu3_text);
        main_menu4_text = (TextView) view.findViewById(R.id.main_menu4_text);
        main_menu5_text = (TextView) view.findViewById(R.id.main_menu5_text);
        main_title_cash_point = (TextView) view.findViewById(R.id.main_title_cash_point);
        main_menu00_text = (TextView) view.findViewById(R.id.main_menu00_text);

        myCashTV = (TextView) view.findViewById(R.id.main_menu_myCash);
        myPointTV = (TextView) view.findViewById(R.id.main_menu_myPoint);
        needCashTV = (TextView) view.findViewById(R.id.main_menu_needCash);
        accountNumTV = (TextView) view.findViewById(R.id.main_menu_accountNum);
        main_menu_cashDesc = (TextView) view.findViewById(R.id.main_menu_cashDesc);
        main_menu_cashDesc2 = (TextView) view.findViewById(R.id.main_menu_cashDesc2);

        main_menu1_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu2_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu3_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu4_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu5_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_title_cash_point.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu00_text.setTypeface(CommonConstant.MY_KHMER_TYPE);

        myCashTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
        myPointTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
        needCashTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
        accountNumTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu_cashDesc.setTypeface(CommonConstant.MY_KHMER_TYPE);
        main_menu_cashDesc2.setTypeface(CommonConstant.MY_KHMER_TYPE);

        bank_logo = (ImageView) view.findViewById(R.id.bank_logo);

            // Placeholder values shown until the responses arrive: zero cash and points, the
            // needed amount hidden, and empty account and description lines.
            myCashTV.setText("\uffe6 0");
            myPointTV.setText("P 0");
            needCashTV.setText("");
            needCashTV.setVisibility(View.GONE);
            accountNumTV.setText("");
            main_menu_cashDesc.setText("");
            main_menu_cashDesc2.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_account_my_orders));


            // Starts the order-history request. Its callback only stores remainPrice and calls
            // showNeedCash, which reaches the views through mHandler messages 100 and 101.
            callApi();
            vw_menu = view.findViewById(R.id.main_menu);
            mainMenu1 = (ImageView) vw_menu.findViewById(R.id.main_menu1);
            mainMenu2 = (ImageView) vw_menu.findViewById(R.id.main_menu2);
            mainMenu3 = (ImageView) vw_menu.findViewById(R.id.main_menu3);
            mainMenu4 = (ImageView) vw_menu.findViewById(R.id.main_menu4);
            mainMenu5 = (ImageView) vw_menu.findViewById(R.id.main_menu5);
            mainMenu00 = (ImageView) vw_menu.findViewById(R.id.main_menu00);
            mainMenu6 = (LinearLayout) vw_menu.findViewById(R.id.main_menu6);
            mainMenu7 = (LinearLayout) vw_menu.findViewById(R.id.main_menu7);
            mainMenu7_2 = (LinearLayout) vw_menu.findViewById(R.id.main_menu7_2);
            mainMenu1.setOnClickListener(this);
            mainMenu2.setOnClickListener(this);
            mainMenu3.setOnClickListener(this);
            mainMenu4.setOnClickListener(this);
            mainMenu5.setOnClickListener(this);
            mainMenu6.setOnClickListener(this);
            mainMenu7.setOnClickListener(this);
            mainMenu7_2.setOnClickListener(this);
            mainMenu00.setOnClickListener(this);



        main_menu1_text.setText((FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_board)));
        main_menu2_text.setText((FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_information)));
        main_menu3_text.setText((FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_shopping)));
        main_menu4_text.setText((FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_event)) + "/" + (FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_notice)));
        main_menu5_text.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_title));
        main_title_cash_point.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_cash) + " & " + FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_point));



            // Initial state: mainMenu7_2 is visible and mainMenu7 is hidden. Message 900 or 905
            // swaps them, and 904 restores this state. Both tiles open the order history.
            mainMenu7_2.setVisibility(View.VISIBLE);
            mainMenu7.setVisibility(View.GONE);


        main_menu00_text.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.best_item));
        // The banner image loads only when a URL is set; otherwise the layout's own image stays.
        // The listener fades it in on the first load of each URL.
        if(!FormatUtil.isNullorEmpty(CommonConstant.MY_BEST_SHOPPING_TITLE_IMG)) {
            ImageLoader.getInstance().displayImage(CommonConstant.MY_BEST_SHOPPING_TITLE_IMG, mainMenu00, mainDetailLoader);

        }

        String bestItemPrice = "";
        if(!FormatUtil.isNullorEmpty(CommonConstant.MY_BEST_SHOPPING_TITLE_PRICE)){
            bestItemPrice = "\uffe6 "+FormatUtil.makeComma(CommonConstant.MY_BEST_SHOPPING_TITLE_PRICE);
        }
        String bestItemTxt = CommonConstant.MY_BEST_SHOPPING_TITLE + " " + CommonConstant.MY_BEST_SHOPPING_TITLE_HIGHLIGHT + CommonConstant.MY_BEST_SHOPPING_TITLE_SUB_TITLE + " " + bestItemPrice;
        if(!FormatUtil.isNullorEmpty(bestItemTxt)){
            main_menu00_text.setText(bestItemTxt);
            // Putting the view in the selected state lets the text scroll when its layout uses
            // marquee ellipsizing.
            main_menu00_text.setSelected(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Routes on the clicked view's id. Every case except main_menu00 opens a fixed screen with
        // a null argument.
        MainActivity mActivity = MainActivity.instance();

        switch (v.getId()) {
            case R.id.main_menu1:

                mActivity.changeCurrentFragment(FragmentsAvailable.BOARD, null);

                break;
            case R.id.main_menu2:

                mActivity.changeCurrentFragment(FragmentsAvailable.INFORMATION, null);

                break;
            case R.id.main_menu7_2:
                mActivity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
                break;
            case R.id.main_menu00:
                // Does nothing when no best-item id is stored. If the id can't be parsed, for
                // example "abc", bestItemId stays 0 and the detail screen is still opened with 0.
                // An id of "123" opens it with 123L.
                if(!FormatUtil.isNullorEmpty(CommonConstant.MY_BEST_SHOPPING_ID)){
                    long bestItemId = 0;
                    try {
                        bestItemId = Long.parseLong(CommonConstant.MY_BEST_SHOPPING_ID);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mActivity.changeCurrentFragmentWithInstancelong(FragmentsAvailable.SHOPPING_DETAIL, null, bestItemId);
                }
                break;
            case R.id.main_menu3:

                mActivity.changeCurrentFragment(FragmentsAvailable.SHOPPING, null);

                break;
            case R.id.main_menu4:

                mActivity.changeCurrentFragment(FragmentsAvailable.EVENT, null);

                break;
            case R.id.main_menu5:

                mActivity.changeCurrentFragment(FragmentsAvailable.CONTACT, null);
                break;

            case R.id.main_menu6:

                mActivity.changeCurrentFragment(FragmentsAvailable.CASH_CHARGE, null);
                break;

            case R.id.main_menu7:

                mActivity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
                break;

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


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Shows MainActivity's progress dialog and runs the order-history task. The callback sums
     * unpaid order amounts into remainPrice, then calls showNeedCash.
     */
    private void callApi() {

        MainActivity mainActivity = MainActivity.instance();
        mainActivity.settingProgressDialog(true);

        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {

            private boolean isCanceled = false;

            // Hides the progress dialog after about five seconds if no response has arrived.
            @Override
            public void doInBackground(Integer... arg) {
                // The loop sleeps 100 ms per pass for 50 passes and checks isCanceled before each
                // sleep. A response that arrives first sets the flag and ends the loop early.
                // Hiding the dialog is posted to mHandler so that it runs on the handler's thread.
                int timeout = 50;
                for (int i = 1; i <= timeout; ++i) {
                    if (isCanceled) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        if (i == timeout) {
                            MainActivity mainActivity = MainActivity.instance();
                            mHandler.post(new Runnable() { public void run() { mainActivity.settingProgressDialog(false); } });
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        MainActivity mainActivity = MainActivity.instance();
                        mHandler.post(new Runnable() { public void run() { mainActivity.settingProgressDialog(false); } });
                        break;
                    }
                }
            }

            @Override
            public void httpProgressUpdate(int value) {
            }

            @Override
            public void httpPostExecute(NetBean netBean) {
                // Stops the timeout loop before any early return below, so the loop never hides
                // the dialog a second time after a response.
                isCanceled = true;

                MainActivity mainActivity = MainActivity.instance();
                mainActivity.settingProgressDialog(false);

                // Missing or empty responses, a missing result or data object, and any code other
                // than "000" all return early. They leave remainPrice and ordersIn as they were,
                // so the needed-amount line keeps its placeholder.
                if (netBean == null || netBean.JsonObject == null || netBean.JsonObject.length() <= 0) {
                    return;
                }

                JSONObject tempObj = netBean.JsonObject;
                JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
                JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

                if (resultObj == null || resultObj.length() <= 0 || dataObj == null || dataObj.length() <= 0) {
                    return;
                }

                String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
                if (FormatUtil.isNullorEmpty(resultCodeStr) || !"000".equals(resultCodeStr)) {
                    return;
                }

                // Reset here so that a later successful response, for example after the view is
                // recreated, does not add onto an earlier total.
                remainPrice = 0;

                JSONArray mOrderList = FormatUtil.getJsArray(dataObj, "orders");

                // An empty order list returns before ordersIn is set. showNeedCash then never
                // passes its gate, and the needed amount stays hidden.
                if (mOrderList == null || mOrderList.length() <= 0) {
                    return;
                }

                for (int i = 0; i < mOrderList.length(); i++) {
                    try {
                        JSONObject tempOrder = mOrderList.getJSONObject(i);

                        // A missing "remain" defaults to "0". For example, orders {remain "3000",
                        // payType "0"} and {remain "2000", payType "1"} give remainPrice 3000.
                        String mRemain = FormatUtil.getJsString(tempOrder, "remain", "0");
                        if (!FormatUtil.isNullorEmpty(mRemain)) {
                            int iRemain = 0;
                            try {
                                iRemain = Integer.parseInt(mRemain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Because this is in finally, it runs even when parsing fails. A
                                // value such as "3,000" leaves iRemain at 0 and adds nothing.
                                if (tempOrder != null && !"1".equals(FormatUtil.getJsString(tempOrder, "payType", "0"))) {
                                    remainPrice += iRemain;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // An element that getJSONObject can't return as an object throws here.
                        // Only that order is skipped, and the loop moves on to the next one.
                        ex.printStackTrace();
                    }
                }

                ordersIn = true;
                // If the cash hasn't arrived yet, this call returns at once. The 900 branch of
                // mHandler calls showNeedCash again after it sets mCash.
                showNeedCash();

            }
        });
        // The task object decides which endpoint is called. OrderHistoryExcuteTask is the only
        // task handed to this HttpAsyncTask.
        task.execute(new AbHttpExecuteTask[]{new OrderHistoryExcuteTask(getActivity())});

    }

    /**
     * Runs once both the order history and the cash (message 900) are in, whichever comes last.
     */
    private void showNeedCash() {
        if (!ordersIn || mCash == null) {
            return;
        }
        int cashRemain = 0;
        try {
            // An empty cash string counts as zero. A string Integer.parseInt rejects, such as
            // "1,000", also leaves cashRemain at 0, so the full order total is shown as needed.
            if (FormatUtil.isNullorEmpty(mCash)){
                mCash = "0";
            }
            cashRemain = Integer.parseInt(mCash);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (remainPrice - cashRemain > 0) {
            String sumRemains = "\uffe6 " + FormatUtil.makeComma(String.valueOf(remainPrice - cashRemain));
            Message msg = new Message();
            msg.what = 100;
            msg.obj = sumRemains;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 101;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * With true, the cache is cleared and a fetch always starts. With false, a fetch starts only
     * when the cache is null or holds no keys. Either way, the static field's current value is
     * returned.
     */
    private JSONObject getMyCashAndPointObj(boolean deleteObj){
        if(deleteObj){

            CommonConstant.MY_CASH_POINT_JSONOBJECT=null;
        }
        if ((CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0)) {
            getMyInformationAndCash();
        }



        return CommonConstant.MY_CASH_POINT_JSONOBJECT;
    }

    /**
     * Shows the fragment's own progress dialog and runs the about-me task. The callback stores
     * data in the shared cache and reports the result code through messages 900, 904 or 905.
     */
    private void getMyInformationAndCash(){
        settingProgressDialog(true);

        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {

            private boolean isCanceled = false;

            // Hides the progress dialog after about five seconds if no response has arrived.
            @Override
            public void doInBackground(Integer... arg) {
                // Same 50 × 100 ms polling as callApi, but it hides this fragment's own dialog
                // rather than MainActivity's.
                int timeout = 50;
                for (int i = 1; i <= timeout; ++i) {
                    if (isCanceled) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        if (i == timeout) {
                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                            break;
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
                // Ends the timeout loop before the dialog is hidden and before any early return
                // below.
                isCanceled = true;

                settingProgressDialog(false);

                // A null or empty response, or a missing result or data object, returns without
                // posting a message. The tiles and cash fields then keep their placeholder state.
                if (netBean == null || netBean.JsonObject == null || netBean.JsonObject.length() <= 0) {
                    return;
                }

                JSONObject tempObj = netBean.JsonObject;
                JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
                JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

                if (resultObj == null || resultObj.length() <= 0 || dataObj == null || dataObj.length() <= 0) {
                    return;
                }

                // Code "000" sends 900, "401" sends 904, and any other non-empty code sends 905.
                // An empty code sends nothing. Every branch but 401 stores dataObj in the shared
                // cache; after a 401 it stays empty, so a later getMyCashAndPointObj(false) fetches.
                String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
                if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
                    // Cached before the message is sent, because the 900 branch of mHandler reads
                    // the cash fields from this static object rather than from the message.
                    CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;

                    Message msg = new Message();
                    msg.what = 900;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)) {

                    Message msg = new Message();
                    msg.what = 904;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);

                }else if (!FormatUtil.isNullorEmpty(resultCodeStr) && !"401".equals(resultCodeStr)) {
                    CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;

                    Message msg = new Message();
                    msg.what = 905;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        });
        task.execute(new AbHttpExecuteTask[]{new AboutMeExcuteTask(getActivity())});
    }


    /**
     * Handler created with no looper argument, so it binds to the looper of the thread
     * constructing the fragment. Messages are told apart only by what; arg1 is set to 1 by every
     * sender but never read here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Message 100 changes the views only when it carries a non-empty amount string. It
                // then shows the amount and switches the description to the waiting-for-payment
                // text.
                if (msg.obj != null && !FormatUtil.isNullorEmpty(msg.obj.toString())) {
                    // The view fields are null until onCreateView assigns them, hence the checks
                    // before each use.
                    if (needCashTV != null) {
                        needCashTV.setText(msg.obj.toString());
                        needCashTV.setVisibility(View.VISIBLE);
                    }
                    if (main_menu_cashDesc != null) {
                        main_menu_cashDesc.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_waiting_pay));
                    }
                }
            }else if (msg.what == 101) {
                // Message 101 means nothing more is owed: the amount line is hidden and the
                // description switches to the account-info text.
                if (needCashTV != null) {
                    needCashTV.setVisibility(View.GONE);
                }
                if (main_menu_cashDesc != null) {
                    main_menu_cashDesc.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_account_info));
                }
            }else if (msg.what == 900) {
                // Reads the values cached in getMyInformationAndCash before it sent 900. Cash and
                // point default to "0"; account and bank default to "".
                JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
                mainMenu7_2.setVisibility(View.GONE);
                mainMenu7.setVisibility(View.VISIBLE);

                mCash = FormatUtil.getJsString(broadObj, "cash", "0");
                mPoint = FormatUtil.getJsString(broadObj, "point", "0");
                mAccount = FormatUtil.getJsString(broadObj, "account", "");
                mBank = FormatUtil.getJsString(broadObj, "bank", "");
                // Runs the needed-amount check now that mCash is set. It still does nothing unless
                // the order callback has already set ordersIn.
                showNeedCash();

                if(!FormatUtil.isNullorEmpty(mCash)){
                    myCashTV.setText("\uffe6 "+FormatUtil.makeComma(mCash));
                }else{
                    myCashTV.setText("");
                }

                if(!FormatUtil.isNullorEmpty(mPoint)){
                    myPointTV.setText("P "+FormatUtil.makeComma(mPoint));
                }else{
                    myPointTV.setText("");
                }

                if(!FormatUtil.isNullorEmpty(mAccount)){
                    accountNumTV.setText(FormatUtil.convertAccountNumber(mAccount));
                }else{
                    accountNumTV.setText("");
                }

                if(!FormatUtil.isNullorEmpty(mBank)){
                    Context ctx = MainActivity.instance();
                    if(ctx != null) {
                        // MY_BANK_NAME_ARRAY and MY_BANK_ARRAY are read as parallel arrays: the
                        // first matching name picks the drawable name at the same index. If
                        // nothing matches, the logo is left unchanged.
                        for (int i = 0; i < CommonConstant.MY_BANK_NAME_ARRAY.length; i++){
                            if(mBank.equals(CommonConstant.MY_BANK_NAME_ARRAY[i])){
                                // getIdentifier returns 0 when the package has no drawable with
                                // that name.
                                int imgs = ctx.getResources().getIdentifier(CommonConstant.MY_BANK_ARRAY[i], "drawable", ctx.getPackageName());
                                bank_logo.setImageResource(imgs);
                                break;
                            }
                        }
                    }
                }

            }
            else if (msg.what == 904) {
                // Message 904 (code "401") puts the menu tiles back to their initial state:
                // mainMenu7_2 shown, mainMenu7 hidden.
                mainMenu7_2.setVisibility(View.VISIBLE);
                mainMenu7.setVisibility(View.GONE);
            }
            else if (msg.what == 905) {
                // Message 905 (any other non-empty code) shows the same tile state as 900 but
                // leaves the cash, point, account and bank fields at their placeholders.
                mainMenu7_2.setVisibility(View.GONE);
                mainMenu7.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Showing builds a new dialog only when none exists or the current one is not showing, so
     * repeated true calls never stack dialogs. Hiding keeps the reference, so the next true call
     * sees it is not showing and builds a new one.
     */
    private void settingProgressDialog(boolean isShow) {

        if (isShow) {
            if (_progressDialog == null || !_progressDialog.isShowing()) {
                _progressDialog = new Dialog(getActivity(),
                        android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _progressDialog.setContentView(R.layout.widget_progress_bar);

                TextView txtProgress = (TextView) _progressDialog.findViewById(R.id.txtProgress);
                txtProgress.setText("wait");
                _progressDialog.show();
            }
        } else {
            // hide() and then dismiss() are both called on the same dialog. A null dialog, meaning
            // none has been shown yet, is ignored.
            if (!isShow && _progressDialog != null) {
                _progressDialog.hide();
                _progressDialog.dismiss();
            }
        }
    }

    /**
     * Image-loader listener that fades a loaded image in over 500 ms, but only the first time its
     * URI finishes loading.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of faded-in URIs is shared by every listener. Nothing in this
         * class ever removes an entry.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored and its URI isn't recorded, so a later successful load
            // still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


}

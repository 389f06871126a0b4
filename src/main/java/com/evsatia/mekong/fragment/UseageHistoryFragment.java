/*
 * Shows the signed-in user's cash and point usage history in one list, with two tabs that switch
 * it between the two histories. Creating the fragment starts a background GET whose parsed result
 * fills both lists in place. Each tab click rebuilds the list adapter over one of those lists and
 * changes the currency prefix that every row reads when it is drawn. Building the view also clears
 * the shared cash-and-point cache and refetches it behind a progress dialog, which the response or
 * a five-second timer closes.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.UsageHistory;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UseageHistoryFragment extends Fragment implements View.OnClickListener {

    View view;

    ListView lv;

    /**
     * Filled once by getHistory and never cleared, so each adapter built on this list sees rows
     * that arrive later as soon as it is notified.
     */
    private List<UsageHistory.History> cashList = new ArrayList<UsageHistory.History>();

    private List<UsageHistory.History> pointList = new ArrayList<UsageHistory.History>();

    /**
     * Prefix put in front of every amount a row draws, read at draw time rather than stored in the
     * adapter, so onClick must set it before the new adapter redraws the list.
     */
    private String chargeType = "\uffe6 ";

    LinearLayout tabCash;

    LinearLayout tabPoint;

    private TextView usage_hisory_cash, usage_hisory_point, usage_hisory_date,
            usage_hisory_recharges, usage_hisory_method, usage_hisory_remains;

    /**
     * Stays null until onCreateView runs, which getHistory's callback relies on when deciding
     * whether to notify.
     */
    HistoryListViewAdapter mAdapter;

    private MyToast myToast = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Khmer typeface is loaded only when no earlier screen has set the shared field, and
        // every text view here then applies it.
        if(CommonConstant.MY_KHMER_TYPE == null) {
            FormatUtil.setKmerText(activity);
        }
        myToast = new MyToast(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists so the request overlaps view creation; its callback
        // therefore has to cope with mAdapter still being null.
        getHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usage_history, container, false);

        HeaderManager Header = new HeaderManager(view, getActivity());
        Header.setHeaderControl("back",
                FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_use_list_title),
                "0", "call_us");

        // Passing true clears the shared cache first, so opening this screen always triggers a
        // fresh account request and shows the progress dialog.
        getMyCashAndPointObj(true);
        // The cash tab is the default, matching the initial cash prefix and the cash recharge
        // label set below.
        mAdapter = new HistoryListViewAdapter(getActivity(), R.layout.row_usage_history, cashList);

        lv = (ListView) view.findViewById(R.id.history_list);
        lv.setAdapter(mAdapter);
        lv.setDivider(null);

        tabCash = (LinearLayout) view.findViewById(R.id.tab_cash);
        tabPoint = (LinearLayout) view.findViewById(R.id.tab_point);
        tabCash.setOnClickListener(this);
        tabPoint.setOnClickListener(this);

        usage_hisory_cash = (TextView) view.findViewById(R.id.usage_hisory_cash);
        usage_hisory_point = (TextView) view.findViewById(R.id.usage_hisory_point);
        usage_hisory_date = (TextView) view.findViewById(R.id.usage_hisory_date);
        usage_hisory_recharges = (TextView) view.findViewById(R.id.usage_hisory_recharges);
        usage_hisory_method = (TextView) view.findViewById(R.id.usage_hisory_method);
        usage_hisory_remains = (TextView) view.findViewById(R.id.usage_hisory_remains);

        usage_hisory_cash.setTypeface(CommonConstant.MY_KHMER_TYPE);
        usage_hisory_point.setTypeface(CommonConstant.MY_KHMER_TYPE);
        usage_hisory_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
        usage_hisory_recharges.setTypeface(CommonConstant.MY_KHMER_TYPE);
        usage_hisory_method.setTypeface(CommonConstant.MY_KHMER_TYPE);
        usage_hisory_remains.setTypeface(CommonConstant.MY_KHMER_TYPE);

        usage_hisory_cash.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_cash));
        usage_hisory_point.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_point));
        usage_hisory_date.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_date));
        usage_hisory_recharges.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_recharges_cash));
        usage_hisory_method.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_method));
        usage_hisory_remains.setText(FormatUtil.getLanguage(MainActivity.instance(),
                R.array.usage_hisory_remains));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both branches repeat the same steps with the opposite list, prefix, label and button
        // colours, so a change to one tab usually needs the mirror change in the other.
        switch(v.getId()) {
            case R.id.tab_cash:
                tabCash.setBackgroundResource(R.drawable.btn_pink);
                tabPoint.setBackgroundResource(R.drawable.btn_black);
                // A new adapter is created instead of swapping the data, because the list objects
                // themselves differ; the old adapter is simply dropped.
                mAdapter = new HistoryListViewAdapter(getActivity(), R.layout.row_usage_history,
                        cashList);
                lv = (ListView) view.findViewById(R.id.history_list);
                lv.setAdapter(mAdapter);
                lv.setDivider(null);
                chargeType = "\uffe6 ";
                usage_hisory_recharges.setText(FormatUtil.getLanguage(MainActivity.instance(),
                        R.array.usage_hisory_recharges_cash));
                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
                        R.array.useage_view_cash_history));
                break;
            case R.id.tab_point:
                tabCash.setBackgroundResource(R.drawable.btn_black);
                tabPoint.setBackgroundResource(R.drawable.btn_pink);
                mAdapter = new HistoryListViewAdapter(getActivity(), R.layout.row_usage_history,
                        pointList);
                lv = (ListView) view.findViewById(R.id.history_list);
                lv.setAdapter(mAdapter);
                lv.setDivider(null);
                chargeType = "P ";
                usage_hisory_recharges.setText(FormatUtil.getLanguage(MainActivity.instance(),
                        R.array.usage_hisory_recharges_point));
                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
                        R.array.useage_view_point_history));
                break;
        }
    }

    /**
     * Strips any existing commas, parses the rest as a long and regroups the digits in threes, so
     * "-1234567" becomes "-1,234,567"; an empty string returns "" and any non-integer text makes
     * parseLong throw NumberFormatException.
     */
    private String makeComma(String str) {
        String showMoney = str.replace(",", "");
        if(showMoney.length() == 0) {
            return "";

        } else {
            long value = Long.parseLong(showMoney);

            DecimalFormat format = new DecimalFormat("###,###");
            return format.format(value);
        }
    }

    /**
     * Fetches the history once per fragment creation, and the anonymous task's onPostExecute runs
     * on the main thread, so it can touch the lists and adapter directly.
     */
    private void getHistory() {
        JSONParser jParser = new JSONParser(getActivity());

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("query", "7"));

        jParser.new BackGroundTask(CommonConstant.SERVER_URL + "about/me/account/history", "GET", params) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if(json != null) {
                    try {
                        // Nothing is added unless the parser accepts the response; a null
                        // response, a failed check or any parse error leaves both lists unchanged
                        // and the screen empty.
                        if(jParser.checkResult(json)) {
                            json.getJSONObject("data").getJSONArray("cash");
                            Gson gson = new Gson();
                            UsageHistory usageHistory = gson.fromJson(json.getJSONObject("data").toString(),
                                    UsageHistory.class);
                            // into the lists the tabs' adapters show: the screen may be up already
                            cashList.addAll(usageHistory.cash);
                            pointList.addAll(usageHistory.point);
                            // Without this check a response arriving before onCreateView would
                            // throw here; the rows still appear because the adapter built later
                            // reads the already-filled lists.
                            if(mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch(Exception e) {
                        // Any exception from the JSON or Gson step, including a missing cash or
                        // point array, is only printed, so partial data from before the failure
                        // may remain in the lists.
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    private class ViewHolder {
        TextView historyDate;

        TextView historyChange;

        TextView historyDescr;

        TextView historyBalance;
    }

    /**
     * Inner and non-static so getView can read the fragment's current chargeType and call
     * makeComma.
     */
    public class HistoryListViewAdapter extends ArrayAdapter<UsageHistory.History> {

        Context context;

        int resourceId;

        public HistoryListViewAdapter(Context context, int resourceId,
                List<UsageHistory.History> items) {
            super(context, resourceId, items);
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UsageHistory.History history = getItem(position);
            ViewHolder holder;

            // Rows are inflated and their text views looked up only when the list has no recycled
            // row; recycled rows reuse the holder kept in the tag.
            if(convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(resourceId, null);

                holder = new ViewHolder();

                holder.historyDate = (TextView) convertView.findViewById(R.id.history_date);
                holder.historyChange = (TextView) convertView.findViewById(R.id.history_change);
                holder.historyDescr = (TextView) convertView.findViewById(R.id.history_descr);
                holder.historyBalance = (TextView) convertView.findViewById(R.id.history_balance);

                holder.historyDate.setTypeface(CommonConstant.MY_KHMER_TYPE);
                holder.historyChange.setTypeface(CommonConstant.MY_KHMER_TYPE);
                holder.historyDescr.setTypeface(CommonConstant.MY_KHMER_TYPE);
                holder.historyBalance.setTypeface(CommonConstant.MY_KHMER_TYPE);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.historyDate.setText(history.date);

            // Only negative changes turn red; zero and positive values share the dark grey, and
            // the colour must be set in both branches because recycled rows keep the previous one.
            if(history.change < 0) {
                holder.historyChange.setTextColor(Color.rgb(240, 1, 1));
            } else {
                holder.historyChange.setTextColor(Color.rgb(47, 47, 47));
            }

            // For a change of -5000 on the point tab this shows "P -5,000".
            holder.historyChange.setText(chargeType + makeComma("" + history.change));
            holder.historyDescr.setText(history.descr);
            String methodRechareStr = history.descr;
            // Lower-cases the description over the raw text set just above; if descr is null the
            // exception is caught and the row keeps that earlier text.
            try {
                methodRechareStr = methodRechareStr.toLowerCase();
                holder.historyDescr.setText(methodRechareStr);
            } catch(Exception e) {
                e.printStackTrace();
            }
            holder.historyBalance.setText(chargeType + makeComma("" + history.balance));
            convertView.setTag(holder);

            return convertView;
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

    /**
     * Clearing the cache when deleteObj is true forces a new request, and the value returned is
     * whatever the cache holds now, because the request finishes later.
     */
    private JSONObject getMyCashAndPointObj(boolean deleteObj) {
        if(deleteObj) {
            CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
        }
        // An empty object counts as missing, so a cached response without fields is fetched again.
        if(CommonConstant.MY_CASH_POINT_JSONOBJECT == null
                || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
            getMyInformationAndCash();
        }
        return CommonConstant.MY_CASH_POINT_JSONOBJECT;
    }

    /**
     * Opens the progress dialog before starting the request; the callback's timer and the response
     * both close it, whichever comes first.
     */
    private void getMyInformationAndCash() {
        settingProgressDialog(true);
        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {

            // Set by httpPostExecute to stop the timer loop early so it does not close the dialog
            // a second time after the response.
            boolean isCanceled = false;

            @Override
            public void doInBackground(Integer... arg) {

                // Hide the progress dialog after about five seconds if no response has arrived
                int limitTime = 50;
                try {
                    // Sleeps in 100 ms steps so it can notice isCanceled soon after the response,
                    // and posts the dismissal to the main thread because dialogs may only be
                    // touched there.
                    for(int i = 1; i <= limitTime && !isCanceled; i++) {
                        Thread.sleep(100);
                        if(i == limitTime) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
                            break;
                        }
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { settingProgressDialog(false); } });
                }
            }

            @Override
            public void httpProgressUpdate(int value) {
            }

            @Override
            public void httpPostExecute(NetBean netBean) {
                // Set before the dialog is closed so the waiting loop exits at its next check.
                isCanceled = true;
                settingProgressDialog(false);
                // Each level is checked for null and emptiness, so a missing result or data object
                // leaves the previous cache untouched.
                if(netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
                    JSONObject tempObj = netBean.JsonObject;
                    JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
                    JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
                    // Check Result object
                    if(resultObj != null && resultObj.length() > 0 && dataObj != null
                            && dataObj.length() > 0) {
                        String resultCodeStr = FormatUtil.getJsString(resultObj,
                                "code", "");
                        if(FormatUtil.isNullorEmpty(resultCodeStr)) {
                        } else if("000".equals(resultCodeStr)) {
                            // The cache is replaced only on result code "000"; any other code
                            // leaves it null, since the view creation cleared it.
                            CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
                        }
                    }
                }
            }
        });
        task.execute(new AboutMeExcuteTask(getActivity()));
    }

    /**
     * Kept so later calls can tell whether a dialog is already on screen and close the one that
     * was shown.
     */
    private Dialog _progressDialog;

    private void settingProgressDialog(boolean isView) {
        if(isView) {
            // A new dialog is built only when none is showing, so repeated requests while one is
            // visible do not stack dialogs.
            if(_progressDialog == null || !_progressDialog.isShowing()) {
                _progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _progressDialog.setContentView(R.layout.widget_progress_bar);
                ((TextView) _progressDialog.findViewById(R.id.txtProgress)).setText("wait");
                _progressDialog.show();
            }
        } else if(!isView && _progressDialog != null) {
            // Both the timer and the response may reach here; the null check only guards the case
            // where no dialog was ever created.
            _progressDialog.hide();
            _progressDialog.dismiss();
        }
    }
}

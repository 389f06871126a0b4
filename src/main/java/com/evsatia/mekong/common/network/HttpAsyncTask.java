/*
 * Runs one AbHttpExecuteTask off the UI thread and delivers its NetBean to an IHttpCallBack on the
 * UI thread. doInBackground calls task() on only the first argument and yields null when execute
 * gets none. onPostExecute then shows a short toast if the bean is flagged as a timeout, using the
 * Context given at construction or by setContext. It always forwards the bean, null included, to
 * the callback. A null callback is allowed and just skips that hand-off.
 */
package com.evsatia.mekong.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;

public class HttpAsyncTask extends
        AsyncTask<AbHttpExecuteTask, Integer, NetBean> {

    protected boolean isAutoCheckError = true;
    private IHttpCallBack mCallback = null;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HttpAsyncTask(Context context, IHttpCallBack callback) {
        super();
        mCallback = callback;
        this.context = context;
    }

    @Override
    protected NetBean doInBackground(AbHttpExecuteTask... params) {
        NetBean returnValue = null;
        if (params.length > 0) {
            returnValue = params[0].task();
        }
        return returnValue;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressWarnings("unused")
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallback != null) {
            mCallback.httpProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(NetBean netBean) {
        //タイムアウトした場合はメッセージを表示
        if (netBean != null) {
            // The toast uses the stored Context, so it must still be valid when the task finishes.
            if (netBean.IsTimeOutException) {
                Toast.makeText(
                        getContext(),
                        "The network connection has been lost."
                                + "\n"
                                + "Please check your network connection or try again",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (mCallback != null) {
            mCallback.httpPostExecute(netBean);
        }
    }

    public HttpAsyncTask setAutoCheckError(boolean isCheck) {
        isAutoCheckError = isCheck;
        return this;
    }

    /**
     * 結果コードが成功("0")かどうかチェックする
     */
    public boolean checkCommonNetwork(String resultCode, String resultMsg) {
        if (resultCode != null) {
            // Only the exact string "0" counts as success; null, "00" or " 0" all give false.
            if (resultCode.equals("0"))
                return true;
        }
        return false;
    }
}

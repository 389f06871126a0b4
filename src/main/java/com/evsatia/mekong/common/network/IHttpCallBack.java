/*
 * Receives progress and completion from HttpAsyncTask, whose httpPostExecute bean may be null.
 */
package com.evsatia.mekong.common.network;

import com.evsatia.mekong.common.network.bean.NetBean;

public interface IHttpCallBack {

    public void doInBackground(Integer... progress);

    /**
     * Backgroundでの処理の進捗表示
     */
    public void httpProgressUpdate(int progres);

    /**
     * BackgroundThreadでの処理が完了した時
     */
    public void httpPostExecute(NetBean netBean);
}

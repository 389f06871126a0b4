/*
 * Closes the progress dialog for a request sent from the Q&A fragment, either when its response
 * arrives or when the timer runs out. doInBackground sleeps in 100 ms passes and hides the dialog
 * on the 50th. httpPostExecute sets isCanceled so that loop stops early, then reads the response
 * down to its result code.
 */
package com.evsatia.mekong.fragment;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONObject;

/**
 * Callback for another request on this tab. It only closes the progress dialog and posts no
 * message to qHandler.
 */
class ItemQnaWriteCallBack
  implements IHttpCallBack
{
  final ShoppingDetailFragment.ItemQnaFragment fragment;
  /**
   * Written by httpPostExecute and polled by the timer loop before each pass.
   */
  private boolean isCanceled;

  ItemQnaWriteCallBack(ShoppingDetailFragment.ItemQnaFragment fragment)
  {
    this.fragment = fragment;
    this.isCanceled = false;
  }

  // Hides the progress dialog after about five seconds unless the request finished first
  public void doInBackground(Integer[] args)
  {
    // The same timer applies here: 50 × 100 ms ≈ 5 s, ending early once isCanceled is set.
    for (int i = 1; (i <= 50) && (!this.isCanceled); i++)
    {
      try
      {
        Thread.sleep(100);
        // The 50th pass closes the dialog; if the response arrived first, isCanceled has already
        // ended the loop.
        if (i == 50)
          MainActivity.instance().settingProgressDialog(false);
      }
      catch (InterruptedException e)
      {
        // An interrupt ends the wait early and still closes the dialog, so a timer that is cut
        // short leaves the dialog closed.
        e.printStackTrace();
        MainActivity.instance().settingProgressDialog(false);
        break;
      }
    }
  }

  public void httpPostExecute(NetBean netBean)
  {
    // Set first so the timer loop exits on its next check.
    this.isCanceled = true;
    MainActivity.instance().settingProgressDialog(false);
    // Nothing below changes any view. Success and failure look the same to the user apart from the
    // dialog closing.
    if ((netBean != null) && (netBean.JsonObject != null) && (netBean.JsonObject.length() > 0))
    {
      JSONObject responseObj = netBean.JsonObject;
      JSONObject resultObj = FormatUtil.getJsObject(responseObj, "result");
      JSONObject dataObj = FormatUtil.getJsObject(responseObj, "data");
      if ((resultObj != null) && (resultObj.length() > 0) && (dataObj != null) && (dataObj.length() > 0))
      {
        String resultCode = FormatUtil.getJsString(resultObj, "code", "");
        // The response code is checked but not acted upon
        if (!FormatUtil.isNullorEmpty(resultCode))
          "000".equals(resultCode);
      }
    }
  }

  public void httpProgressUpdate(int value)
  {
  }
}

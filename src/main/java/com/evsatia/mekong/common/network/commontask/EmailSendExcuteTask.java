/*
 * Keeps a caller's parameter table and, when task() runs, passes it with the Context to
 * CommonApi.getEmailSend.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class EmailSendExcuteTask extends AbHttpExecuteTask{
  
  Hashtable<String, String> params;

  public EmailSendExcuteTask(Context ctxt,Hashtable<String, String> param) {
    setContext(ctxt);
    // The table is kept by reference, so edits made before task() runs reach the call.
    params = param;
  }

  @Override
  public NetBean task() {
    return CommonApi.getEmailSend(_ctxt,params);
  }

}

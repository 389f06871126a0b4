/*
 * Keeps a caller's parameter table and, when task() runs, passes it with the Context to
 * CommonApi.cancelToCardRequest.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class OrderCardCancelExcuteTask extends AbHttpExecuteTask {
  
  Hashtable<String, String> params;

  public OrderCardCancelExcuteTask(Context ctxt,Hashtable<String, String> param) {
    setContext(ctxt);
    // The table is kept by reference, so entries changed before task() runs are what the call
    // sees.
    params = param;
  }

  @Override
  public NetBean task() {
    return CommonApi.cancelToCardRequest(_ctxt,params);
  }

}

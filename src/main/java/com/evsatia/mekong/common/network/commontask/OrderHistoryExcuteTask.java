/*
 * A task with no parameters; task() passes only the stored Context to CommonApi.getOrderhistory
 * and returns its NetBean directly.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class OrderHistoryExcuteTask extends AbHttpExecuteTask{
    
  public OrderHistoryExcuteTask(Context ctxt) {
    setContext(ctxt);
  }

  @Override
  public NetBean task() {
    return CommonApi.getOrderhistory(_ctxt);
  }

}

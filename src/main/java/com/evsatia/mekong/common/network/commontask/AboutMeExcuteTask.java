/*
 * A task with no parameters; task() hands the stored Context to CommonApi.getMyInfoAndCash and
 * returns that NetBean unchanged.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class AboutMeExcuteTask extends AbHttpExecuteTask{
  public AboutMeExcuteTask(Context ctxt){
    setContext(ctxt);
  }

  @Override
  public NetBean task() {
    return CommonApi.getMyInfoAndCash(_ctxt);
  }
}

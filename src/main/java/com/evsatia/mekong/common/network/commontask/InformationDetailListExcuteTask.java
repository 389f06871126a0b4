package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class InformationDetailListExcuteTask extends AbHttpExecuteTask {

String paramStr="";
  /**
   * parm overwrites the empty default, and task() hands it on without any change or check.
   */
  public InformationDetailListExcuteTask( Context ctxt, String parm) {
    setContext(ctxt);
    paramStr = parm;
  }

  @Override
  public NetBean task() {
    return CommonApi.getInfoDetailList(_ctxt,paramStr);
  }

}

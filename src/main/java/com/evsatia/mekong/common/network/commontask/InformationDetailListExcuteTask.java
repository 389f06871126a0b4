package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class InformationDetailListExcuteTask extends AbHttpExecuteTask {

String informationId="";
  /**
   * informationId overwrites the empty default, and task() hands it on without any change or check.
   */
  public InformationDetailListExcuteTask( Context ctxt, String informationId) {
    setContext(ctxt);
    this.informationId = informationId;
  }

  @Override
  public NetBean task() {
    return CommonApi.getInfoDetailList(_ctxt,informationId);
  }

}

/*
 * A task with no parameters; task() passes only the stored Context to
 * CommonApi.getMyCountryCodeList and returns its NetBean directly.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class CountryListExcuteTask extends AbHttpExecuteTask{
    
  public CountryListExcuteTask(Context ctxt) {
    setContext(ctxt);
  }

  @Override
  public NetBean task() {
    return CommonApi.getMyCountryCodeList(_ctxt);
  }

}

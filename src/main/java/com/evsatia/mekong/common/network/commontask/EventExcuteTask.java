/*
 * Stores a language string and a type string, then task() passes both, in that order, with the
 * Context to CommonApi.getEventAll.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class EventExcuteTask extends AbHttpExecuteTask {

  /**
   * Both start empty, but the constructor always overwrites them, so a null argument reaches
   * getEventAll as null.
   */
  private String eventLang = "";
  private String eventType = "";

  public EventExcuteTask(Context ctxt, String lang, String type) {
    setContext(ctxt);
    eventLang = lang;
    eventType = type;

  }

  @Override
  public NetBean task() {
    return CommonApi.getEventAll(_ctxt, eventLang, eventType);
  }

}

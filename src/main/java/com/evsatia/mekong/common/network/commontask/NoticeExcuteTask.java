/*
 * Stores a language string and, when task() runs, passes it with the Context to
 * CommonApi.getNoticeAll.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class NoticeExcuteTask extends AbHttpExecuteTask {

  /**
   * The empty default is always replaced by the constructor argument.
   */
  private String noticeLang = "";

  public NoticeExcuteTask(Context ctxt, String lang) {
    setContext(ctxt);
    noticeLang = lang;
  }

  @Override
  public NetBean task() {
    return CommonApi.getNoticeAll(_ctxt, noticeLang);
  }

}

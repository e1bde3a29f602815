/*
 * Declares the task report call: a POST of the app id and task token, typed to read its answer as
 * an SFReportResultBean.
 */
package com.kwai.common.sf.reqeust;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.sf.bean.SFReportResultBean;

public interface SFReportRequest {
    @KwaiHttp.POST("/sf/task/report")
    KwaiHttp.KwaiHttpDescriber<SFReportResultBean> report(@KwaiHttp.Param("app_id") String appId,
                                                          @KwaiHttp.Param("task_token") String token);
}

/*
 * Declares a GET that looks up one order by its id within an app; the answer is read into
 * QueryOrderBean.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.QueryOrderBean;

public interface QueryOrderRequest {
    @KwaiHttp.GET("/mock/pay/order/query")
    KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(@KwaiHttp.Param("order_id") String orderId,
                                                                 @KwaiHttp.Param("app_id") String appId);
}

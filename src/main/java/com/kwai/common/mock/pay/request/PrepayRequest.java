/*
 * Declares the POST that asks for a prepay id for an order the app already holds, named by
 * outer_order_id; the answer comes as PrepayBean.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.PrepayBean;

public interface PrepayRequest {
    /**
     * All eight params are strings, sign included.
     */
    @KwaiHttp.POST("/mock/pay/prepay")
    KwaiHttp.KwaiHttpDescriber<PrepayBean> prePay(
            @KwaiHttp.Param("app_id") String appId,
            @KwaiHttp.Param("outer_order_id") String outerOrderId,
            @KwaiHttp.Param("notify_url") String notifyUrl,
            @KwaiHttp.Param("app_extra_data") String appExtraData,
            @KwaiHttp.Param("merchant_qrcode_desc") String merchantQrcodeDesc,
            @KwaiHttp.Param("pay_card_id") String payCardId,
            @KwaiHttp.Param("asset_content") String assetContent,
            @KwaiHttp.Param("sign") String sign);
}

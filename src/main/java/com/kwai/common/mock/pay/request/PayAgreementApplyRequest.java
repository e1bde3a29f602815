/*
 * Declares the POST that applies for a pay agreement: the app and game account, the agreement's
 * scene and type, the merchant, the signing task data, its expiry, product, contract text and
 * route, and four extra data fields. The answer comes back as PayAgreementApplyBean with the
 * agreement number and signing status.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;

public interface PayAgreementApplyRequest {
    /**
     * Unlike the order request, some params here are numbers: agreement_type, source and sign_task
     * are ints, and sign_biz_data and expire_time are longs.
     */
    @KwaiHttp.POST("/mock/pay/agreement/apply")
    KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(
            @KwaiHttp.Param("app_id") String appId,
            @KwaiHttp.Param("game_id") String gameId,
            @KwaiHttp.Param("agreement_scene") String agreementScene,
            @KwaiHttp.Param("agreement_type") int agreementType,
            @KwaiHttp.Param("source") int source,
            @KwaiHttp.Param("outer_agreement_no") String outerAgreementNo,
            @KwaiHttp.Param("third_merchant_id") String thirdMerchantId,
            @KwaiHttp.Param("sign_task") int signTask,
            @KwaiHttp.Param("sign_biz_data") long signBizData,
            @KwaiHttp.Param("expire_time") long expireTime,
            @KwaiHttp.Param("product_id") String productId,
            @KwaiHttp.Param("notify_url") String notifyUrl,
            @KwaiHttp.Param("contract_text") String contractText,
            @KwaiHttp.Param("contract_route") String contractRoute,
            @KwaiHttp.Param("extra_data1") String extraData1,
            @KwaiHttp.Param("extra_data2") String extraData2,
            @KwaiHttp.Param("extra_data3") String extraData3,
            @KwaiHttp.Param("extra_data4") String extraData4);
}

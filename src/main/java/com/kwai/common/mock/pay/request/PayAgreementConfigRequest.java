/*
 * Declares a GET for the pay agreement config of an app; the answer is read into
 * PayAgreementConfigBean.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;

public interface PayAgreementConfigRequest {
    /**
     * The timestamp is passed as a string and sent as timestamp.
     */
    @KwaiHttp.GET("/mock/pay/agreement/config")
    KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestPayAgreement(
            @KwaiHttp.Param("app_id") String appId,
            @KwaiHttp.Param("timestamp") String timestampMs);
}

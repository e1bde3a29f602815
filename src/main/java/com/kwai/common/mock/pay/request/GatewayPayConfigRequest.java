/*
 * Declares one GET request for the gateway pay config, sent with the game id and four option
 * params; its answer is read into GatewayPayConfigBean.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;

public interface GatewayPayConfigRequest {
    /**
     * Params option1 to option4 are sent under those exact names.
     */
    @KwaiHttp.GET("/mock/pay/gateway/config")
    KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestGatewayPayConfig(
            @KwaiHttp.Param("game_id") String gameId,
            @KwaiHttp.Param("option1") String option1,
            @KwaiHttp.Param("option2") String option2,
            @KwaiHttp.Param("option3") String option3,
            @KwaiHttp.Param("option4") String option4);
}

/*
 * A singleton that builds KwaiHttp request describers for the payment endpoints: agreement config,
 * order creation, agreement apply, gateway pay config, prepay and order query. Each method gets a
 * request interface from KwaiHttp.ins().create and returns the describer from one call on it. The
 * caller decides what to do with it, for example subscribing as MockUserModel does. The app id
 * comes from CommonConfig, except in requestPrepay, where the caller passes it. requestOrder and
 * requestPayAgreementApply also need the game id from MockLoginModel's current login, and they
 * return null when there is none, so callers must null-check those two.
 */
package com.kwai.common.mock.pay;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.OrderBean;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.pay.request.GatewayPayConfigRequest;
import com.kwai.common.mock.pay.request.OrderRequest;
import com.kwai.common.mock.pay.request.PayAgreementApplyRequest;
import com.kwai.common.mock.pay.request.PayAgreementConfigRequest;
import com.kwai.common.mock.pay.request.PrepayRequest;
import com.kwai.common.mock.pay.request.QueryOrderRequest;
import com.kwai.common.pay.model.PayModel;

public class MockPayModel {

    private MockPayModel() {}

    /**
     * The holder class is initialised by the JVM only on the first getInstance call, which creates
     * exactly one instance lazily without explicit locking.
     */
    private static class MockPayModelHolder {
        private static MockPayModel INSTANCE = new MockPayModel();
    }
    public static MockPayModel getInstance() {
        return MockPayModelHolder.INSTANCE;
    }

    /**
     * 请求签约
     */
    public KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestAgreement() {
        // The second argument is the current epoch time in milliseconds turned into a decimal
        // string, so a clock reading of 1234567890123 is sent as "1234567890123".
        return KwaiHttp.ins().create(PayAgreementConfigRequest.class).requestPayAgreement(
                CommonConfig.getInstance().getAppId(), System.currentTimeMillis() + "");
    }

    /**
     * 请求订单
     */
    public KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(PayModel model) {
        // The login is checked before model is touched, so a null model only throws a
        // NullPointerException when a game login exists.
        GameLoginBean gameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
        if (gameLogin == null) {
            return null;
        }
        // Arguments bind by position, so this order must match OrderRequest.requestOrder exactly.
        // Price and product count are converted to strings by concatenation, and the final
        // argument is always an empty string.
        return KwaiHttp.ins().create(OrderRequest.class).requestOrder(
                CommonConfig.getInstance().getAppId(),
                model.getChannel(),
                model.getRoleId(),
                model.getRoleName(),
                model.getRoleLevel(),
                model.getServerId(),
                model.getServerName(),
                model.getProductId(),
                model.getProductName(),
                model.getProductDesc(),
                model.getPrice() + "",
                model.getCoinName(),
                model.getPayNotifyUrl(),
                model.getUserIp(),
                model.getExtension(),
                gameLogin.getGame_id(),
                model.getSign(),
                model.getOrderId(),
                model.getPointId(),
                model.getPointCount(),
                model.getProductNum() + "",
                ""
                );
    }

    public KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(
            String agreementScene,
            int source,
            String outerAgreementNo,
            String thirdMerchantId,
            int signTask,
            long signBizData,
            long expireTime,
            String productId,
            String notifyUrl,
            String contractText,
            String contractRoute,
            String extraData1,
            String extraData2,
            String extraData3,
            String extraData4)
    {
        GameLoginBean gameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
        // The game id is read from the current login; with none, this returns null, as
        // requestOrder does. The fourth argument is always the constant 1.
        if (gameLogin == null) {
            return null;
        }
        return KwaiHttp.ins().create(PayAgreementApplyRequest.class)
                .requestPayAgreementApply(
                        CommonConfig.getInstance().getAppId(),
                        gameLogin.getGame_id(),
                        agreementScene,
                        1,
                        source,
                        outerAgreementNo,
                        thirdMerchantId,
                        signTask,
                        signBizData,
                        expireTime,
                        productId,
                        notifyUrl,
                        contractText,
                        contractRoute,
                        extraData1,
                        extraData2,
                        extraData3,
                        extraData4
                );
    }

    /**
     * The game id is taken from the caller rather than from the login, so this works without a
     * login. The four trailing arguments are always the string "false".
     */
    public KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestPayConfig(String gameId) {
        return KwaiHttp.ins().create(GatewayPayConfigRequest.class).requestGatewayPayConfig(
                gameId,
                "false",
                "false",
                "false",
                "false");
    }

    /**
     * 预下单接口
     */
    public KwaiHttp.KwaiHttpDescriber<PrepayBean> requestPrepay(
            String appId,
            String outer_order_id,
            String notify_url,
            String app_extra_data,
            String merchant_qrcode_desc,
            String pay_card_id,
            String asset_content,
            String sign
            ) {
        // Every value, including the app id, is passed through unchanged from the caller. This is
        // the only method here that does not read CommonConfig.
        return KwaiHttp.ins().create(PrepayRequest.class).prePay(
                appId,
                outer_order_id,
                notify_url,
                app_extra_data,
                merchant_qrcode_desc,
                pay_card_id,
                asset_content,
                sign);
    }

    public KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(String orderId) {
        // Order id comes first and the configured app id second, matching QueryOrderRequest's
        // parameter order.
        return KwaiHttp.ins().create(QueryOrderRequest.class).requestQueryOrder(
                orderId, CommonConfig.getInstance().getAppId()
        );
    }
}

package com.kwai.sdk;

import android.app.Activity;

import com.kwai.common.GlobalData;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * The channel library's pay calls as VPay uses them.
 */
public class VivoUnionHelper {

    /**
     * The channel's pay info for an order: the channel app id (v_app_id), the order, the server
     * signature, the paying channel user (openId) and, when known, the paying role.
     */
    public static VivoPayInfo createPayInfo(String openId, String sign, OrderBean orderBean) {
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder()
                .setAppId(GlobalData.getProperties().getProperty(VSDK.APP_ID))
                .setCpOrderNo(orderBean.getCpOrderNumber())
                .setExtInfo(orderBean.getExtInfo())
                .setNotifyUrl(orderBean.getNotifyUrl())
                .setOrderAmount(orderBean.getPrice())
                .setProductName(orderBean.getProductName())
                .setProductDesc(orderBean.getProductDesc())
                .setVivoSignature(sign)
                .setExtUid(openId);
        RoleInfoBean role = orderBean.getRoleInfoBean();
        if (role != null) {
            builder.setBalance(role.getBalance())
                    .setVipLevel(role.getVip())
                    .setRoleLevel(role.getLevel())
                    .setParty(role.getParty())
                    .setRoleId(role.getRoleId())
                    .setRoleName(role.getRoleName())
                    .setServerName(role.getServerName());
        }
        return builder.build();
    }

    /** Opens the channel's payment; the callback hears its result. */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        VivoUnionSDK.payV2(activity, payInfo, callback);
    }

    /** Tells the channel the game has delivered the order of this transaction. */
    public static void reportOrderComplete(String transNo) {
        VivoUnionSDK.reportOrderComplete(transNo);
    }
}

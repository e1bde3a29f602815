/*
 * Bridges the shared IPay interface to the Vivo union SDK payment flow. pay requires VSDK.openId
 * to have been set by login. It turns the PayModel into an OrderBean, taking the order number,
 * notify URL and extra info from the JSON in its data field when present. It then stores the model
 * under its order id and starts payment with the sign from the same JSON. mVivoPayCallback maps
 * result codes either to failure reports or to completion handlers. Those handlers look the stored
 * model up by the returned order number, remove it, and pass the result to AllInServer for
 * server-side checking.
 */
package com.kwai.sdk;

import android.text.TextUtils;

import com.kwai.common.AllInServer;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VPay implements IPay {

    private static final String TAG = "VPayAA";

    /**
     * Keyed by order id; an entry is removed when a success, cancel or unknown-status result
     * arrives for it.
     */
    private Map<String, PayModel> payModelMaps = new HashMap<>();


    /**
     * Only vip, level, role id and name, and server name come from the model; the first and fourth
     * constructor arguments are passed as empty strings.
     */
    public RoleInfoBean getRoleInfoBean(PayModel payModel) {
        if (payModel != null) {
            String vip = payModel.getVip();
            String lv = payModel.getRoleLevel();
            String roleID = payModel.getRoleId();
            String roleName = payModel.getRoleName();
            String serverName = payModel.getServerName();
            return new RoleInfoBean("", vip, lv, "", roleID, roleName, serverName);
        } else return null;
    }

    /**
     * Returns null only for a null model.
     */
    private OrderBean getOrderBean(PayModel payModel) {
        if (payModel == null) {
            return null;
        }
        String orderID = payModel.getOrderId();
        String price = String.valueOf(payModel.getPrice());
        String productName = payModel.getProductName();
        String productDesc = payModel.getProductDesc();
        String data = payModel.getData();
        // Falls back to the model's own order id when data has no usable biz_content.
        String cpOrderNumber = orderID;
        String extInfo = "";
        String notifyUrl = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                // data is read as a JSON object whose biz_content field is itself a JSON string;
                // e.g. {"biz_content":"{\"cpOrderNumber\":\"A1\"}"} yields order number A1, and
                // any field missing from it becomes an empty string through optString.
                String bizContent = new JSONObject(data).optString("biz_content");
                if (!TextUtils.isEmpty(bizContent)) {
                    JSONObject bizContJsonObject = new JSONObject(bizContent);
                    notifyUrl = bizContJsonObject.optString("notifyUrl");
                    cpOrderNumber = bizContJsonObject.optString("cpOrderNumber");
                    extInfo = bizContJsonObject.optString("extInfo");
                    // Rewriting the model's order id makes the key that pay stores match the
                    // cpOrderNumber the payment callback returns.
                    payModel.setOrderId(cpOrderNumber);
                }
            } catch (Exception e) {
                // On malformed JSON the failure is only logged, and the order keeps the model's
                // own id and empty extras.
                Flog.d(TAG, e.getMessage());
            }
        }
        return new OrderBean(cpOrderNumber, extInfo, notifyUrl, price, productName, productDesc, getRoleInfoBean(payModel));
    }

    @Override
    public Map<String, String> getExtraData() {
        Map<String, String> extraData = new HashMap<>();

        if (!TextUtils.isEmpty(VSDK.openId)) {
            extraData.put("openId", VSDK.openId);
        }
        return extraData;
    }

    @Override
    public void pay(PayModel payModel) {
        // The login check comes first, so without a logged-in user payment fails with 3016 before
        // the model is examined.
        if (TextUtils.isEmpty(VSDK.openId)) {
            AllInServer.getInstance().onPayFail(3016, "pay fail,please login");
            Flog.d(TAG, " pay fail ,please login");
            return;
        }

        if (payModel == null) {
            Flog.d(TAG, "pay fail,please set pay model");
            AllInServer.getInstance().onPayFail(3004, "pay fail, pay model is null");
            return;
        }
        OrderBean orderBean = getOrderBean(payModel);
        if (orderBean == null) {
            Flog.d(TAG, "pay fail,please set pay model");
            AllInServer.getInstance().onPayFail(3004, "pay fail, pay model is null");
            return;
        }
        // Stored after getOrderBean, so the key is the order id as that method may have rewritten
        // it.
        payModelMaps.put(payModel.getOrderId(), payModel);
        String data = payModel.getData();
        String sign = "";
        try {
            // The sign is read from the top level of data; null or malformed data leaves it empty
            // and payment still goes ahead.
            sign = new JSONObject(data).optString("sign");
        } catch (Exception e) {
            Flog.d(TAG, "" + e.getMessage());
        }
        VivoPayInfo vivoPayInfo = VivoUnionHelper.createPayInfo(VSDK.openId, sign, orderBean);
        VivoUnionHelper.payV2(VUser.getLastActivity(), vivoPayInfo, mVivoPayCallback);
    }

    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
            Flog.d(TAG, "onVivoPayResult: " + orderResultInfo.getTransNo());
            Flog.d(TAG, "CpOrderNumber: " + orderResultInfo.getCpOrderNumber());

            // 0 is handled as success in this callback.
            if (resultCode == 0) {
                handlePaySuccess(orderResultInfo);
            } else if (resultCode == -1) {
                //取消订单
                AllInServer.getInstance().onPayFail(3003, "code:" + resultCode);
                Flog.d(TAG, "pay fail ,user cancel pay");
                payModelMaps.remove(orderResultInfo.getCpOrderNumber());
            } else if (resultCode == -100) {
                //非常规状态
                Flog.d(TAG, "pay fail ,unknow status");
                // The unknown status is treated as finished and handed to the server order check
                // rather than reported as a failure.
                handlePayFinish(orderResultInfo);
            } else {
                //支付失败
                AllInServer.getInstance().onPayFail(3003, "code:" + resultCode);
                Flog.d(TAG, "pay fail ,");
            }

        }
    };

    /**
     * The order is reported complete before the server check. checkPayInfo gets the whole
     * OrderResultInfo serialized with Gson, and a PayResultModel that carries the product id only
     * when the order was still stored.
     */
    private void handlePaySuccess(OrderResultInfo orderResultInfo) {
        VivoUnionHelper.reportOrderComplete(orderResultInfo.getTransNo());

        PayResultModel payResultModel = new PayResultModel();
        if (payModelMaps.get(orderResultInfo.getCpOrderNumber()) != null) {
            PayModel payModel = payModelMaps.get(orderResultInfo.getCpOrderNumber());
            payResultModel.setProductID(payModel.getProductId());
            payModel.setProductName(payModel.getProductName());
        }
        payModelMaps.remove(orderResultInfo.getCpOrderNumber());

        AllInServer.getInstance().checkPayInfo(VSDK.CHANNEL, new Gson().toJson(orderResultInfo), payResultModel);
    }

    /**
     * Unlike the success path, the server check runs only when the stored model is found, passing
     * code 3020 and the model itself.
     */
    private void handlePayFinish(OrderResultInfo orderResultInfo) {
        VivoUnionHelper.reportOrderComplete(orderResultInfo.getTransNo());
        PayResultModel payResultModel = new PayResultModel();
        if (payModelMaps.get(orderResultInfo.getCpOrderNumber()) != null) {
            PayModel payModel = payModelMaps.get(orderResultInfo.getCpOrderNumber());
            payResultModel.setProductID(payModel.getProductId());
            payModel.setProductName(payModel.getProductName());
            AllInServer.getInstance().checkOrderInfo(3020, payModel);
        }
        payModelMaps.remove(orderResultInfo.getCpOrderNumber());
    }


    /**
     * Reports every method as supported.
     */
    @Override
    public boolean isMethodSupport(String method) {
        return true;
    }
}

package com.kwai.common.mock.pay.bean;

import java.util.List;

/**
 * The pay agreement config answer: result 1 is success; the merchant and the scenes
 * agreements can be signed for.
 */
public class PayAgreementConfigBean {
    private int result;
    private String error_msg;
    private String third_merchant_id;
    private List<String> scenes;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getThirdMerchantId() {
        return third_merchant_id;
    }

    public List<String> getScenes() {
        return scenes;
    }
}

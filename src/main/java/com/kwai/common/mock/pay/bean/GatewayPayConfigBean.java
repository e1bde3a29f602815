package com.kwai.common.mock.pay.bean;

import java.util.List;

/**
 * The gateway pay config answer: result 1 is success; the pay types the game can use.
 */
public class GatewayPayConfigBean {
    private int result;
    private String error_msg;
    private List<String> pay_types;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public List<String> getPayTypes() {
        return pay_types;
    }
}

package com.kwai.common.mock.pay.bean;

/**
 * The prepay answer: result 1 is success; the order it was made for and its prepay id.
 */
public class PrepayBean {
    private int result;
    private String error_msg;
    private String order_id;
    private String prepay_id;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getPrepayId() {
        return prepay_id;
    }
}

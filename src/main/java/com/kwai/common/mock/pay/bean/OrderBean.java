package com.kwai.common.mock.pay.bean;

/**
 * The order answer: result 1 is success; order_id is the id the server gave the new order.
 */
public class OrderBean {
    private int result;
    private String error_msg;
    private String order_id;
    private String price;
    private String status;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }
}

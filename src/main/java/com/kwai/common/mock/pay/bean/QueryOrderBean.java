package com.kwai.common.mock.pay.bean;

/**
 * The order query answer: result 1 is success; the order's id, product, price and pay status.
 */
public class QueryOrderBean {
    private int result;
    private String error_msg;
    private String order_id;
    private String product_id;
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

    public String getProductId() {
        return product_id;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }
}

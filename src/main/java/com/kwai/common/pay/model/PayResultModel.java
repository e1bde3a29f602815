package com.kwai.common.pay.model;

/**
 * The outcome of a paid order as the SDK hands it on: which product was paid for.
 */
public class PayResultModel {

    private String productID;

    public PayResultModel() {
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}

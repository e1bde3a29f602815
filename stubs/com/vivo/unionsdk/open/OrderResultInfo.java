/*
 * Stand-in for the channel account/pay library's order result (com.vivo.unionsdk.open): the
 * game's order number and the channel's transaction number (empty when no transaction was made).
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {

    private final String cpOrderNumber;
    private final String transNo;

    public OrderResultInfo(String cpOrderNumber, String transNo) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }
}

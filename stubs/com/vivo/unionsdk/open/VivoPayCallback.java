/*
 * Stand-in for the channel account/pay library's pay callback (com.vivo.unionsdk.open): the result
 * code of a payment (0 paid, -1 not paid by the user, others failures) with the order result.
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {

    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}

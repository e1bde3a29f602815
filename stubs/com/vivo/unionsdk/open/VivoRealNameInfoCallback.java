/*
 * Stand-in for the channel account/pay library's real-name callback (com.vivo.unionsdk.open): the
 * answer to a real-name query of the logged-in account.
 */
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {

    void onGetRealNameInfoSucc(boolean hasRealName, int age);

    void onGetRealNameInfoFailed();
}

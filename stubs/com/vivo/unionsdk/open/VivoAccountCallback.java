/*
 * Stand-in for the channel account/pay library's account callback (com.vivo.unionsdk.open): what
 * the app registers to hear a login, a cancelled login and a logout.
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}

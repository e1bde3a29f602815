/*
 * Stand-in for the channel account/pay library's exit callback (com.vivo.unionsdk.open): the
 * user's answer to the library's exit prompt.
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {

    void onExitConfirm();

    void onExitCancel();
}

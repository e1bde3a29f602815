/*
 * Stand-in for the ad network library's splash error (the library is an outside service, not
 * rebuilt here): the code and message a splash load failed with, handed to onNoAD.
 */
package com.vivo.ad.model;

public class AdError {

    private final int mCode;
    private final String mMsg;

    public AdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", msg='" + mMsg + "'}";
    }
}

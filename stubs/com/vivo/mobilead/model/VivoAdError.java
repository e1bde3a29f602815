/*
 * Stand-in for the ad network library's load error (the library is an outside service, not rebuilt
 * here): the code and message a banner or interstitial load failed with.
 */
package com.vivo.mobilead.model;

public class VivoAdError {

    private final int mCode;
    private final String mMsg;

    public VivoAdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMsg() {
        return mMsg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + mCode + ", msg='" + mMsg + "'}";
    }
}

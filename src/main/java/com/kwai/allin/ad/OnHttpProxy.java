package com.kwai.allin.ad;

import java.util.Map;

/**
 * Carries the ad framework's HTTP GET requests, so a game can plug in its own HTTP stack.
 */
public interface OnHttpProxy {

    /**
     * Requests url synchronously and returns the body, "" on failure.
     */
    String onRequest(String url, Map<String, String> headerMap);

    /**
     * Requests url and hands the body ("" on failure) to result.
     */
    void onRequest(String url, Map<String, String> headerMap, OnProxyResult result);

    interface OnProxyResult {
        void onResult(String data);
    }
}

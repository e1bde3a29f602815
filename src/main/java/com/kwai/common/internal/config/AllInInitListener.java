package com.kwai.common.internal.config;

/**
 * Result of the SDK init.
 */
public interface AllInInitListener {

    void onError(int code, String msg);

    void onSuccess(String msg);
}

package com.kwai.common;

import android.text.TextUtils;

/**
 * Where the SDK server is. The system property ks.sdk.host, read on every call, points every SDK
 * request at another host (a stand-in on this machine, for example).
 */
public class KwaiGameConstant {

    private static final String HOST_PROPERTY = "ks.sdk.host";
    private static final String DEFAULT_HOST = "https://open.sdk-vendor.example";

    private static final String PATH_USER_INFO = "/game/user/info";
    private static final String PATH_PASSPORT_INFO = "/game/user/passport";

    /** The SDK server's base URL, without a trailing slash. */
    public static String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
    }

    /** The user info lookup (game id and token in the query). */
    public static String getUserInfo() {
        return getHost() + PATH_USER_INFO;
    }

    /** The passport info lookup (game uid in the query). */
    public static String getPassportInfoUrl() {
        return getHost() + PATH_PASSPORT_INFO;
    }
}

/*
 * Stand-in for the middleware's API requester parameter interface
 * (com.kwai.middleware.azeroth.network.InitApiRequesterParams): the hosts and HTTP setup the app
 * supplies.
 */
package com.kwai.middleware.azeroth.network;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface InitApiRequesterParams {
    BaseApiParams getApiParams();

    List<Interceptor> getCustomApiInterceptors();

    List<String> getHosts();

    void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder);

    boolean useHttps();

    boolean useStandardSSLSocketFactory();
}

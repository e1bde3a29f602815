/*
 * Stand-in for the middleware's init parameter interface (com.kwai.middleware.azeroth.configs.InitParams):
 * the groups of values the app supplies to Azeroth.init.
 */
package com.kwai.middleware.azeroth.configs;

import com.kwai.middleware.azeroth.network.InitApiRequesterParams;

public interface InitParams {
    InitApiRequesterParams getApiRequesterParams();

    InitCameraSdkParams getCameraSdkParams();

    InitCommonParams getCommonParams();

    long sdkConfigRequestBkgIntervalMs();
}

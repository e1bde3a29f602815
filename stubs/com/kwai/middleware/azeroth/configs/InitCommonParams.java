/*
 * Stand-in for the middleware's common parameter interface
 * (com.kwai.middleware.azeroth.configs.InitCommonParams): app, device and account values the app
 * supplies.
 */
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public interface InitCommonParams {
    Intent createIntentWithAnyUri(Context context, Uri uri);

    Intent createIntentWithAnyUri(Context context, Uri uri, boolean first, boolean second);

    boolean enableSyncConfig();

    String getAppVersion();

    String getChannel();

    Application getContext();

    String getCountryIso();

    String getDeviceId();

    String getGlobalId();

    String getHotFixPatchVersion();

    String getLanguage();

    double getLatitude();

    double getLongitude();

    String getManufacturerAndModel();

    String getPassportPassToken();

    String getPassportServiceID();

    String getPassportServiceSecurity();

    String getPassportServiceToken();

    String getPlatform();

    String getProductName();

    SharedPreferences getSharedPreferences(String name, int mode);

    String getSysRelease();

    String getUserId();

    String getVersion();

    boolean isDebugMode();

    boolean isLogined();

    boolean isSensitiveParamsEncrypted();

    boolean isTestMode();
}

/*
 * Stand-in for the ad network library's entry point (the library is an outside service, not rebuilt
 * here). init(...) records the host application and its ad app id; every ad load of the stand-in
 * asks checkRequest(...) first, which refuses a load before init, for an empty slot (posId), or
 * while the device has no network (ConnectivityManager's active network missing or not connected).
 */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoAdManager {

    private static final int ERROR_NOT_INIT = 1001;
    private static final int ERROR_EMPTY_POS_ID = 1002;
    private static final int ERROR_NO_NETWORK = 1003;

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private volatile Context mContext;
    private volatile String mAppId;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appId) {
        if (application == null || TextUtils.isEmpty(appId)) {
            VOpenLog.d("VivoAdManager", "init refused: application or app id missing");
            return;
        }
        mContext = application;
        mAppId = appId;
        VOpenLog.d("VivoAdManager", "init with app id " + appId);
    }

    /**
     * The error a load for this slot meets now, or null when the request can go out: the library
     * must be initialised, the slot named and the device online.
     */
    public VivoAdError checkRequest(String posId) {
        Context context = mContext;
        if (context == null || TextUtils.isEmpty(mAppId)) {
            return new VivoAdError(ERROR_NOT_INIT, "ad sdk is not initialised, call VivoAdManager.init first");
        }
        if (TextUtils.isEmpty(posId)) {
            return new VivoAdError(ERROR_EMPTY_POS_ID, "posId is empty");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new VivoAdError(ERROR_NO_NETWORK, "network is not available");
        }
        return null;
    }
}

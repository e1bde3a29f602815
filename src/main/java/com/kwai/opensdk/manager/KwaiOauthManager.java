/*
 * Works out which of two client packages can handle OAuth by comparing the API level each one
 * reports with KWAI_OAUTH_MIN_LEVEL. PACKAGE_NAME_KWAI is tried first and PACKAGE_NAME_NEBULA
 * second. The detection methods also store the matching authorization scheme in static state that
 * getOauthScheme returns, so a detection call must run before the scheme is read.
 */
package com.kwai.opensdk.manager;

import android.content.Context;

import com.kwai.common.utils.PackageUtil;

public class KwaiOauthManager {


    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";
    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";
    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";
    public static final String APP_SCHEME_KWAI = "kwai://authorization";
    public static final int KWAI_OAUTH_MIN_LEVEL = 2;
    /**
     * Null until getKwaiAppSupportAPILevel(Context) or isKwaiAppSupportAPI assigns it; when
     * neither package qualifies, the former keeps any earlier value while the latter stores the
     * nebula scheme anyway.
     */
    private static String mOauthScheme;

    public static String getOauthScheme() {
        return mOauthScheme;
    }


    /**
     * Returns the first package's level when it reaches the minimum, otherwise the second's,
     * otherwise 0; e.g. levels 1 and 3 give 3 with the nebula scheme, and levels 1 and 1 give 0.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        int result = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI);

        if (result >= KWAI_OAUTH_MIN_LEVEL) {
            mOauthScheme = APP_SCHEME_KWAI;
        } else {
            result = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA);
            if (result >= KWAI_OAUTH_MIN_LEVEL) {
                mOauthScheme = APP_SCHEME_NEBULA;
            } else {
                // Any level below the minimum is reported as 0 and the scheme is left unchanged.
                result = 0;
            }
        }
        return result;
    }

    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        return PackageUtil.getKwaiAppSupportAPILevel(context, packageName);
    }

    public static boolean isKwaiAppInstalled(Context context) {

        return PackageUtil.isAppInstalled(context, PACKAGE_NAME_KWAI) ||
                PackageUtil.isAppInstalled(context, PACKAGE_NAME_NEBULA);
    }

    /**
     * Same order of checks as the level method, but the nebula scheme is stored before its level
     * is tested, so it stays set even when false is returned.
     */
    public static boolean isKwaiAppSupportAPI(Context context) {

        boolean result = true;

        if (getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI) >= KWAI_OAUTH_MIN_LEVEL) {
            mOauthScheme = APP_SCHEME_KWAI;
        } else {
            mOauthScheme = APP_SCHEME_NEBULA;
            if (getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA) < KWAI_OAUTH_MIN_LEVEL) {
                result = false;
            }
        }

        return result;
    }

    public static boolean validateApp(Context context) {
        return PackageUtil.validateApp(context, PACKAGE_NAME_KWAI) ||
                PackageUtil.validateApp(context, PACKAGE_NAME_NEBULA);
    }
}

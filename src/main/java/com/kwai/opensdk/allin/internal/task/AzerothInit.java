/*
 * Initializes the Azeroth middleware by passing an InitParams whose callbacks supply the network,
 * camera and common parameters. Most values are fixed, empty or zero. The dynamic ones read SDK
 * state when called: channel, device ids, locale, and the live or game account. Static fields
 * share state with those callbacks. setAccountInfo's LiveInfo overrides the passport fields,
 * product name and user id, userId caches the last game id that is also saved to preferences, and
 * mIsDebug memoizes the debug flag.
 */
package com.kwai.opensdk.allin.internal.task;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCameraSdkParams;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;
import com.kwai.middleware.azeroth.network.BaseApiParams;
import com.kwai.middleware.azeroth.network.InitApiRequesterParams;
import com.kwai.middleware.azeroth.utils.ArrayUtils;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class AzerothInit {
    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    /**
     * Null until setAccountInfo is called; while set it takes priority over game-based values in
     * the callbacks.
     */
    private static LiveInfo liveInfo;
    private static Application mApplication;
    private static Boolean mIsDebug;
    private static String userId;

    public static Application getApplication() {
        return mApplication;
    }

    /**
     * getApplication returns null until this has run.
     */
    public static void onAppCreate(final Application application) {
        mApplication = application;
        Azeroth.get().init(new InitParams() {
            public InitApiRequesterParams getApiRequesterParams() {
                return new InitApiRequesterParams() {
                    public BaseApiParams getApiParams() {
                        return new BaseApiParams();
                    }

                    public List<Interceptor> getCustomApiInterceptors() {
                        return null;
                    }

                    public List<String> getHosts() {
                        return ArrayUtils.asArrayList(new String[]{"api.primary-host.example", "api.backup-host.example"});
                    }

                    public void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder) {
                    }

                    public boolean useHttps() {
                        return true;
                    }

                    // The standard SSL socket factory is used except in debug mode.
                    public boolean useStandardSSLSocketFactory() {
                        return !Azeroth.get().isDebugMode();
                    }
                };
            }

            public InitCameraSdkParams getCameraSdkParams() {
                // Every camera-sdk value is reported as unknown: null or zero.
                return new InitCameraSdkParams() {
                    public String getBoardPlatform() {
                        return null;
                    }

                    public int getCpuCoreCount() {
                        return 0;
                    }

                    public int getCpuMaxFrequency() {
                        return 0;
                    }

                    public Long getHardwareEncodeTestSuccessAverageCostTime() {
                        return null;
                    }

                    public Integer getHardwareEncodeTestSuccessResolution() {
                        return null;
                    }

                    public long getMemoryAvailableSize() {
                        return 0;
                    }

                    public long getMemoryTotalSize() {
                        return 0;
                    }

                    public long getRomAvailableSize() {
                        return 0;
                    }

                    public long getRomTotalSize() {
                        return 0;
                    }

                    public int getScreenHeight() {
                        return 0;
                    }

                    public int getScreenWidth() {
                        return 0;
                    }

                    public String getSocName() {
                        return null;
                    }

                    public Boolean isHardwareEncodeCrashHappened() {
                        return null;
                    }

                    public Boolean isHardwareEncodeTestResult() {
                        return null;
                    }
                };
            }

            public InitCommonParams getCommonParams() {
                return new InitCommonParams() {
                    public Intent createIntentWithAnyUri(Context context, Uri uri) {
                        return null;
                    }

                    public Intent createIntentWithAnyUri(Context context, Uri uri, boolean first, boolean second) {
                        return null;
                    }

                    public boolean enableSyncConfig() {
                        return false;
                    }

                    public String getAppVersion() {
                        return DataUtil.getAppVersionName();
                    }

                    public String getChannel() {
                        return AllInSDKClient.getChannel();
                    }

                    public Application getContext() {
                        return application;
                    }

                    public String getCountryIso() {
                        return Locale.getDefault().getCountry();
                    }

                    public String getDeviceId() {
                        return DataUtil.getDeviceId();
                    }

                    public String getGlobalId() {
                        return DataUtil.getGlobalId();
                    }

                    public String getHotFixPatchVersion() {
                        return "";
                    }

                    public String getLanguage() {
                        Locale locale = Locale.getDefault();
                        // Joins language and country with a hyphen, so "en" and "US" give "en-US",
                        // and an empty country gives "en-".
                        return locale.getLanguage() + "-" + locale.getCountry();
                    }

                    public double getLatitude() {
                        return 0.0d;
                    }

                    public double getLongitude() {
                        return 0.0d;
                    }

                    public String getManufacturerAndModel() {
                        return "";
                    }

                    public String getPassportPassToken() {
                        return "";
                    }

                    public String getPassportServiceID() {
                        return AzerothInit.liveInfo != null ? AzerothInit.liveInfo.getCertificateSid() : "";
                    }

                    public String getPassportServiceSecurity() {
                        return "";
                    }

                    public String getPassportServiceToken() {
                        return AzerothInit.liveInfo != null ? AzerothInit.liveInfo.getCertificateToken() : "";
                    }

                    public String getPlatform() {
                        return "android";
                    }

                    public String getProductName() {
                        // Without a live account, the current parasitic app id is used as the
                        // product name.
                        return AzerothInit.liveInfo != null ? AzerothInit.liveInfo.getCertificateKpn() : MultiGame.getInstance().getCurrentParasiticAppId();
                    }

                    public SharedPreferences getSharedPreferences(String name, int mode) {
                        return GlobalData.getContext().getSharedPreferences(name, mode);
                    }

                    public String getSysRelease() {
                        return "";
                    }

                    // Resolution order is the live account's user id first, then the current game
                    // id, where a parasitic game's id replaces the client's. The result is also
                    // kept in userId and in preferences.
                    public String getUserId() {
                        if (AzerothInit.liveInfo != null) {
                            return AzerothInit.liveInfo.getUserId();
                        }
                        String gameId = AllInSDKClient.getGameId();
                        if (MultiGame.getInstance().isInParasiticGame()) {
                            gameId = MultiGame.getInstance().getCurrentParasiticGameId();
                        }
                        if (!NoneUtil.isValidString(gameId)) {
                            // Fall back to the last saved game id when none is cached in memory
                            if (!NoneUtil.isValidString(AzerothInit.userId)) {
                                return DataUtil.getSPValue(ALLIN_GAME_ID);
                            }
                            // A game id cached earlier in this process but absent now clears both
                            // the cache and the saved value, and this call returns an empty
                            // string.
                            AzerothInit.userId = null;
                            DataUtil.saveSPValue(ALLIN_GAME_ID, "");
                            return "";
                        } else if (gameId.equals(AzerothInit.userId)) {
                            return gameId;
                        } else {
                            // A new or changed id is cached and saved, so later calls without a
                            // game id can still return it.
                            AzerothInit.userId = gameId;
                            DataUtil.saveSPValue(ALLIN_GAME_ID, AzerothInit.userId);
                            return gameId;
                        }
                    }

                    public String getVersion() {
                        return "" + DataUtil.getAppVersionCode();
                    }

                    public boolean isDebugMode() {
                        // Debug mode also needs key_debug_mode to be "true" in kanas.properties.
                        if (!Log.isLoggable("All_", Log.DEBUG)) {
                            return false;
                        }
                        if (AzerothInit.mIsDebug == null) {
                            // The asset is read once and the flag is memoized; a missing key gives
                            // Boolean.valueOf(null), which is false.
                            AzerothInit.mIsDebug = Boolean.valueOf((String) AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), "kanas.properties").get("key_debug_mode"));
                        }
                        return AzerothInit.mIsDebug.booleanValue();
                    }

                    public boolean isLogined() {
                        // Being logged in means having a non-empty game id.
                        return !TextUtils.isEmpty(AllInSDKClient.getGameId());
                    }

                    public boolean isSensitiveParamsEncrypted() {
                        return false;
                    }

                    public boolean isTestMode() {
                        return false;
                    }
                };
            }

            public long sdkConfigRequestBkgIntervalMs() {
                return 0;
            }
        });
    }

    /**
     * Passing null makes the callbacks fall back to game-id based values.
     */
    public static void setAccountInfo(LiveInfo liveInfo) {
        AzerothInit.liveInfo = liveInfo;
    }
}

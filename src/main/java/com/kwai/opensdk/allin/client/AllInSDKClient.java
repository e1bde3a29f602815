package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.sf.SFManager;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK as the game calls it: init (loads the channel plug-in named in the SDK properties),
 * login, role reports, the exit prompt, and the activity calls the game hands on.
 */
public class AllInSDKClient {

    private static final String TAG = "AllInSDKClient";

    /** init's error code when the SDK cannot start (no properties, plug-in missing ...). */
    private static final int CODE_INIT_FAIL = 1001;
    /** The error code of a request made before the SDK init succeeded. */
    private static final int CODE_NOT_INIT = 1002;
    /** The exit answer given when the channel offers no prompt: the game asks the user itself. */
    private static final int EXIT_CONFIRM = 4001;

    private static final String KEY_PLUGIN_SDK = "plugin_sdk";
    private static final String KEY_PLUGIN_USER = "plugin_user";
    private static final String KEY_PLUGIN_PAY = "plugin_pay";
    private static final String KEY_PRIVACY_REMIND = "privacy_remind";
    private static final String KEY_TEST_ENV = "test_env";

    private static final String METHOD_LOGIN = "login";
    private static final String METHOD_REPORT = "reportExtraData";

    private static final String EVENT_ROLE_REPORT = "allin_sdk_role_report";

    /**
     * Starts the SDK on the activity in front (the game's main activity): loads the channel
     * plug-in named in the SDK properties and starts it, tells PermissionRemindManager the SDK is
     * up and whether to remind of the privacy policy, starts the server time and third-party login
     * parts, hands the ad setup to ADApi, then tells the listener. Any failure ends in onError.
     * What the flag, the gift pack name and the API types select is not fixed by the game or the
     * plug-in; they are logged.
     */
    public static void init(boolean flag, AllInInitListener listener, String giftPackName, int[] apiType) {
        Flog.d(TAG, "init flag:" + flag + " giftPackName:" + giftPackName + " apiType:" + Arrays.toString(apiType));
        Activity mainActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        GlobalData.setMainActivity(mainActivity);
        Context context = GlobalData.getContext();
        Properties properties = GlobalData.getProperties();
        if (context == null || mainActivity == null) {
            initError(listener, "no application or activity to start on");
            return;
        }
        ISdk sdk;
        IUserImpl user;
        IPay pay;
        try {
            sdk = (ISdk) Class.forName(required(properties, KEY_PLUGIN_SDK)).getMethod("getSdk").invoke(null);
            user = (IUserImpl) Class.forName(required(properties, KEY_PLUGIN_USER)).getDeclaredConstructor().newInstance();
            pay = (IPay) Class.forName(required(properties, KEY_PLUGIN_PAY)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            initError(listener, "load channel plug-in failed: " + e);
            return;
        }
        AllInServer.getInstance().setPlugins(sdk, user, pay);
        Flog.d(TAG, "channel plug-in " + sdk.getChannel() + " " + sdk.getVersion());
        sdk.initSDK(mainActivity.getApplication());
        sdk.onInit();

        PermissionRemindManager.getInstance().setSdkIsInit(true);
        PermissionRemindManager.getInstance().setPrivacyRemind(Boolean.parseBoolean(properties.getProperty(KEY_PRIVACY_REMIND, "false")));

        LocalServerTimeManager.getInstance().init(context);
        PlatformManager.getInstance().init(context);

        ADApi.getApi().setupConfig(new SetupConfig(DataUtil.getAppId(), sdk.getChannel(), DataUtil.getDeviceId(),
                GlobalData.getPublishAppMarket(), Boolean.parseBoolean(properties.getProperty(KEY_TEST_ENV, "false"))));

        if (listener != null) {
            listener.onSuccess("init success");
        }
    }

    private static String required(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("no " + key + " in " + GlobalData.SDK_PROPERTIES);
        }
        return value;
    }

    private static void initError(AllInInitListener listener, String msg) {
        Flog.e(TAG, "init fail: " + msg);
        if (listener != null) {
            listener.onError(CODE_INIT_FAIL, msg);
        }
    }

    /**
     * Logs in through the channel plug-in; the listener hears the result and, from then on,
     * logouts and query results.
     */
    public static void login(AllInUserListener listener) {
        AllInServer.getInstance().setUserListener(listener);
        IUserImpl user = AllInServer.getInstance().getUser();
        if (user == null || !user.isSupport(METHOD_LOGIN)) {
            AllInServer.getInstance().onLoginFail(CODE_NOT_INIT, "sdk is not initialized");
            return;
        }
        user.login();
    }

    /**
     * Hands the role report to the channel plug-in and sends it to the SDK server as a role event.
     */
    public static void reportExtraData(ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        IUserImpl user = AllInServer.getInstance().getUser();
        if (user != null && user.isSupport(METHOD_REPORT)) {
            user.reportExtraData(reportModel);
        }
        Map<String, String> params = new HashMap<>();
        params.put("state", reportModel.getReportType() == null ? "" : reportModel.getReportType().name());
        params.put("role_id", text(reportModel.getRoleId()));
        params.put("role_name", text(reportModel.getRoleName()));
        params.put("role_level", text(reportModel.getRoleLevel()));
        params.put("server_id", text(reportModel.getServerId()));
        params.put("server_name", text(reportModel.getServerName()));
        Report.report(EVENT_ROLE_REPORT, params);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns true when the channel shows its exit prompt; the listener then hears the user's
     * answer. Otherwise returns false and the listener hears 4001 right after, so the game asks
     * the user itself.
     */
    public static boolean exitApp(final AllInExitListener listener) {
        ISdk sdk = AllInServer.getInstance().getSdk();
        if (sdk != null && sdk.onExit(listener)) {
            return true;
        }
        if (listener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    listener.onExit(EXIT_CONFIRM);
                }
            });
        }
        return false;
    }

    /** A new intent may carry cloud-game launch data or a deep link task token. */
    public static void onNewIntent(Activity activity, Intent intent) {
        CloudRunMode.onNewIntent(activity, intent);
        SFManager.getInstance().doTask(intent);
    }

    public static void onRestart(Activity activity) {
        ActivityLifeCycleManager.getInstance().onRestart(activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifeCycleManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionRemindManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Cloud run mode asks to close the SDK's floating window. This build of the SDK shows no
     * floating window, so there is nothing to close.
     */
    public static void closeFloat() {
        Flog.d(TAG, "closeFloat: no floating window is shown");
    }

    /** The channel of the loaded plug-in, or the SDK properties' channel before the init. */
    public static String getChannel() {
        ISdk sdk = AllInServer.getInstance().getSdk();
        return sdk != null ? sdk.getChannel() : DataUtil.getChannel();
    }

    /** The game id of the account logged in, or "" when none is. */
    public static String getGameId() {
        AccountModel account = AllInServer.getInstance().getAccount();
        return account == null ? "" : account.getSdkUserId();
    }
}

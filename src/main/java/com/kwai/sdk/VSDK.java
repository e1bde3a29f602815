/*
 * Plugs the Vivo union SDK into the shared ISdk interface as the channel named by CHANNEL. onInit
 * starts the SDK with the app id from the global properties. onExit shows the SDK's exit dialog
 * and forwards the user's choice. onCheckUserInfo packs a login result into JSON for an
 * asynchronous server check. That method also sets the static openId, which VPay reads to gate
 * payments and fill extra data.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.utils.AllInSdkUtil;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Properties;

import org.json.JSONObject;

public class VSDK implements ISdk {


    private static Properties params;
    private static final VSDK sdk = new VSDK();

    private static final String TAG = "VSDK";
    public static final String APP_ID = "v_app_id";
    public static String CHANNEL = "vivo";
    /**
     * Null until the first onCheckUserInfo; it is assigned before the server check, whatever that
     * check returns.
     */
    public static String openId;

    public static VSDK getSdk() {
        return sdk;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getVersion() {
        return AllInSdkUtil.getMetaDataByKey("vivo_union_sdk");
    }


    @Override
    public void onInit() {
        params = GlobalData.getProperties();
        String appId = params.getProperty(APP_ID);
        // The SDK is started only in the main process; other processes of the app skip it.
        if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            VivoUnionSDK.initSdk(GlobalData.getContext(), appId, false);
        }
    }

    @Override
    public boolean needHostingAddictionByAllIn() {
        return true;
    }

    @Override
    public void initSDK(Application application) {

    }

    /**
     * Returns false without showing anything when no activity is tracked. Otherwise it returns
     * true, and the listener later gets 4001 on confirm or 4002 on cancel.
     */
    @Override
    public boolean onExit(final AllInExitListener listener) {
        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (lastActivity != null) {
            VivoUnionSDK.exit(lastActivity, new VivoExitCallback() {
                @Override
                public void onExitConfirm() {
                    listener.onExit(4001);
                }

                @Override
                public void onExitCancel() {
                    listener.onExit(4002);
                }

            });
            return true;
        }
        return false;
    }

    public void onLoginFail(int errorCode, String errorMsg) {
        AllInServer.getInstance().onLoginFail(errorCode, errorMsg);

    }

    public LoginResponse onCheckUserInfo(String userName, String openId, String authToken, int age) {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("userName", userName);
            userInfo.put("openId", openId);
            userInfo.put("authToken", authToken);
            // Age is added only when positive, so calls with 0 leave the field out.
            if (age > 0) {
                userInfo.put("age", age);
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        VSDK.openId = openId;
        // The returned LoginResponse lets VUser check whether certification is needed.
        return AllInServer.getInstance().checkUserInfoAsync(CHANNEL, userInfo.toString(), false);
    }
}

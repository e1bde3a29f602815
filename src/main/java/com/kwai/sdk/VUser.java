/*
 * Implements the shared user plugin on top of the Vivo union SDK: login, logoff, role reporting
 * and anti-addiction queries. login registers loginCallback with the SDK and starts the login. On
 * success the callback queries real-name info and then, on a background thread, passes the account
 * data to VSDK.onCheckUserInfo. When the server response asks for certification, a toast is shown
 * on the UI thread. Static isLogin, set by the callback, gates reportExtraData, and lastLogin
 * throttles repeated login calls.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ThreadUtil;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VUser extends IUserImpl {

    private static final String TAG = "VUser";

    static {

        // Assigns the inherited methods array the names of the four operations this class
        // overrides.
        methods = new String[]{
                "login",              //登录
                "logoff",            //登出
                "reportExtraData",        //上报用户行为
                "queryAntiAddiction" //获取防沉迷信息

        };
    }


    private VivoAccountCallback loginCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(final String userName, final String openId, final String authToken) {
            isLogin = true;
            queryAntiAddiction(new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(final boolean hasRealName, final int age) {
                    // The server check runs on an AsyncTask thread instead of the SDK callback's
                    // thread, and any toast is posted back through ThreadUtil.executeUI.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With real-name info the age is forwarded and the response ignored.
                            // Without it, age 0 is sent, which VSDK leaves out, and a
                            // certification request triggers a toast.
                            if (hasRealName) {
                                VSDK.getSdk().onCheckUserInfo(userName, openId, authToken, age);
                            } else {
                                final LoginResponse loginResponse = VSDK.getSdk().onCheckUserInfo(userName, openId, authToken, 0);
                                if (loginResponse != null && loginResponse.isNeedCertification()) {
                                    ThreadUtil.executeUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "vivo_notification_toast"), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                @Override
                public void onGetRealNameInfoFailed() {
                    // Failure to get real-name info is handled like having no real name, but with
                    // a different toast string.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final LoginResponse loginResponse = VSDK.getSdk().onCheckUserInfo(userName, openId, authToken, 0);
                            if (loginResponse != null && loginResponse.isNeedCertification()) {
                                ThreadUtil.executeUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "vivo_notification_toast_by_vivo"), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onVivoAccountLoginCancel() {
            VSDK.getSdk().onLoginFail(2007, "login cancel");
        }

        @Override
        public void onVivoAccountLogout(int i) {
            // A logout started by the SDK clears the flag and reports logout through logoff.
            isLogin = false;
            Flog.v(TAG, "LoginOut");
            logoff();
        }
    };

    /**
     * Static and shared by all instances; set true at account login, before the real-name query
     * finishes.
     */
    private static boolean isLogin;

    /**
     * Falls back to the main activity when the tracked one is missing or finishing, and may still
     * return null.
     */
    public static Activity getLastActivity() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if ((activity == null || activity.isFinishing())) {
            activity = GlobalData.getMainActivity();
        }
        return activity;
    }

    private static long lastLogin = 0;

    @Override
    public void login() {
        // Rejects a call made within 2000 ms of the last started login, e.g. one 1500 ms later
        // fails with 1007. lastLogin is updated only when a login actually starts, so a failed
        // activity lookup does not open the window.
        if ((System.currentTimeMillis() - lastLogin) < 2000) {
            VSDK.getSdk().onLoginFail(1007, "The interval between the invocation method is too short");
            return;
        }
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null || activity.isFinishing()) {
            activity = GlobalData.getMainActivity();
        }
        if (activity != null) {
            Flog.v(TAG, "activityName:" + activity.getClass().getName());
            // The callback is registered on each login before the SDK login starts, so results
            // reach loginCallback.
            VivoUnionSDK.registerAccountCallback(activity, loginCallback);
            lastLogin = System.currentTimeMillis();
            VivoUnionSDK.login(activity);
        } else {
            VSDK.getSdk().onLoginFail(1005, "Activity error");
        }
    }

    @Override
    public void logoff() {
        Flog.v(TAG, "logoff");
        AllInServer.getInstance().onLoginOut();
    }

    @Override
    public void reportExtraData(ReportModel reportModel) {
        // Role info is sent only between an account login and the next SDK logout.
        if (isLogin) {
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(reportModel.getRoleId(), reportModel.getRoleLevel(), reportModel.getRoleName(), reportModel.getServerId(), reportModel.getServerName()));
        }
    }

    @Override
    public void queryAntiAddiction() {
        queryAntiAddiction(new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean hasRealName, int age) {
                // No real name gives status "0", a real name with age under 16 gives "1", and 16
                // or older gives "2"; e.g. age 15 yields {"status":"1"}.
                String info = hasRealName ? (age >= 16 ? "{\"status\":\"2\"}" : "{\"status\":\"1\"}") : "{\"status\":\"0\"}";
                AllInServer.getInstance().onQueryResult(0, info);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                AllInServer.getInstance().onQueryResult(1008, "get Real name register cancel,activity is finish");
            }
        });
    }

    /**
     * Uses only the main activity. When it is missing or finishing, the callback fails at once, so
     * callers still get an answer.
     */
    private void queryAntiAddiction(VivoRealNameInfoCallback callback) {
        final Activity activity = GlobalData.getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            VivoUnionSDK.getRealNameInfo(activity, callback);
        } else {
            Flog.v(TAG, "real name register cancel ,activity is finish");
            if (callback != null) {
                callback.onGetRealNameInfoFailed();
            }
        }
    }
}

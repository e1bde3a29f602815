/*
 * Stand-in for the channel account/pay library's entry point (com.vivo.unionsdk.open.VivoUnionSDK).
 * Not the real library: it signs in the account named by the system property vivo.account (unset
 * or empty: the user cancels), answers real-name queries from vivo.realname ("none" = no real name,
 * a number = the real-name age, "fail" = the query fails; default "none"), keeps the role reports
 * it gets, shows a plain confirm dialog on exit, and never takes a payment: every pay call answers
 * -1 (not paid), or the unpaid code set in vivo.pay.result. openId and authToken are derived from
 * the account name, so the same account always gets the same ones; the stand-in server checks the
 * token with the same rule. Callbacks come on the main looper, as from a real library.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {

    private static final String TAG = "VivoUnionSDK";

    /** The result code of a payment that was not made. */
    public static final int PAY_NOT_PAID = -1;

    private static String sAppId;
    private static VivoAccountCallback sAccountCallback;
    /** The account name logged in, or null. */
    private static String sAccount;
    private static final List<VivoRoleInfo> ROLE_REPORTS = new ArrayList<>();

    public static void initSdk(Context context, String appId, boolean debug) {
        sAppId = appId;
        Log.d(TAG, "initSdk appId=" + appId + " debug=" + debug);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    /**
     * Signs in the account named by vivo.account; without one (or before initSdk got an app id)
     * the user cancels.
     */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = sAccountCallback;
        final String account = System.getProperty("vivo.account");
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sAppId) || TextUtils.isEmpty(account)) {
                    Log.d(TAG, "login cancelled" + (TextUtils.isEmpty(sAppId) ? " (not initialised)" : ""));
                    sAccount = null;
                    if (callback != null) {
                        callback.onVivoAccountLoginCancel();
                    }
                    return;
                }
                sAccount = account;
                String openId = openId(account);
                Log.d(TAG, "login " + account + " openId=" + openId);
                if (callback != null) {
                    callback.onVivoAccountLogin(account, openId, authToken(openId));
                }
            }
        });
    }

    /**
     * The user logs out in the library's own account screen (this stand-in has no screen; the
     * start command or a test calls this). Nothing happens when no account is logged in.
     */
    public static void userLogout() {
        final VivoAccountCallback callback = sAccountCallback;
        if (sAccount == null) {
            return;
        }
        Log.d(TAG, "logout " + sAccount);
        sAccount = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onVivoAccountLogout(0);
                }
            }
        });
    }

    /** Answers from vivo.realname for the logged-in account; fails when none is logged in. */
    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final String account = sAccount;
        final String realName = System.getProperty("vivo.realname", "none");
        post(new Runnable() {
            @Override
            public void run() {
                if (account == null || "fail".equals(realName)) {
                    callback.onGetRealNameInfoFailed();
                } else if ("none".equals(realName)) {
                    callback.onGetRealNameInfoSucc(false, 0);
                } else {
                    try {
                        callback.onGetRealNameInfoSucc(true, Integer.parseInt(realName.trim()));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "vivo.realname is neither none, fail nor an age: " + realName);
                        callback.onGetRealNameInfoFailed();
                    }
                }
            }
        });
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        Log.d(TAG, "reportRoleInfo " + roleInfo);
        synchronized (ROLE_REPORTS) {
            ROLE_REPORTS.add(roleInfo);
        }
    }

    /** The role reports received so far, oldest first. */
    public static List<VivoRoleInfo> getReportedRoles() {
        synchronized (ROLE_REPORTS) {
            return new ArrayList<>(ROLE_REPORTS);
        }
    }

    /** A plain confirm dialog: "退出" confirms, "取消" or the back key cancels. */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    /**
     * There is no cashier here: no payment is made and no transaction number given. The answer is
     * PAY_NOT_PAID, or the unpaid result code set in vivo.pay.result (e.g. -100, state unknown);
     * 0 (paid) is never answered.
     */
    public static void payV2(Activity activity, VivoPayInfo payInfo, final VivoPayCallback callback) {
        int code = PAY_NOT_PAID;
        try {
            code = Integer.parseInt(System.getProperty("vivo.pay.result", "").trim());
        } catch (NumberFormatException e) {
            // unset: not paid
        }
        final int resultCode = code == 0 ? PAY_NOT_PAID : code;
        Log.d(TAG, "payV2 " + payInfo + " -> not paid (" + resultCode + ")");
        final OrderResultInfo result = new OrderResultInfo(payInfo == null ? "" : payInfo.getCpOrderNo(), "");
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(resultCode, result);
            }
        });
    }

    public static void reportOrderComplete(String transNo) {
        Log.d(TAG, "reportOrderComplete " + transNo);
    }

    /** The channel user id of an account name. */
    static String openId(String account) {
        return "ov" + sha256("account:" + account).substring(0, 24);
    }

    /** The auth token that goes with an openId (the stand-in server checks it the same way). */
    static String authToken(String openId) {
        return sha256("token:" + openId);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

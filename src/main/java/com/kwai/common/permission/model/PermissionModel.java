/*
 * Keeps the server's per-permission hint texts in one shared instance: requestPermissionsInfo
 * fetches them on a background thread, stores a successful answer, and posts the outcome to the
 * listener on the main thread, while findPermissionHint reads whatever answer is held at that
 * moment. Until a request succeeds, every lookup returns null.
 */
package com.kwai.common.permission.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds the permission info (the hint text of each permission) that the SDK server answers for the
 * app. The info is kept in memory; a successful answer replaces it, a failed one keeps the last.
 */
public class PermissionModel {

    private static final String TAG = "PermissionModel";
    private static final String PERMISSION_INFO_PATH = "/game/config/permission";

    /**
     * Written by the request thread on success and read from any thread; volatile makes a newly
     * stored answer visible to readers without locking.
     */
    private volatile PermissionBean permissionBean;

    private PermissionModel() {
    }

    /**
     * The instance is made when this holder class is first loaded, on the first getInstance call,
     * and class initialization makes that creation thread-safe.
     */
    private static class PermissionModelHolder {
        private static PermissionModel INSTANCE = new PermissionModel();
    }

    public static PermissionModel getInstance() {
        return PermissionModelHolder.INSTANCE;
    }

    /**
     * Answers on the UI thread once the request ends.
     */
    public interface PermissionInfoListener {
        void onSuccess(PermissionBean permissionBean);

        void onFailure(String errorMsg);
    }

    /**
     * Asks the SDK server for the permission info of this app off the UI thread. The game id may be
     * empty (nobody signed in yet).
     */
    public void requestPermissionsInfo(final String gameId, final PermissionInfoListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                PermissionBean bean = null;
                String errorMsg;
                try {
                    // A null id becomes an empty parameter, e.g. a null game id gives game_id=
                    // with no value rather than the text null.
                    String url = KwaiGameConstant.getHost() + PERMISSION_INFO_PATH
                            + "?app_id=" + encode(DataUtil.getAppId())
                            + "&game_id=" + encode(gameId);
                    Request request = OkHttpManager.getDefaultRequestBuild().get().url(url).build();
                    try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
                        ResponseBody body = response.body();
                        String json = body == null ? null : body.string();
                        if (!response.isSuccessful()) {
                            errorMsg = "http " + response.code();
                        } else if (TextUtils.isEmpty(json)) {
                            errorMsg = "empty answer";
                        } else {
                            // Malformed JSON makes Gson throw into the catch below; a JSON null
                            // gives a null answer, handled next.
                            PermissionBean answer = new Gson().fromJson(json, PermissionBean.class);
                            if (answer != null && answer.isSuccess()) {
                                bean = answer;
                                // Only result 1 replaces the held info; every failure path keeps
                                // the previous answer.
                                permissionBean = answer;
                                errorMsg = null;
                            } else {
                                // e.g. result 2 with error_msg "bad app" gives the message "result
                                // 2: bad app".
                                errorMsg = answer == null ? "empty answer"
                                        : "result " + answer.getResult() + ": " + answer.getError_msg();
                            }
                        }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // onFailure never gets a null string.
                    errorMsg = String.valueOf(e.getMessage());
                }
                Flog.d(TAG, "requestPermissionsInfo: " + (bean != null ? "ok" : errorMsg));
                if (listener == null) {
                    return;
                }
                // Copied into finals for the anonymous Runnable, since bean and errorMsg are
                // assigned in several branches.
                final PermissionBean result = bean;
                final String failure = errorMsg;
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * The held entry for this permission, or null when no info is held or the entry has no text.
     */
    public PermissionBean.PermissionsBean findPermissionHint(String permission) {
        // Read once so the checks and the loop see the same answer even if a request replaces it
        // meanwhile.
        PermissionBean bean = permissionBean;
        if (bean == null || bean.getPermissions() == null || TextUtils.isEmpty(permission)) {
            return null;
        }
        for (PermissionBean.PermissionsBean item : bean.getPermissions()) {
            // Entries without text are skipped and the search goes on, so the first entry of that
            // permission that has a description wins.
            if (item != null && permission.equals(item.getPermission()) && !TextUtils.isEmpty(item.getDesc())) {
                return item;
            }
        }
        return null;
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}

/*
 * Keeps one shared instance that reads a deep-link Intent and reports a task token to the server.
 * init must first receive a non-empty scheme and a non-null handler. Until then mScheme stays
 * empty and parseTokenFromIntent rejects every Intent. doTask accepts a link only if it starts
 * with that scheme, has path "/gameCenter" and has action "springFestival". It then reads the
 * taskParamToken query value and, if that is non-empty, sends it with the current parasitic app id
 * through SFReportRequest. The outcome is only logged.
 */
package com.kwai.common.sf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.sf.bean.SFReportResultBean;
import com.kwai.common.sf.reqeust.SFReportRequest;
import com.kwai.opensdk.MultiGame;

public class SFManager {
    private static final String TAG = "SFManager";
    private static final String SDK_PATH = "/gameCenter";
    private static final String KEY_TASK_TOKEN = "taskParamToken";
    private static final String VALUE_ACTION = "springFestival";

    private String mScheme;
    private InitHandler mInitHandler;

    /**
     * The holder class is initialised by the JVM on the first getInstance call, so the instance is
     * built once and lazily without explicit locking.
     */
    private static class SFManagerHolder {
        private static SFManager INSTANCE = new SFManager();
    }

    public static SFManager getInstance() {
        return SFManagerHolder.INSTANCE;
    }

    private SFManager() {
        // An empty scheme is the "not initialised" marker that parseTokenFromIntent checks before
        // parsing.
        mScheme = "";
    }

    /**
     * Returns "" for any rejected Intent, but can return null when the link matches and has no
     * taskParamToken parameter; doTask's isEmpty check covers both.
     */
    private String parseTokenFromIntent(Intent intent) {
        String token = "";
        if (null == intent
                || null == intent.getData()) {
            return token;
        }

        Uri uri = intent.getData();
        if (TextUtils.isEmpty(mScheme)) {
            Flog.e(TAG, "parseTokenFromIntent=>registered scheme is empty");
            return token;
        }

        String locationPath = uri.getPath();
        if (TextUtils.isEmpty(locationPath)) {
            Flog.e(TAG, "parseTokenFromIntent=>path is empty");
            return token;
        }

        String uriString = uri.toString();
        Flog.d(TAG, "parseTokenFromIntent=>uri = " + uriString);
        if (uriString.startsWith(mScheme) && locationPath.equals(SDK_PATH)) {
            String action = uri.getQueryParameter("action");
            if (TextUtils.isEmpty(action) || !action.equals(VALUE_ACTION)) {
                Flog.e(TAG, "parseTokenFromIntent=>action = " + action);
                return token;
            }
            token = uri.getQueryParameter(KEY_TASK_TOKEN);
        }
        return token;
    }

    public void doTask(Intent intent) {
        String token = parseTokenFromIntent(intent);
        Flog.d(TAG, "doTask=>parse intent taskToken is " + token);
        if (TextUtils.isEmpty(token)) {
            Flog.e(TAG, "doTask=>token is empty");
            return;
        }
        // The report is asynchronous, so doTask returns before any reply arrives.
        KwaiHttp.ins()
                .create(SFReportRequest.class)
                .report(MultiGame.getInstance().getCurrentParasiticAppId(), token)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<SFReportResultBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "doTask=>report failed");
                    }

                    @Override
                    public void onResponse(SFReportResultBean resultBean) {
                        // Only result code 1 is logged; any other code produces no log.
                        if (resultBean.getResult() == 1) {
                            Flog.d(TAG, "doTask=>report success");
                        }
                    }
                });
    }

    public InitHandler getInitHandler() {
        return mInitHandler;
    }

    /**
     * An empty scheme returns without logging and a null handler returns after logging; in both
     * cases the earlier scheme and handler stay as they were, and initSuccess is called
     * synchronously only after both are stored.
     */
    public void init(String scheme, InitHandler initHandler) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        if (initHandler == null) {
            Flog.e(TAG, "init=>initHandler is null");
            return;
        }
        mScheme = scheme;
        mInitHandler = initHandler;
        if (null != mInitHandler) {
            mInitHandler.initSuccess();
        }
        Flog.d(TAG, "init=>register scheme is " + scheme);
    }

    public interface InitHandler {
        void initSuccess();
    }
}

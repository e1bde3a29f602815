package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.manager.KwaiOauthManager;

/**
 * Binds the game account (given by its game token) to an open-platform account by handing the
 * token to the authorization page of the installed open-platform app (the packages
 * KwaiOauthManager checks). When no installed app serves the open API, or it cannot be started,
 * the response hears of the failure at once. Otherwise the app's answer comes back as the result
 * the game hands to the SDK (AllInSDKClient.onActivityResult); a result without an answer means
 * the user backed out.
 */
public class ThirdBindRequest {
    private static final String TAG = "ThirdBindRequest";
    private static final int ERROR_APP_UNSUPPORTED = 1004;
    private static final int ERROR_APP_START = 1005;
    private static final int ERROR_CANCEL = 1002;
    private static final int REQUEST_BIND = 0x4b42;

    private final String token;
    private final IBindResponse response;

    public ThirdBindRequest(String token, IBindResponse response) {
        this.token = token;
        this.response = response;
    }

    public void execute(Activity activity) {
        if (!KwaiOauthManager.isKwaiAppSupportAPI(activity)) {
            fail(ERROR_APP_UNSUPPORTED, "open-platform app not installed or too old");
            return;
        }
        Uri uri = Uri.parse(KwaiOauthManager.getOauthScheme()).buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("package", activity.getPackageName())
                .build();
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_BIND);
            KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode != REQUEST_BIND) {
                        return;
                    }
                    KwaiGameSDK.removeActivityLifeCycleListener(this);
                    if (data == null || data.getExtras() == null) {
                        fail(ERROR_CANCEL, "bind cancel by user");
                    } else if (response != null) {
                        GameBindKwaiResponse bindResponse = new GameBindKwaiResponse();
                        bindResponse.fromBundle(data.getExtras());
                        response.onBindResponse(bindResponse);
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            fail(ERROR_APP_START, "open-platform app cannot be started");
        }
    }

    private void fail(int code, String msg) {
        Log.e(TAG, code + "-" + msg);
        if (response != null) {
            GameBindKwaiResponse bindResponse = new GameBindKwaiResponse();
            bindResponse.setErrorCode(code);
            bindResponse.setErrorMsg(msg);
            response.onBindResponse(bindResponse);
        }
    }
}

package com.kwai.opensdk.platform;

import android.os.Bundle;

/**
 * The outcome of a third-party login.
 */
public interface ILoginResponse {
    void onSuccess(String resp, Bundle info);

    void onFailed(int errCode, String msg);

    void onCancel(String channelName);
}

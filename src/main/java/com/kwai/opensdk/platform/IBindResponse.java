package com.kwai.opensdk.platform;

import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;

/**
 * The outcome of binding a third-party game account to an open-platform account.
 */
public interface IBindResponse {
    void onBindResponse(GameBindKwaiResponse response);
}

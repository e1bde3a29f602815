/*
 * Stand-in for the security library's init config (the object matrix.l.k() returns): the app key
 * and context the library was initialised with.
 */
package com.kuaishou.android.security.matrix;

import android.content.Context;

public class InitConfig {
    private final Context context;
    private final String appKey;

    InitConfig(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public String appkey() {
        return appKey;
    }

    public Context context() {
        return context;
    }
}

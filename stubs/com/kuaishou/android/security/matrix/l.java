/*
 * Stand-in for the security library's global state (com.kuaishou.android.security.matrix.l):
 * h() is the one instance, k() its init config (app key and context). The app's host initialises
 * it with init(context, appKey); before that the config holds neither.
 */
package com.kuaishou.android.security.matrix;

import android.content.Context;

public class l {
    private static final l INSTANCE = new l();

    private volatile InitConfig config = new InitConfig(null, null);

    public static l h() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.config = new InitConfig(context, appKey);
    }

    public InitConfig k() {
        return config;
    }
}

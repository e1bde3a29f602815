/*
 * Stand-in for the middleware's entry point (com.kwai.middleware.azeroth.Azeroth), not the real
 * library: it takes the app's init parameters, checks that they name at least one API host, and
 * keeps them so a caller can read back what the app supplies (hosts, user id, product name ...).
 * The parameters' values are read when asked for, as the app's callbacks compute them lazily.
 */
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.configs.InitParams;

import java.util.List;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile InitParams initParams;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    /** Keeps the parameters; a later init replaces them. */
    public void init(InitParams params) {
        if (params == null) {
            throw new IllegalArgumentException("init params are null");
        }
        List<String> hosts = params.getApiRequesterParams().getHosts();
        if (hosts == null || hosts.isEmpty()) {
            throw new IllegalArgumentException("init params name no API host");
        }
        initParams = params;
    }

    /** The parameters given to init, or null before init. */
    public InitParams getInitParams() {
        return initParams;
    }

    /** The app's debug flag; false before init. */
    public boolean isDebugMode() {
        InitParams params = initParams;
        return params != null && params.getCommonParams().isDebugMode();
    }
}

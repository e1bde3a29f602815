package com.kwai.common.plugins;

import com.kwai.common.internal.report.model.ReportModel;

import java.util.Arrays;

/**
 * The account part of a channel plug-in. Results come back through
 * {@link com.kwai.common.AllInServer}.
 */
public abstract class IUserImpl {

    /**
     * Names of the methods the plug-in handles; each plug-in class sets it in its static
     * initializer.
     */
    protected static String[] methods;

    public abstract void login();

    public abstract void logoff();

    public abstract void reportExtraData(ReportModel reportModel);

    public abstract void queryAntiAddiction();

    /** True when the plug-in names the method among the ones it handles. */
    public boolean isSupport(String method) {
        return methods != null && Arrays.asList(methods).contains(method);
    }
}

package com.kwai.opensdk.platform;

/**
 * Class names of the optional third-party login implementations (ILoginRequest), loaded by
 * PlatformManager when their library is part of the app.
 */
public class CommonConstants {
    public static final String QQ_LOGIN = "com.kwai.opensdk.platform.qq.QQLoginRequest";
    public static final String WX_LOGIN = "com.kwai.opensdk.platform.wx.WXLoginRequest";
}

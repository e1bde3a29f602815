package com.kwai.opensdk.allin.login;

/**
 * The third-party accounts a player can log in with.
 */
public enum KwaiLoginType {
    QQ,
    WEIXIN
}

package com.kwai.common.mock.user.bean;

/**
 * A third-party platform account bound to the game account: the platform's channel name and the
 * account's open id there.
 */
public class PlatformAccountBean {
    private String channel;
    private String open_id;

    public String getChannel() {
        return channel;
    }

    public String getOpenId() {
        return open_id;
    }
}

package com.kwai.common.login;

/**
 * The outcome of a third-party login, with the channel it went through ("qq", "wechat").
 */
public class GameLoginResponse extends Response {
    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}

/*
 * A mutable holder for the outcome of a bind operation, filled through setters: a result code, a
 * message and the login channel. resultCode starts at -1, so an unset result reads as -1.
 */
package com.kwai.common.user.account;

import android.text.TextUtils;

import com.kwai.common.user.UserType;

public class BindResult {
    /**
     * 绑定结果
     */
    private int resultCode = -1;
    /**
     * 绑定结果描述
     */
    private String message;
    /**
     * 绑定的渠道
     */
    private UserType.Login channel;

    public UserType.Login getChannel() {
        return channel;
    }

    public void setChannel(UserType.Login channel) {
        this.channel = channel;
    }

    public BindResult() {
    }

    /**
     * A null or empty message is returned as "", so callers never receive null here, although
     * toString prints the raw field and can show "null".
     */
    public String getMessage() {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "BindResult{" +
                "resultCode=" + resultCode +
                ", message='" + message + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}

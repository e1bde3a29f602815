/*
 * A plain mutable holder for four passport credential strings, filled field by field through its
 * setters and read back through its getters; it checks nothing, so any field stays null until set.
 */
package com.kwai.common.user;

/**
 * The passport credentials of a game account (see UserInfoManager.requestPassportInfo).
 */
public class PassportInfo {
    private String serviceToken;
    private String sid;
    private String userId;
    private String ssecurity;

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }
}

package com.kwai.common.user;

/**
 * A game account's profile as the server's user info answer gives it (see UserInfoManager).
 */
public class User {
    public String gameId;
    public int uid;
    public String userName;
    public String userHeader;
    public String userGender;
    public String userCity;
    public String userBigHeader;
    public boolean anonymous;
    public boolean certificated;
    public boolean adult;
    public String ksOpenId;
    public int status;
    public int banStatus;
    public String sdkPayload;
    public String bindChannel;
}

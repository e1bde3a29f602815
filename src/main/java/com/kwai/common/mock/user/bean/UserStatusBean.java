package com.kwai.common.mock.user.bean;

/**
 * The user status answer: result 1 is success; status and ban_status are the account's states.
 */
public class UserStatusBean {
    private int result;
    private int status;
    private int ban_status;

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getBanStatus() {
        return ban_status;
    }
}

package com.kwai.common.mock.user.bean;

/**
 * The user info answer. result 1 is success; any other value is the server's error code.
 */
public class MockUserInfo {
    private int result;
    private String error_msg;
    private String open_id;
    private String user_name;
    private String user_head;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getOpenId() {
        return open_id;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserHead() {
        return user_head;
    }
}

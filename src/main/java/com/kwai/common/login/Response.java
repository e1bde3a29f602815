package com.kwai.common.login;

import android.os.Bundle;

/**
 * The outcome of a request answered by another component: the command it answers and an error
 * code and message (code 0 is success). fromBundle reads the keys GameBindKwaiResponse.toIntent
 * writes.
 */
public class Response {
    private static final String KEY_COMMAND = "kwai_command";
    private static final String KEY_ERROR_CODE = "kwai_response_error_code";
    private static final String KEY_ERROR_MSG = "kwai_response_error_msg";

    private String command;
    private int errorCode;
    private String errorMsg;

    public void fromBundle(Bundle bundle) {
        command = bundle.getString(KEY_COMMAND);
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }

    public String getCommand() {
        return command;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

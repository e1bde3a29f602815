package com.kwai.common.sf.bean;

/**
 * The task report answer: result 1 means the server took the report.
 */
public class SFReportResultBean {
    private int result;
    private String error_msg;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }
}

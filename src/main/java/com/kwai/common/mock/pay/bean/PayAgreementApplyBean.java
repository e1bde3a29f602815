package com.kwai.common.mock.pay.bean;

/**
 * The agreement apply answer: result 1 is success; the agreement number and its signing status.
 */
public class PayAgreementApplyBean {
    private int result;
    private String error_msg;
    private String agreement_no;
    private String status;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getAgreementNo() {
        return agreement_no;
    }

    public String getStatus() {
        return status;
    }
}

package com.kwai.common.antiaddict;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the user must certify his real name, and whether he may close the certification.
 */
public class CertificationInfo {
    private static final String KEY_CERTIFICATE = "certificate";
    private static final String KEY_CAN_CLOSE = "can_close";

    private final boolean certificate;
    private final boolean canClose;

    private CertificationInfo(boolean certificate, boolean canClose) {
        this.certificate = certificate;
        this.canClose = canClose;
    }

    /**
     * Missing keys read as false.
     */
    public static CertificationInfo toCertificationInfo(JSONObject json) {
        return new CertificationInfo(json.optBoolean(KEY_CERTIFICATE), json.optBoolean(KEY_CAN_CLOSE));
    }

    public static String toJson(CertificationInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CERTIFICATE, info.certificate);
            json.put(KEY_CAN_CLOSE, info.canClose);
        } catch (JSONException e) {
            // put with a non-null key and a boolean value does not fail
        }
        return json.toString();
    }

    public boolean isCertificate() {
        return certificate;
    }

    public boolean isCanClose() {
        return canClose;
    }
}

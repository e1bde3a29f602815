package com.kwai.common.live;

/**
 * The live-streaming account the middleware works for: its user id and the passport
 * certificate (service id, token and product name) issued for it.
 */
public class LiveInfo {
    private final String userId;
    private final String certificateSid;
    private final String certificateToken;
    private final String certificateKpn;

    public LiveInfo(String userId, String certificateSid, String certificateToken, String certificateKpn) {
        this.userId = userId;
        this.certificateSid = certificateSid;
        this.certificateToken = certificateToken;
        this.certificateKpn = certificateKpn;
    }

    public String getUserId() {
        return userId;
    }

    public String getCertificateSid() {
        return certificateSid;
    }

    public String getCertificateToken() {
        return certificateToken;
    }

    public String getCertificateKpn() {
        return certificateKpn;
    }
}

/*
 * Carries the result of a game-account bind, adding optional real-name certification info and a
 * list of platform accounts to the base Response. Certification travels in a Bundle as a JSON
 * string under "certification". fromBundle parses that string, and toIntent writes it back along
 * with the command, error code and message. The platform-account list is not written by toIntent
 * and not read by fromBundle.
 */
package com.kwai.opensdk.allin.internal.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.login.Response;
import com.kwai.common.mock.user.bean.PlatformAccountBean;
import com.kwai.opensdk.allin.internal.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameBindKwaiResponse extends Response {
    private static final String KEY_CERTIFICATION = "certification";
    private CertificationInfo certificationInfo;
    List<PlatformAccountBean> mPlatformAccountBeans = new ArrayList<>();

    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        String string = bundle.getString(KEY_CERTIFICATION);
        if (!TextUtils.isEmpty(string)) {
            try {
                // Malformed JSON is only logged and leaves certificationInfo as it was.
                this.certificationInfo = CertificationInfo.toCertificationInfo(new JSONObject(string));
            } catch (Exception e) {
                Log.e(" GameBindKwaiResponse", "" + e.getMessage());
            }
        }
    }

    public CertificationInfo getCertificationInfo() {
        return this.certificationInfo;
    }

    public List<PlatformAccountBean> getPlatformAccountBeans() {
        return this.mPlatformAccountBeans;
    }

    /**
     * True only when certification info exists, says certification is needed and is not closable.
     * needCertification, by contrast, ignores whether it can be closed.
     */
    public boolean isForceCertification() {
        CertificationInfo info = this.certificationInfo;
        if (info == null || !info.isCertificate() || this.certificationInfo.isCanClose()) {
            return false;
        }
        return true;
    }

    public boolean needCertification() {
        CertificationInfo info = this.certificationInfo;
        if (info != null) {
            return info.isCertificate();
        }
        return false;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public void setPlatformAccountBeans(List<PlatformAccountBean> list) {
        this.mPlatformAccountBeans = list;
    }

    public void toIntent(Intent intent) {
        // The command goes both on the intent itself and inside the bundle.
        intent.putExtra("kwai_command", getCommand());
        Bundle bundle = new Bundle();
        bundle.putInt("kwai_response_error_code", getErrorCode());
        bundle.putString("kwai_response_error_msg", getErrorMsg());
        bundle.putString("kwai_command", getCommand());
        CertificationInfo info = this.certificationInfo;
        if (info != null) {
            bundle.putString(KEY_CERTIFICATION, CertificationInfo.toJson(info));
        }
        intent.putExtras(bundle);
    }
}

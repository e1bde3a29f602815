package com.kwai.opensdk.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.KwaiOauthManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: third-party login set up by the SDK init, the Kwai app checks and the bind answer. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void sdkInitReadsTheLoginIdsAndTheAppAnswersFromInstalledPackages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putString("QQ_APP_ID", "1101234");
        metaData.putString("WX_APP_ID", "wx5678");
        app.run("start");
        assertEquals("1101234", PlatformManager.getAppID(KwaiLoginType.QQ));
        assertEquals("wx5678", PlatformManager.getAppID(KwaiLoginType.WEIXIN));
        assertFalse(PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, context));
        assertFalse(PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, context));

        assertFalse(KwaiOauthManager.isKwaiAppInstalled(context));
        PackageInfo nebula = new PackageInfo();
        nebula.packageName = KwaiOauthManager.PACKAGE_NAME_NEBULA;
        nebula.applicationInfo = new ApplicationInfo();
        nebula.applicationInfo.packageName = nebula.packageName;
        nebula.applicationInfo.enabled = true;
        nebula.applicationInfo.metaData = new Bundle();
        nebula.applicationInfo.metaData.putInt("kwai_open_api_level", 2);
        shadowOf(context.getPackageManager()).installPackage(nebula);
        assertTrue(KwaiOauthManager.isKwaiAppInstalled(context));
        assertTrue(KwaiOauthManager.validateApp(context));
        assertEquals(2, KwaiOauthManager.getKwaiAppSupportAPILevel(context));
        assertEquals(KwaiOauthManager.APP_SCHEME_NEBULA, KwaiOauthManager.getOauthScheme());

        Bundle answer = new Bundle();
        answer.putString("kwai_command", "bind");
        answer.putInt("kwai_response_error_code", 0);
        answer.putString("certification", "{\"certificate\":true,\"can_close\":false}");
        GameBindKwaiResponse response = new GameBindKwaiResponse();
        response.fromBundle(answer);
        assertEquals("bind", response.getCommand());
        assertTrue(response.needCertification());
        assertTrue(response.isForceCertification());
    }
}

/*
 * Runs third-party login through an AppSession. Login ids placed in the app's meta-data before
 * "start" are read by the SDK init. With no client apps installed, QQ and WEIXIN are reported as
 * unsupported. After an enabled NEBULA package at API level 2 is installed, KwaiOauthManager finds
 * it. A bind from the game's MainActivity then starts the authorization page for a result. The
 * answer delivered as that activity result reaches the bind callback, and a cancelled result
 * becomes error 1002.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.ralvelio.emoshaoye.ks.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: third-party login set up by the SDK init, the Kwai app checks and the bind through the app. */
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
    public void sdkInitReadsTheLoginIdsAndTheBindGoesThroughTheInstalledApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The ids are put in before "start" so the SDK init can read them.
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putString("QQ_APP_ID", "1101234");
        metaData.putString("WX_APP_ID", "wx5678");
        app.run("start");
        assertEquals("1101234", PlatformManager.getAppID(KwaiLoginType.QQ));
        assertEquals("wx5678", PlatformManager.getAppID(KwaiLoginType.WEIXIN));
        // Having an id does not make a login type supported. No client app is installed in this
        // package manager.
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
        // Enabled at level 2, this is the only open-platform app present, so validateApp holds and
        // NEBULA is the scheme.
        shadowOf(context.getPackageManager()).installPackage(nebula);
        assertTrue(KwaiOauthManager.isKwaiAppInstalled(context));
        assertTrue(KwaiOauthManager.validateApp(context));
        assertEquals(2, KwaiOauthManager.getKwaiAppSupportAPILevel(context));
        assertEquals(KwaiOauthManager.APP_SCHEME_NEBULA, KwaiOauthManager.getOauthScheme());

        // the bind opens the app's authorization page; the app answers through the game's activity result
        MainActivity game = app.activity(MainActivity.class);
        // The bind uses the game activity because the answer has to come back through that
        // activity's result.
        List<GameBindKwaiResponse> answers = new ArrayList<>();
        PlatformManager.getInstance().thirdBindKwai(game, "tok", answers::add);
        Intent page = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("ksnebula://authorization?token=tok&package=" + context.getPackageName(), page.getDataString());
        Bundle answer = new Bundle();
        answer.putString("kwai_command", "bind");
        answer.putInt("kwai_response_error_code", 2003);
        // can_close false is what makes isForceCertification true on the delivered answer.
        answer.putString("certification", "{\"certificate\":true,\"can_close\":false}");
        GameBindKwaiResponse sent = new GameBindKwaiResponse();
        sent.fromBundle(answer);
        Intent result = new Intent();
        sent.toIntent(result);
        // Delivers the packed answer to the game as the result of the started page. The bind
        // callback then gets it exactly once.
        shadowOf(game).receiveResult(page, Activity.RESULT_OK, result);
        assertEquals(1, answers.size());
        assertEquals("bind", answers.get(0).getCommand());
        assertEquals(2003, answers.get(0).getErrorCode());
        assertTrue(answers.get(0).isForceCertification());

        // the user backs out of the app
        PlatformManager.getInstance().thirdBindKwai(game, "tok", answers::add);
        // A cancelled result with no data still produces an answer, with error code 1002.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertEquals(1002, answers.get(1).getErrorCode());
    }
}

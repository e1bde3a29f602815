/*
 * Unit tests, with no app session, of PlatformManager and KwaiOauthManager. They cover the
 * QQ_APP_ID meta-data, how ProxyLoginResponse forwards results, which installed open-platform app
 * is picked, thirdBindKwai, and the GameBindKwaiResponse bundle and intent round trip. The install
 * helper registers a package in Robolectric's shadow package manager. It sets the package's
 * enabled flag and a kwai_open_api_level meta-data value that may be an int or a string, so each
 * test controls what KwaiOauthManager finds.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.KwaiOauthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under job 26: login ids, the login proxy, the Kwai app checks, binding and its answer. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * level must be an Integer or a String. An Integer is stored with putInt, and anything else
     * goes through the String cast.
     */
    private void install(String packageName, Object level, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.metaData = new Bundle();
        if (level instanceof Integer) {
            info.applicationInfo.metaData.putInt("kwai_open_api_level", (Integer) level);
        } else {
            info.applicationInfo.metaData.putString("kwai_open_api_level", (String) level);
        }
        // Installing the same package name again replaces its entry, which is how the tests change
        // a level or the enabled flag.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void aNumericQqIdIsReadAsText() {
        // Edits the app's own package meta-data in place. init reads it on each call, so the value
        // must change before init runs.
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.remove("QQ_APP_ID");
        PlatformManager.getInstance().init(context);
        // With no QQ_APP_ID present the id is null.
        assertNull(PlatformManager.getAppID(KwaiLoginType.QQ));
        // An int meta-data value is still returned as the text "1101".
        metaData.putInt("QQ_APP_ID", 1101);
        PlatformManager.getInstance().init(context);
        assertEquals("1101", PlatformManager.getAppID(KwaiLoginType.QQ));
    }

    @Test
    public void failuresAndCancelsReachTheLoginHandlerBeforeTheCaller() {
        final List<String> heard = new ArrayList<>();
        KwaiAPIFactory.setLoginHandler(new KwaiAPIFactory.LoginHandler() {
            @Override
            public void onLoginResponse(GameLoginResponse r) {
                heard.add("handler " + r.getErrorCode() + " " + r.getErrorMsg() + " " + r.getChannel());
            }
        });
        ILoginResponse caller = new ILoginResponse() {
            @Override
            public void onSuccess(String resp, Bundle info) {
                heard.add("caller success " + resp);
            }

            @Override
            public void onFailed(int errCode, String msg) {
                heard.add("caller failed " + errCode);
            }

            @Override
            public void onCancel(String channelName) {
                heard.add("caller cancel " + channelName);
            }
        };
        // A failure or cancel reaches the static login handler first and the caller second. A
        // cancel reports code 1002 and "login cancel by user", and WEIXIN's channel is "wechat". A
        // success goes only to the caller.
        new PlatformManager.ProxyLoginResponse(KwaiLoginType.QQ, caller).onFailed(2001, "denied");
        new PlatformManager.ProxyLoginResponse(KwaiLoginType.WEIXIN, caller).onFailed(2002, "busy");
        new PlatformManager.ProxyLoginResponse(KwaiLoginType.QQ, caller).onCancel("qq");
        new PlatformManager.ProxyLoginResponse(KwaiLoginType.WEIXIN, caller).onSuccess("code", new Bundle());
        assertEquals(Arrays.asList("handler 2001 denied qq", "caller failed 2001",
                "handler 2002 busy wechat", "caller failed 2002",
                "handler 1002 login cancel by user qq", "caller cancel qq",
                "caller success code"), heard);
    }

    @Test
    public void theKwaiAppIsTriedFirstThenNebulaFromLevelTwo() {
        assertFalse(KwaiOauthManager.isKwaiAppInstalled(context));
        assertFalse(KwaiOauthManager.isKwaiAppSupportAPI(context));
        // A disabled PACKAGE_NAME_KWAI entry at level 1 yields level 0.
        install(KwaiOauthManager.PACKAGE_NAME_KWAI, 1, false);
        assertEquals(0, KwaiOauthManager.getKwaiAppSupportAPILevel(context));
        // Adding a disabled NEBULA entry whose level is the string "3" makes the app count as
        // installed, with level 3 and the NEBULA scheme. validateApp is still false.
        install(KwaiOauthManager.PACKAGE_NAME_NEBULA, "3", false);
        assertTrue(KwaiOauthManager.isKwaiAppInstalled(context));
        assertFalse(KwaiOauthManager.validateApp(context));
        assertEquals(3, KwaiOauthManager.getKwaiAppSupportAPILevel(context));
        assertEquals(KwaiOauthManager.APP_SCHEME_NEBULA, KwaiOauthManager.getOauthScheme());
        // An enabled PACKAGE_NAME_KWAI entry at level 2 is chosen over NEBULA's level 3.
        // validateApp and isKwaiAppSupportAPI become true and the scheme switches to KWAI.
        install(KwaiOauthManager.PACKAGE_NAME_KWAI, 2, true);
        assertTrue(KwaiOauthManager.validateApp(context));
        assertTrue(KwaiOauthManager.isKwaiAppSupportAPI(context));
        assertEquals(KwaiOauthManager.APP_SCHEME_KWAI, KwaiOauthManager.getOauthScheme());
    }

    @Test
    public void bindHandsTheTokenToTheOpenPlatformAppOrFailsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<GameBindKwaiResponse> answers = new ArrayList<>();
        // With no app installed the callback fires at once with 1004, and nothing is started.
        PlatformManager.getInstance().thirdBindKwai(activity, "tok", answers::add);
        assertEquals(1004, answers.get(0).getErrorCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With an enabled NEBULA at level 2 the bind starts the authorization URI carrying the
        // token and the caller's package. No second answer arrives yet because the reply comes
        // back later through an activity result.
        install(KwaiOauthManager.PACKAGE_NAME_NEBULA, 2, true);
        PlatformManager.getInstance().thirdBindKwai(activity, "tok", answers::add);
        assertEquals(1, answers.size());
        assertEquals("ksnebula://authorization?token=tok&package=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBindAnswerCarriesItsCertificationThroughAnIntent() {
        Bundle answer = new Bundle();
        answer.putString("kwai_command", "bind");
        answer.putInt("kwai_response_error_code", 1);
        answer.putString("kwai_response_error_msg", "later");
        // certificate true with can_close true means certification is needed but not forced.
        answer.putString("certification", "{\"certificate\":true,\"can_close\":true}");
        GameBindKwaiResponse sent = new GameBindKwaiResponse();
        sent.fromBundle(answer);
        assertTrue(sent.needCertification());
        assertFalse(sent.isForceCertification());
        Intent intent = new Intent();
        // toIntent followed by fromBundle on the intent's extras keeps the command, code, message
        // and certification.
        sent.toIntent(intent);
        GameBindKwaiResponse received = new GameBindKwaiResponse();
        received.fromBundle(intent.getExtras());
        assertEquals("bind", received.getCommand());
        assertEquals(1, received.getErrorCode());
        assertEquals("later", received.getErrorMsg());
        assertTrue(received.needCertification());
        assertFalse(received.isForceCertification());
        // Reusing received with unparsable JSON leaves its earlier certification in place. A fresh
        // object given the same bundle has null certification info.
        answer.putString("certification", "not json");
        received.fromBundle(answer);
        assertTrue(received.needCertification());
        GameBindKwaiResponse fresh = new GameBindKwaiResponse();
        fresh.fromBundle(answer);
        assertNull(fresh.getCertificationInfo());
    }
}

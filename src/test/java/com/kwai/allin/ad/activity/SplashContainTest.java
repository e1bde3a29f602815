package com.kwai.allin.ad.activity;

import android.view.ViewGroup;

import com.kwai.allin.ad.base.AppUtil;
import com.kwai.common.KwaiGameApplication;
import com.kwai.common.utils.DataUtil;
import com.ralvelio.emoshaoye.ks.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app-start splash waits at most 5 s for an activity to hold it: when none came, the time
 * limit closes it, and an activity started later gets no splash. The splash activity finishes at
 * once when the saved orientation is missing or unreadable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SplashContainTest.SecondRun.class)
public class SplashContainTest {

    /** The app as it starts after a run in which the user agreed and the splash was set up. */
    public static class SecondRun extends KwaiGameApplication {
        @Override
        public void onCreate() {
            DataUtil.saveSPValue("all_in_privacy_agree", "true");
            AppUtil.saveSP(this, "config_splash_show", "true");
            AppUtil.saveSP(this, "config_splash_channel", "vivo");
            AppUtil.saveSP(this, "config_splash_app_id", "105470012");
            AppUtil.saveSP(this, "config_splash_params", "vivo_splash_01");
            AppUtil.saveSP(this, "config_splash_orientation", "1");
            super.onCreate();
        }
    }

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject("{\"ad\":{\"channels\":[{\"ad_sdk\":7,\"app_id\":\"105470012\"}]}}"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void splashWithNoActivityClosesAtItsTimeLimit() throws Exception {
        // the splash task runs at once; no activity comes within its 5 s
        app.run("wait 0", "wait 5000", "start");
        ViewGroup decor = (ViewGroup) app.activity(MainActivity.class).getWindow().getDecorView();
        assertEquals(1, decor.getChildCount());
    }

    @Test
    public void splashActivityWithNoUsableOrientationFinishes() throws Exception {
        for (String orientation : new String[]{"", "x"}) {
            AppUtil.saveSP(RuntimeEnvironment.getApplication(), "config_splash_orientation", orientation);
            SplashContainActivity splash = Robolectric.buildActivity(SplashContainActivity.class).create().get();
            // the framework fails an activity whose onCreate did not call through to super.onCreate
            assertTrue(ReflectionHelpers.<Boolean>getField(splash, "mCalled"));
            assertTrue(splash.isFinishing());
        }
    }
}

package com.kwai.allin.ad.auto.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.activity.SplashContainActivity;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: a first run saves the splash settings (the ad config's splash slot, the game's
 * orientation); with them the next start shows the splash ad over the game's activity
 * (SplashContain) and takes it all away when the ad is dismissed; a splash load
 * with no host shows in SplashContainActivity, which closes with the ad; coming back from the
 * background after more than 2 s tells the game whether a splash is cached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SplashTaskTest.Agreed.class)
public class SplashTaskTest {

    /** The app of a user who agreed to the privacy policy. */
    public static class Agreed extends KwaiGameApplication {
        @Override
        public void onCreate() {
            DataUtil.saveSPValue("all_in_privacy_agree", "true");
            super.onCreate();
        }
    }

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject("{\"ad\":{\"channels\":[{\"ad_sdk\":7,\"app_id\":\"105470012\"}],"
                + "\"positions\":{\"splash\":{\"type\":4,\"hot_reload\":true,\"slots\":[{\"ad_sdk\":7,\"slot_id\":\"vivo_splash_01\"}]}}}}"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startSplashShowsOverTheGameAndClosesWithTheAd() throws Exception {
        // first run: the game turns the start splash on and leaves
        app.run("start");
        ADApi.getApi().setSplashAutoShow(true);
        app.activity(MainActivity.class).finish();
        // next start: the Application's splash task, then the game's activity
        new SplashTask().run();
        app.run("wait 0", "start");
        ViewGroup decor = (ViewGroup) app.activity(MainActivity.class).getWindow().getDecorView();
        assertEquals(3, decor.getChildCount());
        assertTrue(shows(decor, "AD vivo_splash_01"));
        app.run("wait 2900");
        assertTrue(shows(decor, "AD vivo_splash_01"));
        app.run("wait 200");
        assertEquals(1, decor.getChildCount());

        // the splash preload of a registered splash position has no host: its own activity shows it
        final List<String> signals = new ArrayList<>();
        ADApi.getApi().setGameBackgroundSwitchListener(new ADApi.GameBackgroundSwitchListener() {
            @Override
            public void canPlayAD() {
                signals.add("canPlayAD");
            }

            @Override
            public void noCachedAD() {
                signals.add("noCachedAD");
            }
        });
        ADApi.getApi().registerPosition("splash", 4);
        app.run("wait 0", "wait 1500");
        assertEquals(Arrays.asList("[activity] start SplashContainActivity"), app.lines("[activity] start Splash"));
        Activity host = app.activity(SplashContainActivity.class);
        assertTrue(shows(host.getWindow().getDecorView(), "AD vivo_splash_01"));
        app.run("wait 3000");
        assertTrue(host.isFinishing());

        // back from the background: the gap is measured on the wall clock
        app.run("background");
        Thread.sleep(2100);
        app.run("foreground");
        assertEquals(Arrays.asList("noCachedAD"), signals);

        // the saved orientation is the one the game's activity fixes (-1: none)
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ADApi.getApi().init(game);
        assertEquals("-1", AppUtil.getSP(game, "config_splash_orientation"));
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ADApi.getApi().init(game);
        assertEquals("2", AppUtil.getSP(game, "config_splash_orientation"));
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        ADApi.getApi().init(game);
        assertEquals("1", AppUtil.getSP(game, "config_splash_orientation"));
    }
}

/*
 * Starts the app and checks that the game page loads under a visible splash image. The splash is
 * hidden once the page calls jsStopSplash.
 */
package com.ralvelio.emoshaoye.ks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppSession;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the app opens the game page behind the splash image until the page stops it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns the first visible ImageView under the content view, or null once the splash is
     * hidden.
     */
    private ImageView splash() {
        ViewGroup content = app.activity(MainActivity.class).findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE) {
                return (ImageView) child;
            }
        }
        return null;
    }

    @Test
    public void startOpensTheGameUnderTheSplashUntilThePageStopsIt() throws Exception {
        app.run("start");
        // The loaded URL must end with the page name index-ks-android3.html.
        assertTrue(EgretNativeAndroid.current().getUrl().endsWith("index-ks-android3.html"));
        assertTrue(splash() != null);
        // The page's jsStopSplash call is the only thing that hides the splash.
        app.run("js jsStopSplash");
        assertNull(splash());
    }
}

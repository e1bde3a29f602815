/*
 * Starts the app with the network off and checks that the game page stays unloaded while the
 * splash waits. Waiting and a pause and resume do not load it either. Once the network returns,
 * the page loads within the next poll interval and a second toast appears. The splash is still
 * shown afterwards, because only the page stops it.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: an offline start waits behind the splash, polling the network (also after a pause), then
 * enters the game.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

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
     * Returns the first visible ImageView directly under the content view, or null when there is
     * none.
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
    public void offlineStartWaitsForTheNetworkThenEntersTheGame() throws Exception {
        app.run("network off", "start");
        // Starting offline raises exactly one toast.
        assertEquals(1, app.lines("[toast] ").size());
        assertNull(EgretNativeAndroid.current().getUrl());
        // After 3 s and a background and foreground cycle, the page is still not loaded, so
        // polling continues through the pause.
        app.run("wait 3000", "background", "foreground");
        assertNull(EgretNativeAndroid.current().getUrl());
        // 1500 ms after the network returns is enough for a poll to notice it and load the page.
        app.run("network on", "wait 1500");
        assertTrue(EgretNativeAndroid.current().getUrl() != null);
        assertEquals(2, app.lines("[toast] ").size());
        // The page never sent jsStopSplash, so the splash stays visible over it.
        assertTrue(splash() != null);
    }
}

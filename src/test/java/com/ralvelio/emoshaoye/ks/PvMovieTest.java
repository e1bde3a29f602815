/*
 * Starts the intro movie from the page and checks the skip button's timing. The button must be
 * hidden at 2.9 s and visible by 3.1 s. Tapping skip reports pvPlayOver and removes the button. A
 * second run left for 4 s ends by itself, reports again and removes the movie view.
 */
package com.ralvelio.emoshaoye.ks;

import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 5: the intro movie overlay, its skip button and the end report. */
@RunWith(RobolectricTestRunner.class)
public class PvMovieTest {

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
    public void movieShowsSkipAfterThreeSecondsAndReportsItsEnd() throws Exception {
        app.run("start", "js startPvMovie");
        View skip = app.activity(MainActivity.class).findViewById(R.id.btnSkip);
        assertEquals(View.GONE, skip.getVisibility());
        // 2900 ms and then 200 ms more bracket the 3 s point at which the skip button appears.
        app.run("wait 2900");
        assertEquals(View.GONE, skip.getVisibility());
        app.run("wait 200");
        assertEquals(View.VISIBLE, skip.getVisibility());
        app.run("tap 跳过");
        assertEquals(Arrays.asList("[js] pvPlayOver()"), app.lines("[js] pvPlayOver"));
        // The button is removed from the view tree, not just hidden, so findViewById returns null.
        assertNull(app.activity(MainActivity.class).findViewById(R.id.btnSkip));

        // played to its end, the movie closes by itself
        app.run("js startPvMovie", "wait 4000");
        // The count is two: one report from the skip and one from the natural end.
        assertEquals(2, app.lines("[js] pvPlayOver").size());
        assertNull(app.activity(MainActivity.class).findViewById(R.id.customerView));
    }
}

/*
 * Loads banners by type 0 through the ad API on a landscape session. It checks where each banner
 * lands on the game activity's decor view, its size, and its visibility as its handler is shown,
 * hidden and dismissed. loadBanner records every callback in the shared events list and every
 * handler in the handlers list, in arrival order, so later assertions index them by load order.
 * Each new banner is taken as the decor child at the old child count, so the test relies on a load
 * adding exactly one view at the end.
 */
package com.kwai.allin.ad.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Position;
import com.ralvelio.emoshaoye.ks.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: a banner loaded by type with the channel's own slot sits on the decor view at its
 * Position, hidden until shown; hide, show, dismiss and the user's close. The banner is as wide as
 * the window's short side less the side margins (landscape here, so the short side is the height).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VivoBannerTest {

    private AppSession app;
    /**
     * These lists are shared by both loads in the test: the first banner's handler is at index 0
     * and the second's at index 1.
     */
    private final List<String> events = new ArrayList<>();
    private final List<ADHandler> handlers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    private View loadBanner(Position position) throws Exception {
        ViewGroup decor = (ViewGroup) app.activity(MainActivity.class).getWindow().getDecorView();
        int before = decor.getChildCount();
        // An empty position name, with a Position in the params map, asks for a banner of type 0
        // placed by that Position.
        ADApi.getApi().loadAdByType("", 0, Collections.<String, Object>singletonMap("position", position), new OnADSceneListener() {
            @Override
            public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler handler) {
                events.add("load " + slotId + " " + code);
                handlers.add(handler);
            }

            @Override
            public void onAdShow(String channel, String slotId) {
                events.add("show");
            }

            @Override
            public void onAdClick(String channel, String slotId) {
            }

            @Override
            public void onAdClose(String channel, String slotId) {
                events.add("close");
            }

            @Override
            public void onAdCompletion(String channel, int code, String msg) {
            }

            @Override
            public void onAdReward(String channel, String slotId, int code, String msg) {
            }
        });
        // The load finishes on a later scheduler step, so the view is attached only after this
        // wait.
        app.run("wait 100");
        assertEquals(before + 1, decor.getChildCount());
        return decor.getChildAt(before);
    }

    @Test
    public void bannerSitsAtItsPositionAndShowsHidesAndDismisses() throws Exception {
        app.run("start", "tap 同意", "grant", "wait 3000");
        ViewGroup decor = (ViewGroup) app.activity(MainActivity.class).getWindow().getDecorView();
        // Landscape gives a 470 by 320 decor view, so the short side is the height, 320.
        assertEquals(470, decor.getWidth());
        assertEquals(320, decor.getHeight());

        Position position = new Position(Gravity.BOTTOM);
        position.marginLeft = 20;
        position.marginRight = 30;
        position.marginBottom = 10;
        View banner = loadBanner(position);
        assertEquals(Arrays.asList("load vivo_banner_01 0"), events);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // The width is the short side less the side margins, 320 - 20 - 30 = 270; the height keeps
        // a 600:90 ratio, 270 * 90 / 600 = 40 in integer maths.
        assertEquals(270, params.width);
        assertEquals(270 * 90 / 600, params.height);
        // BOTTOM is combined with LEFT, so the left margin is measured from the left edge.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
        assertEquals(Arrays.asList(20, 0, 30, 10), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // A banner that is loaded but not yet shown keeps its place in the layout while invisible.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        ADHandler handler = handlers.get(0);
        assertTrue(handler.show(app.activity(MainActivity.class)));
        app.run("wait 100");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(handler.isHidden());
        assertEquals("show", events.get(1));
        // Hiding uses GONE, unlike the INVISIBLE of a banner that has not been shown yet.
        handler.setHidden(true);
        assertTrue(handler.isHidden());
        assertEquals(View.GONE, banner.getVisibility());
        handler.setHidden(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // dismiss detaches the view and reports close through the same listener.
        handler.dismiss();
        assertNull(banner.getParent());
        assertEquals(Arrays.asList("load vivo_banner_01 0", "show", "close"), events);

        // without side margins the banner keeps its gravity and takes the whole short side
        View top = loadBanner(new Position(Gravity.TOP));
        params = (FrameLayout.LayoutParams) top.getLayoutParams();
        assertEquals(320, params.width);
        // The height follows the same ratio on the full width: 320 * 90 / 600 = 48.
        assertEquals(48, params.height);
        // Without side margins, no LEFT is added to the gravity.
        assertEquals(Gravity.TOP, params.gravity);

        // the user closes a shown banner: it leaves the window
        assertTrue(handlers.get(1).show(app.activity(MainActivity.class)));
        // The wait lets the shown banner reach the screen before the close tap.
        app.run("wait 100", "tap Close");
        assertNull(top.getParent());
    }
}

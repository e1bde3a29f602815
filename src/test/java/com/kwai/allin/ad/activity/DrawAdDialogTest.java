/*
 * Builds a DrawAdDialog directly on the game's started activity and gives it a plain TextView as
 * the ad. It then inspects the window and the view tree the dialog builds around that view. The
 * session gets empty server data, because no ad config is needed.
 */
package com.kwai.allin.ad.activity;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelio.emoshaoye.ks.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 19: the draw ad dialog shows the ad view full screen with a close image; a null view closes it. */
@RunWith(RobolectricTestRunner.class)
public class DrawAdDialogTest {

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
    public void drawDialogShowsTheAdFullScreenAndCloses() throws Exception {
        app.run("start");
        MainActivity activity = app.activity(MainActivity.class);
        DrawAdDialog dialog = new DrawAdDialog(activity, true);
        TextView ad = new TextView(activity);
        ad.setText("DRAW AD");
        dialog.setAdView(ad);
        dialog.show();
        app.run("wait 100");
        // Only the last dialog line is compared, so dialogs logged earlier in the session do not
        // matter.
        assertEquals("[dialog] DRAW AD", app.lines("[dialog] ").get(app.lines("[dialog] ").size() - 1));
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        // The ad's parent is the dialog's content root. The ad is its first child, stretched to
        // the parent's width, and the close image is the second child.
        ViewGroup root = (ViewGroup) ad.getParent();
        assertEquals(2, root.getChildCount());
        assertSame(ad, root.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        assertTrue(root.getChildAt(1) instanceof ImageView);
        // performClick returns true only when a click listener ran, and that listener must have
        // dismissed the dialog.
        assertTrue(root.getChildAt(1).performClick());
        assertFalse(dialog.isShowing());

        dialog.setAdView(ad);
        dialog.show();
        assertTrue(dialog.isShowing());
        // Calling setAdView(null) on a showing dialog dismisses it rather than leaving an empty
        // window.
        dialog.setAdView(null);
        assertFalse(dialog.isShowing());
    }
}

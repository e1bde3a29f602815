/*
 * Sends JSReady from the page and checks that exactly two JS calls come back: the device info,
 * then the native version.
 */
package com.ralvelio.emoshaoye.ks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: JSReady answers with the device info and the native version. */
@RunWith(RobolectricTestRunner.class)
public class JsReadyTest {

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
    public void jsReadySendsDeviceInfoAndVersion() throws Exception {
        app.run("start", "js JSReady");
        assertEquals(2, app.lines("[js] ").size());
        // The device info is three groups of digits joined by underscores.
        assertTrue(app.lines("[js] ").get(0).matches("\\[js] initDeviceInfo\\(\\d+_\\d+_\\d+\\)"));
        assertEquals("[js] openSummer(false#2)", app.lines("[js] ").get(1));
    }
}

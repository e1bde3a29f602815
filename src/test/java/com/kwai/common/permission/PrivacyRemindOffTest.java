/*
 * Checks that setting the privacy_remind property to "false" before "start" skips the consent
 * dialog and the permission request, while the "vivo" ad channel is still registered and drift ads
 * are still requested.
 */
package com.kwai.common.permission;

import com.kwai.allin.ad.ADApi;
import com.kwai.common.GlobalData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: with privacy reminding off, the ads load as soon as the SDK init gives its result. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRemindOffTest {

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
    public void withRemindingOffTheAdsLoadWithoutAsking() throws Exception {
        // Set before "start" so the launch sees the property. Unlike PrivacyConsentTest, no tap or
        // grant happens before the ad checks.
        GlobalData.getProperties().setProperty("privacy_remind", "false");
        app.run("start");
        assertTrue(app.lines("[dialog] 温馨提示").isEmpty());
        assertTrue(app.lines("[permission] ").isEmpty());
        assertTrue(ADApi.CHANNEL.containsKey("vivo"));
        assertFalse(app.lines("[server] GET /app/ad/drift/v2?").isEmpty());
    }
}

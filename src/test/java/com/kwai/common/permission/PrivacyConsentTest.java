/*
 * Runs one AppSession through a first launch in which the user agrees. "start" shows the consent
 * dialog with no ad channel yet. Tapping "同意" saves consent, opens
 * AllInImeiPermissionRequestActivity with the configured phone-state hint, asks for
 * READ_PHONE_STATE once and registers the "vivo" ad channel. After "grant" that activity finishes,
 * and the reward-video ad position is fetched only about three seconds after agreeing. A second
 * "start" reads the saved consent instead of asking again.
 */
package com.kwai.common.permission;

import com.kwai.allin.ad.ADApi;
import com.kwai.common.utils.DataUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: agreeing to the privacy policy saves it, asks for the phone state and loads the ads. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // The single READ_PHONE_STATE entry's desc is the exact text the "[dialog] 电话" line must
        // show after agreeing.
        app = new AppSession(new JSONObject("{\"permission\":{\"permissions\":[{\"permission\":"
                + "\"android.permission.READ_PHONE_STATE\",\"desc\":\"电话权限：保障帐号安全\"}]}}"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Counts only drift requests whose query names the rewardvideo position, so requests for other
     * positions do not satisfy the timing check.
     */
    private int driftRequests() {
        int count = 0;
        for (String line : app.lines("[server] GET /app/ad/drift/v2?")) {
            count += line.contains("position_name=rewardvideo") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void agreeingSavesConsentAsksForThePhoneStateAndLoadsTheAds() throws Exception {
        app.run("start");
        assertEquals(1, app.lines("[dialog] 温馨提示").size());
        assertTrue(ADApi.CHANNEL.isEmpty());

        app.run("tap 同意");
        assertEquals("true", DataUtil.getSPValue("all_in_privacy_agree"));
        assertEquals(1, app.lines("[activity] start AllInImeiPermissionRequestActivity").size());
        assertEquals(Arrays.asList("[dialog] 电话权限：保障帐号安全"), app.lines("[dialog] 电话"));
        assertEquals(Arrays.asList("[permission] asked android.permission.READ_PHONE_STATE"), app.lines("[permission] "));
        assertTrue(ADApi.CHANNEL.containsKey("vivo"));

        app.run("grant");
        assertEquals(1, app.lines("[activity] finish AllInImeiPermissionRequestActivity").size());
        // the reward position parked while waiting is registered 3 s after agreeing
        app.run("wait 2800");
        // 2800 ms after the grant is still short of the 3 s delay, so there is no request yet. The
        // further 300 ms crosses it.
        assertEquals(0, driftRequests());
        app.run("wait 300");
        assertTrue(driftRequests() > 0);

        // the next start reads the saved consent and shows no dialog
        app.run("start");
        // MainActivity has now started twice, but the consent dialog count stays at 1 from the
        // first launch.
        assertEquals(2, app.lines("[activity] start MainActivity").size());
        assertEquals(1, app.lines("[dialog] 温馨提示").size());
    }
}

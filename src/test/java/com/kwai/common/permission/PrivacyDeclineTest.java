/*
 * Walks the decline path twice in one session. "不同意" opens a reconsider dialog starting "提示 |
 * 您需要同意", and "去同意" returns to the consent dialog. Declining again and tapping "暂不" finishes
 * MainActivity and kills the process. The test then checks that consent stays false, no permission
 * was asked and no ad channel was registered. It also checks the exact order of the privacy-policy
 * events the session's server received.
 */
package com.kwai.common.permission;

import android.os.Process;

import com.kwai.allin.ad.ADApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: declining asks to reconsider; "去同意" shows the policy again, "暂不" exits the app. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDeclineTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // An empty config gives no permission hints, and none are needed on this path.
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void decliningOffersTheConsentAgainOrExits() throws Exception {
        app.run("start", "tap 不同意");
        assertEquals(1, app.lines("[dialog] 提示 | 您需要同意").size());

        app.run("tap 去同意");
        // The count of 2 includes the first consent dialog from "start".
        assertEquals(2, app.lines("[dialog] 温馨提示").size());

        app.run("tap 不同意", "tap 暂不");
        assertEquals(1, app.lines("[activity] finish MainActivity").size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PermissionRemindManager.getInstance().getPrivacyAgreeState());
        assertTrue(app.lines("[permission] ").isEmpty());
        assertTrue(ADApi.CHANNEL.isEmpty());

        List<String> events = new ArrayList<>();
        // Iterates while holding the list's own monitor, so an add by code synchronizing on the
        // same list cannot interleave with the loop.
        synchronized (app.server.events) {
            for (JSONObject event : app.server.events) {
                if (event.getString("event").startsWith("allin_sdk_privacy_policy_")) {
                    // substring(25) drops the 25-character "allin_sdk_privacy_policy_" prefix,
                    // leaving names like "show" and "disagree".
                    events.add(event.getString("event").substring(25));
                }
            }
        }
        assertEquals(Arrays.asList("show", "disagree", "reconfirmation", "reconfirmation_agree",
                "show", "disagree", "reconfirmation", "reconfirmation_disagree"), events);
    }
}

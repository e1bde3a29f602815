package com.ralvelio.emoshaoye.ks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** ReportUtil's rules, as the events reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new JSONObject());
        // These statics persist across tests in the same process, so they must be set again each
        // time.
        ReportUtil.level = 1;
        ReportUtil.appMarket = "vivo";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The game's events (capitalised names; the SDK's own start with allin_sdk_) once count of them
     * arrived, each as "name key=value ..." for the keys given that it carries.
     */
    private List<String> events(int count, String keys) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 200 && found.size() < count; i++) {
            Thread.sleep(50);
            found.clear();
            for (JSONObject event : server.events.toArray(new JSONObject[0])) {
                JSONObject params = event.getJSONObject("params");
                if (!Character.isUpperCase(event.getString("event").charAt(0))) {
                    continue;
                }
                StringBuilder line = new StringBuilder(event.getString("event"));
                for (String key : keys.split(",")) {
                    if (params.has(key)) {
                        line.append(' ').append(key).append('=').append(params.getString(key));
                    }
                }
                found.add(line.toString());
            }
        }
        return found;
    }

    @Test
    public void actionTypeTwoIsStepFifteenAndSceneFiftyHasNoAdPath() throws Exception {
        // Type 2 maps to AdStep 15 with position 8, while "50#1#9" gives only an Actionflow,
        // because scene 50 produces no AdPath.
        ReportUtil.reportAction("12#2#8");
        ReportUtil.reportAction("50#1#9");
        assertEquals(Arrays.asList("AdPath AdStep=15 Position=8", "Actionflow ActionScene=12 ActionType=2 ActionId=8",
                "Actionflow ActionScene=50 ActionType=1 ActionId=9"), events(3, "AdStep,Position,ActionScene,ActionType,ActionId"));
    }

    @Test
    public void adProductFollowsTheSource() throws Exception {
        // The ad source picks AdProduct: kwai 1, bytedance 2, gdt 3. A gain with a null source
        // gets 0.
        ReportUtil.reportAdPath("7", "s1", "kwai", "shop", 2);
        ReportUtil.reportAdPath("7", "s1", "bytedance", "shop", 2);
        ReportUtil.reportAdPath("7", "s1", "gdt", "shop", 2);
        ReportUtil.reportAdGain("s1", null, "shop");
        assertEquals(Arrays.asList("AdPath AdProduct=1", "AdPath AdProduct=2", "AdPath AdProduct=3", "AdGain AdProduct=0"),
                events(4, "AdProduct"));
    }

    @Test
    public void levelUpIsCarriedByLaterEvents() throws Exception {
        // After this, the following Actionflow also carries Level 5.
        ReportUtil.reportLevelUp(5);
        ReportUtil.reportAction("12#3#1");
        assertEquals(Arrays.asList("LevelUp Level=5 PackageChannel=vivo", "Actionflow Level=5 PackageChannel=vivo"),
                events(2, "Level,PackageChannel"));
    }

    @Test
    public void onlyLogoutCarriesItsDurationInWholeSeconds() throws Exception {
        // An elapsed time of 1500 ms plus the run time is reported as Duration 2.0. The Login
        // event that follows has no Duration.
        ReportUtil.startTime = System.currentTimeMillis() - 1500;
        ReportUtil.reportLogin("Logout");
        ReportUtil.reportLogin("Login");
        assertEquals(Arrays.asList("Logout Level=1 Duration=2.0", "Login Level=1"), events(2, "Level,Duration"));
    }
}

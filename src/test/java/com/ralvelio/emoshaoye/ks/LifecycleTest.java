/*
 * Checks that MainActivity passes a permission result and a new intent on to the SDK. The session
 * is configured with a storage hint for the permission reminder. A storage request through
 * PermissionRemindManager shows that hint as a dialog, and a grant closes it. A launchData intent
 * then sets the cloud auth code.
 */
package com.ralvelio.emoshaoye.ks;

import android.Manifest;

import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.permission.PermissionRemindManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 10: MainActivity hands the permission result and a new intent on to the SDK. The game asks
 * for storage through the SDK on its own activity (a short caller: the game never asks itself).
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // The desc text is what the reminder dialog shows, which the [dialog] 存储 match relies on.
        JSONObject hint = new JSONObject().put("permission", Manifest.permission.WRITE_EXTERNAL_STORAGE).put("desc", "存储权限：保存游戏资源");
        app = new AppSession(new JSONObject().put("permission", new JSONObject().put("permissions", new JSONArray().put(hint))));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void permissionResultAndNewIntentReachTheSdk() throws Exception {
        app.run("start", "tap 同意", "grant");
        MainActivity main = app.activity(MainActivity.class);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The SDK's request is what raises the reminder dialog; the activity's own request with
        // code 7 then produces the result that MainActivity hands on.
        PermissionRemindManager.getInstance().requestPermissions(main, storage, null);
        main.requestPermissions(storage, 7);
        app.run("wait 100");
        assertEquals(Arrays.asList("[dialog] 存储权限：保存游戏资源"), app.lines("[dialog] 存储"));
        // Dialogs may have closed earlier in the session, so the count is taken first and only the
        // one extra close is asserted.
        int closed = app.lines("[dialog] closed").size();
        app.run("grant");
        assertEquals(closed + 1, app.lines("[dialog] closed").size());

        // The runMode, providerId and authCode fields arrive as JSON in the launchData extra; only
        // the auth code is read back.
        app.run("newintent launchData={\"runMode\":0,\"providerId\":0,\"authCode\":\"k7\"}");
        assertEquals("k7", CloudRunMode.getAuthCode());
    }
}

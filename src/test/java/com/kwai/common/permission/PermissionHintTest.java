/*
 * Tests the hint dialog that PermissionRemindManager shows while runtime permissions are
 * requested, and its check of the saved privacy consent. setUp gives the AppSession a config with
 * one hint text for each of the six permissions, loads that list into PermissionModel and builds a
 * bare activity. Each test then requests permissions and lets the session clock run. The result
 * helper feeds grants back, and the test checks which dialogs are still showing. The hint text is
 * read from the first child of the dialog's content view.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12 (the hint shown while permissions are asked) and the rules of the consent and hints. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHintTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String CAMERA = Manifest.permission.CAMERA;

    private AppSession app;
    private Activity activity;
    private final PermissionRemindManager manager = PermissionRemindManager.getInstance();

    @Before
    public void setUp() throws Exception {
        JSONArray hints = new JSONArray();
        for (String permission : new String[]{PHONE, READ, WRITE, COARSE, FINE, CAMERA}) {
            // substring(19) drops the 19-character "android.permission." prefix, so CAMERA gets
            // the desc "hint CAMERA" and the expected texts below can use the short names.
            hints.put(new JSONObject().put("permission", permission).put("desc", "hint " + permission.substring(19)));
        }
        app = new AppSession(new JSONObject().put("permission", new JSONObject().put("permissions", hints)));
        // Runs before the activity is built and is followed by a 100 ms wait, so the hint list is
        // in place before any test requests permissions.
        PermissionModel.getInstance().requestPermissionsInfo("", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.run("wait 100");
    }

    @After
    public void tearDown() {
        app.close();
    }

    private void result(String... permissions) throws Exception {
        // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED for each name.
        // Calling with no names sends two empty arrays, which is the interrupted result.
        manager.onRequestPermissionsResult(activity, 1, permissions, new int[permissions.length]);
        app.run("wait 100");
    }

    private static String text(Dialog dialog) {
        // Relies on the dialog's content view having a TextView as its first child. Any other
        // layout fails here with a ClassCastException.
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void requestShowsOneHintWithoutTheNarrowerPermissionsAndItsResultClosesIt() throws Exception {
        // Four names are asked, but the hint lists only WRITE and FINE, joined by a newline in
        // request order. READ and COARSE add no line of their own while their wider partner is
        // asked too, and all lines share one dialog.
        String[] asked = {READ, WRITE, COARSE, FINE};
        manager.requestPermissions(activity, asked, null);
        app.run("wait 100");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("hint WRITE_EXTERNAL_STORAGE\nhint ACCESS_FINE_LOCATION", text(hint));

        result(asked);
        assertFalse(hint.isShowing());
    }

    @Test
    public void onlyTheResultForAllTheRequestedNamesClosesTheHint() throws Exception {
        manager.requestPermissions(activity, new String[]{CAMERA, WRITE}, null);
        app.run("wait 100");
        Dialog hint = ShadowDialog.getLatestDialog();
        // A result naming only CAMERA leaves the hint open because WRITE was asked as well. The
        // second result names both and closes it.
        result(CAMERA);
        assertTrue(hint.isShowing());
        result(CAMERA, WRITE);
        assertFalse(hint.isShowing());
    }

    @Test
    public void anInterruptedResultClosesAllButThePhoneStateHint() throws Exception {
        manager.requestPermissions(activity, new String[]{PHONE}, null);
        app.run("wait 100");
        Dialog phone = ShadowDialog.getLatestDialog();
        manager.requestPermissions(activity, new String[]{CAMERA}, null);
        app.run("wait 100");
        Dialog camera = ShadowDialog.getLatestDialog();
        assertEquals("hint CAMERA", text(camera));

        // An empty result closes the CAMERA hint but leaves the earlier READ_PHONE_STATE hint
        // open. Only a result that names PHONE closes that one.
        result();
        assertFalse(camera.isShowing());
        assertTrue(phone.isShowing());
        result(PHONE);
        assertFalse(phone.isShowing());
    }

    @Test
    public void consentCountsOnlyWhenSavedAsTrue() throws Exception {
        // The consent dialog needs a main activity to attach to, so it is set before the SDK
        // reports itself as initialised.
        GlobalData.setMainActivity(activity);
        manager.setPrivacyRemind(true);
        // The exact string "true" counts as consent, so no "温馨提示" dialog appears. "TRUE" below
        // does not count, and the dialog is shown once.
        DataUtil.saveSPValue("all_in_privacy_agree", "true");
        manager.setSdkIsInit(true);
        app.run("wait 100");
        assertTrue(app.lines("[dialog] 温馨提示").isEmpty());

        DataUtil.saveSPValue("all_in_privacy_agree", "TRUE");
        manager.setSdkIsInit(true);
        app.run("wait 100");
        assertEquals(1, app.lines("[dialog] 温馨提示").size());
    }
}

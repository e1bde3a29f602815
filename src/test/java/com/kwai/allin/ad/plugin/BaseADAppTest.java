package com.kwai.allin.ad.plugin;

import android.content.Context;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.base.IAD;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 20: the Application asks Pm for the all_plugin plug-ins; with none the load reports its error
 * and the app's own channel is loaded as usual; a plug-in found later makes the channel classes
 * its class loader finds the channels (the plug-in file here holds no classes of its own, so its
 * loader finds the app's).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseADAppTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static List<String> pluginLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plugin")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void missingPluginIsReportedAndFoundOnesBecomeChannels() throws Exception {
        assertEquals("plugin load error:no plugin found in all_plugin", pluginLog().get(pluginLog().size() - 1));
        app.run("start", "tap 同意", "wait 100");
        IAD own = ADApi.getApi().getAllChannelImpl().get("vivo");
        assertTrue(own != null);

        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "all_plugin");
        assertTrue(dir.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "ads.jar")))) {
            zip.putNextEntry(new ZipEntry("plugin.txt"));
            zip.closeEntry();
        }
        new BaseADApp().onProxyAttachBaseContext(context);
        assertEquals("plugin load finish", pluginLog().get(pluginLog().size() - 3));
        IAD loaded = ADApi.getApi().getAllChannelImpl().get("vivo");
        assertNotSame(own, loaded);
        assertSame(loaded, ADApi.getApi().getDefault());
    }
}

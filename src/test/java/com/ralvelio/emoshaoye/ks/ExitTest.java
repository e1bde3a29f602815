/*
 * Drives the back key on MainActivity and checks which exit prompt appears. While the SDK plug-in
 * is loaded, the channel's prompt is shown. Cancelling it logs the prompt and an exit error, and
 * the activity stays open. With the SDK plug-in removed from AllInServer, the game shows its own
 * dialog. After the saved plug-in is put back, confirming the channel prompt finishes
 * MainActivity.
 */
package com.ralvelio.emoshaoye.ks;

import com.kwai.common.AllInServer;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.ISdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 9: the back key shows the channel's exit prompt (cancel keeps the game, confirm finishes it);
 * with no channel prompt the game asks itself. Its own confirm ends the process, so it is not tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns the MainActivity log messages that start with 退出, which are the exit results the
     * game logs.
     */
    private List<String> exitLog() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.startsWith("退出")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        app.run("start", "tap 同意", "grant", "back");
        assertEquals(Arrays.asList("[dialog] 退出游戏 | 确定要退出游戏吗？ | 退出 | 取消"), app.lines("[dialog] 退"));
        app.run("tap 取消");
        // Cancelling is logged as the prompt having shown (true) and then as exit error 4002.
        assertEquals(Arrays.asList("退出弹窗：true", "退出游戏错误：4002"), exitLog());
        assertFalse(app.activity(MainActivity.class).isFinishing());

        // a build whose channel offers no prompt
        ISdk sdk = AllInServer.getInstance().getSdk();
        IUserImpl user = AllInServer.getInstance().getUser();
        // Keeps the user plug-in but drops the SDK one, so no channel prompt exists and the game
        // must ask with its own dialog.
        AllInServer.getInstance().setPlugins(null, user, null);
        app.run("back");
        assertEquals(Arrays.asList("[dialog] 提示 | 你确定退出游戏吗？ | 确定 | 取消"), app.lines("[dialog] 提示"));
        app.run("tap 取消");
        assertFalse(app.activity(MainActivity.class).isFinishing());

        // Puts back the SDK plug-in saved above, so the next back key shows the channel prompt
        // again.
        AllInServer.getInstance().setPlugins(sdk, user, null);
        app.run("back", "tap 退出");
        assertEquals(Arrays.asList("[activity] finish MainActivity"), app.lines("[activity] finish MainActivity"));
    }
}

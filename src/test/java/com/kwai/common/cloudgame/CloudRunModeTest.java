/*
 * Runs cloud run mode end to end against a fake data service bound through Robolectric. The launch
 * data in the start command turns the mode on and binds the service, outgoing data is framed into
 * bytes and passed to sendData, and framed bytes pushed through the listener the app registered
 * come back as commands. The fake keeps every sent array and the app's listener in fields, so the
 * test can check the first and drive the second.
 */
package com.kwai.common.cloudgame;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.privilin.cloud.dataserver.IDataChannel;
import com.privilin.cloud.dataserver.IDataChannelListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: launch data turns on cloud run mode; data goes to provider 3's service and comes back. */
@RunWith(RobolectricTestRunner.class)
public class CloudRunModeTest {

    private AppSession app;
    /**
     * Every byte array the app hands to the fake service, in order.
     */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Set when the app registers with the fake service; volatile so a write from another thread is
     * seen by the test.
     */
    private volatile IDataChannelListener appListener;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
        // Robolectric answers a bindService for this action and package with the given stub, so
        // binding succeeds without a real service.
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.privilin.cloud.dataserver.BINDER").setPackage("com.privilin.cloud.dataserver"),
                new ComponentName("com.privilin.cloud.dataserver", "DataService"),
                new IDataChannel.Stub() {
                    @Override
                    public void setDataListener(IDataChannelListener listener) {
                        appListener = listener;
                    }

                    @Override
                    public int sendData(byte[] data) {
                        sent.add(data);
                        return 0;
                    }
                });
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Tag AC DF, key length (2 bytes), value length (4 bytes), key, value; big-endian, UTF-8. */
    private static byte[] frame(String cmd, String data) {
        byte[] key = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] value = data.getBytes(StandardCharsets.UTF_8);
        // 8 header bytes, then key and value; for game.ping and {"n":1} that is 8 + 9 + 7 = 24
        // bytes, and ByteBuffer writes the lengths big-endian by default.
        return ByteBuffer.allocate(8 + key.length + value.length).put((byte) 0xAC).put((byte) 0xDF)
                .putShort((short) key.length).putInt(value.length).put(key).put(value).array();
    }

    @Test
    public void launchDataConnectsTheProviderBothWays() throws Exception {
        assertFalse(CloudRunMode.isOn());
        // Run mode 1 with provider 3 turns the mode on, stores code-1 and binds the service, which
        // receives the app's listener.
        app.run("start launchData={\"runMode\":1,\"providerId\":3,\"authCode\":\"code-1\"}");
        assertTrue(CloudRunMode.isOn());
        assertEquals("code-1", CloudRunMode.getAuthCode());
        assertNotNull(appListener);

        // sendData returns true and the service gets exactly the frame this test builds, so both
        // sides agree on the layout.
        assertTrue(CloudRunMode.sendData("game.ping", "{\"n\":1}"));
        assertEquals(1, sent.size());
        assertArrayEquals(frame("game.ping", "{\"n\":1}"), sent.get(0));

        final List<String> received = new ArrayList<>();
        CloudRunMode.addAllInCloudReceivedDataListener(new AllInCloudReceivedDataListener() {
            @Override
            public boolean isAcceptedCmd(String cmd) {
                return "game.pong".equals(cmd);
            }

            @Override
            public void onCloudReceivedData(String cmd, String bizData) {
                received.add(cmd + " " + bizData);
            }
        });
        final int[] changes = new int[1];
        CloudRunMode.addCloudAuthCodeChangeListener(() -> changes[0]++);
        // The value is multi-byte UTF-8, so its length field counts bytes, not characters;
        // game.other is refused by isAcceptedCmd and dropped.
        appListener.onReceiveData(frame("game.pong", "好的"));
        appListener.onReceiveData(frame("game.other", "x"));
        // The auth code frame replaces the code and fires the change listener once.
        appListener.onReceiveData(frame("KWAI.CGAME.NEW.AUTHCODE", "{\"authCode\":\"code-2\"}"));
        assertEquals(Arrays.asList("game.pong 好的"), received);
        assertEquals("code-2", CloudRunMode.getAuthCode());
        assertEquals(1, changes[0]);
    }
}

/*
 * Round-trips a command and its data through CloudGameDataBytesUtils.toUpBytes and
 * pareseDownBytes, and checks that truncated or damaged frames parse to null.
 */
package com.kwai.opensdk.allin.cloudgame;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The data channel's framing: what goes up parses back down, and broken frames give nothing. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameDataBytesUtilsTest {

    @Test
    public void aFrameParsesBackToItsCmdAndData() {
        String cmd = "KWAI.云.cmd";
        String data = "{\"名字\":\"数据\"}";
        byte[] frame = CloudGameDataBytesUtils.toUpBytes(cmd, data);
        // The frame is 8 header bytes plus the UTF-8 byte lengths, not char counts. "KWAI.云.cmd"
        // is 10 chars but 12 bytes because 云 takes 3 bytes.
        assertEquals(8 + cmd.getBytes(StandardCharsets.UTF_8).length + data.getBytes(StandardCharsets.UTF_8).length, frame.length);
        assertEquals(new Pair<>(cmd, data), CloudGameDataBytesUtils.pareseDownBytes(frame));

        // An empty command yields no frame at all.
        assertNull(CloudGameDataBytesUtils.toUpBytes("", "data"));
    }

    @Test
    public void aBrokenFrameGivesNothing() {
        byte[] frame = CloudGameDataBytesUtils.toUpBytes("cmd", "data");
        // A frame one byte short is rejected. So is one with its first byte zeroed, and so is a
        // 3-byte array, which is shorter than the 8-byte header.
        assertNull(CloudGameDataBytesUtils.pareseDownBytes(Arrays.copyOf(frame, frame.length - 1)));
        frame[0] = 0;
        assertNull(CloudGameDataBytesUtils.pareseDownBytes(frame));
        assertNull(CloudGameDataBytesUtils.pareseDownBytes(new byte[]{(byte) 0xAC, (byte) 0xDF, 0}));
    }
}

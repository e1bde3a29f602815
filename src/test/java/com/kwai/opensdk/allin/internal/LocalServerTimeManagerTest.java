/*
 * Tests LocalServerTimeManager as if across app processes. newProcess builds a fresh instance each
 * time, so only what PreferenceUtil saved carries over. initServerTime stores a server time, and
 * getServerTime(true) adds the elapsed clock time since then. init(context) restores the saved
 * value, but only while its stored server-to-local offset still roughly matches. pass advances
 * Robolectric's main-looper clock, which moves SystemClock.elapsedRealtime too.
 */
package com.kwai.opensdk.allin.internal;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.kwai.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the server time follows the elapsed clock and a later process reads the saved one. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTimeManagerTest {

    /**
     * Fixed server time in milliseconds. The tests compare against it plus known offsets.
     */
    private static final long T = 1700000000000L;

    private final Context context = RuntimeEnvironment.getApplication();

    /** The manager as a new process of the app has it: nothing set yet. */
    private static LocalServerTimeManager newProcess() throws Exception {
        // Reflection with setAccessible reaches the no-argument constructor even when it is not
        // public. This bypasses any shared instance, so no in-memory state leaks between the
        // "processes".
        Constructor<LocalServerTimeManager> constructor = LocalServerTimeManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void pass(long ms) {
        // idleFor on the paused main looper advances Robolectric's clock by exactly ms, which is
        // the elapsed time getServerTime adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theServerTimeFollowsTheElapsedClockAndOutlivesTheProcess() throws Exception {
        LocalServerTimeManager first = newProcess();
        first.initServerTime(context, T);
        pass(5000);
        assertEquals(T + 5000, first.getServerTime(true));
        pass(1000);
        LocalServerTimeManager later = newProcess();
        later.init(context);
        // 5000 ms passed in the first process and 1000 more before the second, so the restored
        // time is T + 6000.
        assertEquals(T + 6000, later.getServerTime(true));
    }

    @Test
    public void onlyTheFirstServerTimeCounts() throws Exception {
        LocalServerTimeManager manager = newProcess();
        manager.initServerTime(context, T);
        // A second server time is ignored, both in memory and in what a later process restores.
        manager.initServerTime(context, T + 60000);
        assertEquals(T, manager.getServerTime(true));
        LocalServerTimeManager later = newProcess();
        later.init(context);
        assertEquals(T, later.getServerTime(true));
    }

    @Test
    public void withoutAServerTimeTheAnswerIsZeroOrTheLocalClock() throws Exception {
        LocalServerTimeManager manager = newProcess();
        manager.init(context);
        // With nothing saved, getServerTime(true) is 0 and getServerTime(false) is the wall clock.
        // The exact match relies on Robolectric's clock not moving between the two reads.
        assertEquals(0, manager.getServerTime(true));
        assertEquals(System.currentTimeMillis(), manager.getServerTime(false));
        // An unparsable saved value gives 0 rather than an exception.
        PreferenceUtil.saveServerTime(context, "not json");
        manager.init(context);
        assertEquals(0, manager.getServerTime(true));
    }

    @Test
    public void aSavedTimeIsTrustedOnlyWhileItsOffsetToTheLocalClockHolds() throws Exception {
        long now = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        // serverAndLocalTimeInterval is set to T - now plus a margin. A 100000 ms mismatch with
        // the present offset is still accepted, so T is restored. 130000 ms is rejected, so the
        // answer falls back to 0. The tolerance therefore lies between 100 s and 130 s.
        String saved = "{\"serverTime\":%d,\"elapsedRealtimeNanos\":%d,\"serverAndLocalTimeInterval\":%d}";
        PreferenceUtil.saveServerTime(context, String.format(saved, T, elapsed, T - now + 100000));
        LocalServerTimeManager manager = newProcess();
        manager.init(context);
        assertEquals(T, manager.getServerTime(true));
        PreferenceUtil.saveServerTime(context, String.format(saved, T, elapsed, T - now + 130000));
        manager.init(context);
        assertEquals(0, manager.getServerTime(true));
    }
}

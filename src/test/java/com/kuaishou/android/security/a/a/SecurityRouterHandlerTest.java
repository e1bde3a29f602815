/*
 * Checks SecurityRouterHandler against the engine's router. Each of the four handler methods must
 * write into the header the same answer the router gives for the matching code and the trimmed
 * input. Each must return false and write nothing when there is no input. After init with a null
 * key, a must throw KSException 613 and b must not throw.
 */
package com.kuaishou.android.security.a.a;

import android.content.Context;

import com.kuaishou.android.security.kfree.b.d;
import com.kuaishou.android.security.kfree.c.i;
import com.kuaishou.android.security.ku.KSException;
import com.kuaishou.android.security.matrix.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 29 and its rules: each handler fills the header with the engine router's answer. */
@RunWith(RobolectricTestRunner.class)
public class SecurityRouterHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final d engine = new d();

    private String routerAnswer(int code, String input) throws KSException {
        // Builds the expected value by calling the router directly with the single input in an
        // array and the same key that the tests pass to init, so no answer is hard-coded.
        return (String) engine.getRouter().a(code, new String[]{input}, "app-key", -1, false, context, null, null, null);
    }

    @Test
    public void eachHandlerPutsTheRoutersAnswerIntoTheHeader() throws Exception {
        l.init(context, "app-key");
        SecurityRouterHandler handler = new SecurityRouterHandler(engine);
        // The spaces and newline around the text are expected to be dropped, because the result is
        // compared with the router's answer for the trimmed text.
        i signed = new i(" path=/pay&sig=1 \n".getBytes(StandardCharsets.UTF_8), "r1");
        assertTrue(handler.a(signed, null));
        assertEquals(routerAnswer(10405, "path=/pay&sig=1"), new String(signed.c(), StandardCharsets.UTF_8));
        i digested = new i("path=/pay".getBytes(StandardCharsets.UTF_8), "r2");
        assertTrue(handler.b(digested, null));
        assertEquals(routerAnswer(10418, "path=/pay"), new String(digested.c(), StandardCharsets.UTF_8));
        i keyed = new i(" path=/pay \n".getBytes(StandardCharsets.UTF_8), "r6");
        assertTrue(handler.c(keyed, null));
        assertEquals(routerAnswer(10417, "path=/pay"), new String(keyed.c(), StandardCharsets.UTF_8));
        // A null input is not rejected by d; d succeeds and matches the router's answer for an
        // empty string.
        i app = new i(null, "r7");
        assertTrue(handler.d(app, null));
        assertEquals(routerAnswer(10419, ""), new String(app.c(), StandardCharsets.UTF_8));
    }

    @Test
    public void aHeaderWithoutInputIsLeftAlone() throws Exception {
        l.init(context, "app-key");
        SecurityRouterHandler handler = new SecurityRouterHandler(engine);
        // An empty array or a null input makes a, b and c return false, and d returns false for a
        // null header.
        i empty = new i(new byte[0], "r3");
        assertFalse(handler.a(empty, null));
        assertFalse(handler.b(new i(null, "r4"), null));
        assertFalse(handler.c(empty, null));
        assertFalse(handler.d(null, null));
        // Nothing was written, so the header's c() still returns null.
        assertNull(empty.c());
    }

    /** The error code the call fails with, or -1 when it does not fail. */
    private static int failure(Callable<Boolean> call) throws Exception {
        // Only KSException is caught; any other exception propagates and fails the test.
        try {
            call.call();
            return -1;
        } catch (KSException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void aRouterFailureBecomesKsException613() throws Exception {
        // The null key is the one change from the other tests; b is expected to finish without
        // throwing under it.
        l.init(context, null);
        SecurityRouterHandler handler = new SecurityRouterHandler(engine);
        i header = new i("data".getBytes(StandardCharsets.UTF_8), "r5");
        assertEquals(613, failure(() -> handler.a(header, null)));
        assertEquals(-1, failure(() -> handler.b(header, null)));
    }
}

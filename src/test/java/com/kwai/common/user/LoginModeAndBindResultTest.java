/*
 * Unit tests, with no app session, of LoginMode.channelOf and isSameChannel and of BindResult's
 * defaults and null handling.
 */
package com.kwai.common.user;

import com.kwai.common.user.account.BindResult;
import com.kwai.common.user.login.model.LoginMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 30: the pure rules of LoginMode and BindResult. */
@RunWith(RobolectricTestRunner.class)
public class LoginModeAndBindResultTest {

    @Test
    public void aChannelNamesItsFirstDeclaredModeExactly() {
        // "ks" resolves to Visitor, the first declared mode with that channel name, although Kwai
        // and KwaiWeb share it. The match is exact, so "VIVO", "", null and unknown names all give
        // null.
        assertEquals(LoginMode.Visitor, LoginMode.channelOf("ks"));
        assertEquals(LoginMode.VIVO, LoginMode.channelOf("vivo"));
        assertEquals(LoginMode.M4399, LoginMode.channelOf("4399"));
        assertNull(LoginMode.channelOf("VIVO"));
        assertNull(LoginMode.channelOf(""));
        assertNull(LoginMode.channelOf(null));
        assertNull(LoginMode.channelOf("weibo"));
    }

    @Test
    public void modesAreTheSameChannelWhenTheirChannelNamesAllMatch() {
        // A null list counts as one channel, and so does any single mode. One mismatching element
        // makes the answer false, even after matching duplicates as in VIVO, VIVO, OPPO.
        assertTrue(LoginMode.isSameChannel(null));
        assertTrue(LoginMode.isSameChannel(Collections.singletonList(LoginMode.OPPO)));
        assertTrue(LoginMode.isSameChannel(Arrays.asList(LoginMode.Visitor, LoginMode.Kwai, LoginMode.KwaiWeb)));
        assertFalse(LoginMode.isSameChannel(Arrays.asList(LoginMode.Kwai, LoginMode.VIVO)));
        assertFalse(LoginMode.isSameChannel(Arrays.asList(LoginMode.VIVO, LoginMode.VIVO, LoginMode.OPPO)));
    }

    @Test
    public void aBindResultIsUnsetUntilToldAndItsMessageNeverNull() {
        BindResult result = new BindResult();
        // -1 marks a result code that has never been set.
        assertEquals(-1, result.getResultCode());
        assertEquals("", result.getMessage());
        // The setter turns null into "", so callers never have to check the message for null.
        result.setMessage(null);
        assertEquals("", result.getMessage());
    }
}

/*
 * Checks the guards of cloud run mode with no provider service bound. Launching an activity
 * without launch data, or with launch data that has no run mode, leaves the mode off and sending
 * refused. A new auth code command delivered straight to the received-data listener updates the
 * code and notifies auth listeners, but does not reach data listeners.
 */
package com.kwai.common.cloudgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of cloud run mode: no run mode in the launch data, no mode; the new auth code is taken, not passed on. */
@RunWith(RobolectricTestRunner.class)
public class CloudRunModeRulesTest {

    @Test
    public void withoutLaunchDataOrItsRunModeTheModeStaysOff() {
        // Building and setting up an activity is what reads launch data; with no extra, and with
        // only a provider id, the mode stays off.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(CloudRunMode.isOn());
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("launchData", "{\"providerId\":3}")).setup();
        assertFalse(CloudRunMode.isOn());
        // sendData returns false while the mode is off.
        assertFalse(CloudRunMode.sendData("game.ping", "{}"));
    }

    @Test
    public void theNewAuthCodeIsTakenNotPassedOnAndABadOneIsIgnored() {
        final List<String> received = new ArrayList<>();
        // This listener accepts every command, so an empty list at the end shows the auth code
        // command is withheld from data listeners rather than filtered out by them.
        AllInCloudReceivedDataListener all = new AllInCloudReceivedDataListener() {
            @Override
            public boolean isAcceptedCmd(String cmd) {
                return true;
            }

            @Override
            public void onCloudReceivedData(String cmd, String bizData) {
                received.add(cmd);
            }
        };
        // A one-element array so the lambda can count changes.
        final int[] changes = new int[1];
        CloudRunMode.CloudAuthCodeChangeListener counter = () -> changes[0]++;
        CloudRunMode.addAllInCloudReceivedDataListener(all);
        CloudRunMode.addCloudAuthCodeChangeListener(counter);

        // Calling the static listener directly skips the byte framing and tests only the handling
        // of the command.
        CloudRunMode.sReceivedDataListener.onReceivedData(new Pair<>("KWAI.CGAME.NEW.AUTHCODE", "{\"authCode\":\"a2\"}"));
        assertEquals("a2", CloudRunMode.getAuthCode());
        assertEquals(1, changes[0]);
        // A body that is not JSON with an authCode is ignored: the code stays a2 and no change is
        // signalled.
        CloudRunMode.sReceivedDataListener.onReceivedData(new Pair<>("KWAI.CGAME.NEW.AUTHCODE", "a3"));
        assertEquals("a2", CloudRunMode.getAuthCode());
        assertEquals(1, changes[0]);
        assertTrue(received.isEmpty());

        // The listener lists are static, so both listeners are removed to keep them out of other
        // tests.
        CloudRunMode.removeAllInCloudReceivedDataListener(all);
        CloudRunMode.removeCloudAuthCodeChangeListener(counter);
    }
}

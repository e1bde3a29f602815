/*
 * Exercises two process-wide singletons: the load strategy's record of slots now loading, which
 * turns away a repeat request for the same channel, slot and ad type, and the select strategy's
 * per-slot mark for a failed show. Both come from getInstance, so each test undoes the state it
 * sets before it ends, keeping it out of other tests.
 */
package com.kwai.allin.ad.loadstrategy;

import com.kwai.allin.ad.api.VIVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The load strategy's refusal to preload a slot again while it loads, and the show-failure marks
 * slot choice skips.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadStrategyTest {

    @Test
    public void preloadOfALoadingSlotIsRefusedUntilItsLoadEnds() {
        ADLoadStrategy strategy = ADLoadStrategy.getInstance();
        VIVO vivo = new VIVO();
        // The last argument is the ad type; canLoadAD takes the requester before the slot id and
        // type, and per the note below a 0 there stands for the game.
        strategy.addLoadingSlotId(vivo, "s1", 3);
        assertTrue(strategy.isLoadingIAD(vivo, 3));
        assertFalse(strategy.canLoadAD(vivo, 3, "s1", 3));
        // a request from the game, another slot or another type is not refused
        assertTrue(strategy.canLoadAD(vivo, 0, "s1", 3));
        assertTrue(strategy.canLoadAD(vivo, 3, "s2", 3));
        assertTrue(strategy.canLoadAD(vivo, 3, "s1", 1));

        // Removing the mark is what lets the same request pass again; a load path that skipped it
        // would keep the slot blocked.
        strategy.removeLoadingSlotId(vivo, "s1", 3);
        assertFalse(strategy.isLoadingIAD(vivo, "s1", 3));
        assertTrue(strategy.canLoadAD(vivo, 3, "s1", 3));
    }

    @Test
    public void showFailureMarksTheSlotUntilItShows() {
        IADSelectStrategy strategy = IADSelectStrategy.getInstance();
        // The mark is keyed by channel name, ad type and slot id together, so neither another slot
        // nor another type sees it.
        strategy.onADExposureException("vivo", 3, "s1");
        assertTrue(strategy.hasSlotIdExposureException("vivo", 3, "s1"));
        assertFalse(strategy.hasSlotIdExposureException("vivo", 3, "s2"));
        assertFalse(strategy.hasSlotIdExposureException("vivo", 1, "s1"));
        // A later successful show clears the mark.
        strategy.onADExposureSuccess("vivo", 3, "s1");
        assertFalse(strategy.hasSlotIdExposureException("vivo", 3, "s1"));
    }
}

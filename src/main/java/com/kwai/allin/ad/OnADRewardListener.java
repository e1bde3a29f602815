package com.kwai.allin.ad;

/**
 * Listener of reward videos. A reward video earns its reward by playing through, which the channel
 * reports as a completion with code 0.
 */
public interface OnADRewardListener extends OnADVideoListener {
}

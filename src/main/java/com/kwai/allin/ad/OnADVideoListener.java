package com.kwai.allin.ad;

/**
 * Listener of ads that play to an end: the channel reports how playing ended (code 0 = played
 * through).
 */
public interface OnADVideoListener extends OnADListener {

    void onAdDidCompletion(String slotId, int adType, int callFrom, String channel, int code, String msg);
}

package com.kwai.common.plugins.interfaces;

import com.kwai.common.pay.model.PayModel;

import java.util.Map;

/**
 * The pay part of a channel plug-in. Results come back through
 * {@link com.kwai.common.AllInServer}.
 */
public interface IPay {

    /** Channel data the SDK server needs along with a pay check (the channel user, for example). */
    Map<String, String> getExtraData();

    void pay(PayModel payModel);

    boolean isMethodSupport(String method);
}

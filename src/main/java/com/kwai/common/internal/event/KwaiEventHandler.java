package com.kwai.common.internal.event;

import com.kwai.common.internal.event.event.App2HomeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's event handlers. A subclass implements the event interfaces it wants (such as
 * {@link App2HomeEvent}) and calls {@link #register()}; from then on it gets those events.
 */
public class KwaiEventHandler {

    private static final List<KwaiEventHandler> HANDLERS = new ArrayList<>();

    /** Starts delivering events to this handler; registering twice delivers once. */
    public void register() {
        synchronized (HANDLERS) {
            if (!HANDLERS.contains(this)) {
                HANDLERS.add(this);
            }
        }
    }

    /** The app went to the background (true) or came back to the foreground (false). */
    public static void postApp2Home(boolean background) {
        List<KwaiEventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (KwaiEventHandler handler : handlers) {
            if (handler instanceof App2HomeEvent) {
                if (background) {
                    ((App2HomeEvent) handler).background();
                } else {
                    ((App2HomeEvent) handler).foreground();
                }
            }
        }
    }
}

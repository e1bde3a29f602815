package com.kwai.common.internal.event.event;

/**
 * The app went to the background (home) or came back to the foreground. An event handler that
 * implements this gets both once it is registered.
 */
public interface App2HomeEvent {

    void background();

    void foreground();
}

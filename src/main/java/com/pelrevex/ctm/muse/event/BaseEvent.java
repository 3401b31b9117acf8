/*
 * Base of the bus events: one success flag, fixed at construction and read by subscribers.
 */
package com.pelrevex.ctm.muse.event;

public class BaseEvent {
    private boolean success;

    public BaseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

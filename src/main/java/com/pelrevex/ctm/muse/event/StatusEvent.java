/*
 * Success flag plus a message string stored as passed, possibly null.
 */
package com.pelrevex.ctm.muse.event;

public class StatusEvent extends BaseEvent {
    private String message;

    public StatusEvent(boolean success, String message) {
        super(success);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

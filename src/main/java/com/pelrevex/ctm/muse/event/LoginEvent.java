/*
 * Success flag plus an optional message; LoginActivity shows a default text when the message is
 * null.
 */
package com.pelrevex.ctm.muse.event;

public class LoginEvent extends BaseEvent {
    private String message;

    public LoginEvent(boolean success, String message) {
        super(success);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Only the flag is kept; LoginActivity opens the files on true and shows the form otherwise.
 */
package com.pelrevex.ctm.muse.event;

public class SplashEvent extends BaseEvent {
    public SplashEvent(boolean success, Object data) {
        super(success);
    }
}

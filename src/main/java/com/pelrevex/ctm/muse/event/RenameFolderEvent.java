/*
 * Success flag only; data passed to the constructor is discarded.
 */
package com.pelrevex.ctm.muse.event;

public class RenameFolderEvent extends BaseEvent {
    public RenameFolderEvent(boolean success, Object data) {
        super(success);
    }
}

/*
 * Carries the success flag alone; its data argument goes unused.
 */
package com.pelrevex.ctm.muse.event;

public class RenameFileEvent extends BaseEvent {
    public RenameFileEvent(boolean success, Object data) {
        super(success);
    }
}

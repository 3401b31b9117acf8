/*
 * Holds only the success flag and ignores the data given at construction.
 */
package com.pelrevex.ctm.muse.event;

public class DeleteMultiFileEvent extends BaseEvent {
    public DeleteMultiFileEvent(boolean success, Object data) {
        super(success);
    }
}

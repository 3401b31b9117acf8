/*
 * Carries just the success flag; the constructor ignores its data argument.
 */
package com.pelrevex.ctm.muse.event;

public class DeleteFileEvent extends BaseEvent {
    public DeleteFileEvent(boolean success, Object data) {
        super(success);
    }
}

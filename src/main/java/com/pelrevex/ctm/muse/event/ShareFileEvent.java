/*
 * Keeps the success flag; the data argument is not stored.
 */
package com.pelrevex.ctm.muse.event;

public class ShareFileEvent extends BaseEvent {
    public ShareFileEvent(boolean success, Object data) {
        super(success);
    }
}

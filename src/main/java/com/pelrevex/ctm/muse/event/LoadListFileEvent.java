/*
 * Only the success flag survives; the data argument is dropped.
 */
package com.pelrevex.ctm.muse.event;

public class LoadListFileEvent extends BaseEvent {
    public LoadListFileEvent(boolean success, Object data) {
        super(success);
    }
}

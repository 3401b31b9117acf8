/*
 * Success flag only; the data parameter is never stored or read.
 */
package com.pelrevex.ctm.muse.event;

public class DeleteFolderEvent extends BaseEvent {
    public DeleteFolderEvent(boolean success, Object data) {
        super(success);
    }
}

/*
 * Only success is kept; the data parameter is ignored.
 */
package com.pelrevex.ctm.muse.event;

public class ShareFolderEvent extends BaseEvent {
    public ShareFolderEvent(boolean success, Object data) {
        super(success);
    }
}

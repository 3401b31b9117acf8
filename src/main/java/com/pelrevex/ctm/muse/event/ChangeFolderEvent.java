/*
 * Keeps only the success flag; the data argument is accepted but dropped.
 */
package com.pelrevex.ctm.muse.event;

public class ChangeFolderEvent extends BaseEvent {
    public ChangeFolderEvent(boolean success, Object data) {
        super(success);
    }
}

/*
 * Only the success flag is stored; whatever data is passed is discarded.
 */
package com.pelrevex.ctm.muse.event;

public class CommonEvent extends BaseEvent {
    public CommonEvent(boolean success, Object data) {
        super(success);
    }
}

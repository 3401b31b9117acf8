/*
 * Success flag plus a boxed Integer type, stored as passed; nothing here interprets its values.
 */
package com.pelrevex.ctm.muse.event;

public class UpdateFileEvent extends BaseEvent {
    private Integer type;

    public UpdateFileEvent(boolean success, Integer type) {
        super(success);
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}

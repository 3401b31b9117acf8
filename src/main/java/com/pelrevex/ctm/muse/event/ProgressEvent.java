/*
 * Success flag plus a progress value stored as a boxed Long, so it may be null.
 */
package com.pelrevex.ctm.muse.event;

public class ProgressEvent extends BaseEvent {
    private Long progress;

    public ProgressEvent(boolean success, Long progress) {
        super(success);
        this.progress = progress;
    }

    public Long getProgress() {
        return progress;
    }
}

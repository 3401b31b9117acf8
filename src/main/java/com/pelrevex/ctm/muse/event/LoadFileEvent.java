/*
 * Bus event pairing the success flag with one File, stored as passed without a null check.
 */
package com.pelrevex.ctm.muse.event;

import com.pelrevex.ctm.muse.db.entity.File;

public class LoadFileEvent extends BaseEvent {
    private File file;

    public LoadFileEvent(boolean success, File file) {
        super(success);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}

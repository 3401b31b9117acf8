/*
 * Bus event carrying the success flag and a folder list, kept as the same reference passed in,
 * with no copy or null check.
 */
package com.pelrevex.ctm.muse.event;

import com.pelrevex.ctm.muse.db.entity.Folder;

import java.util.List;

public class FolderEvent extends BaseEvent {
    private List<Folder> data;

    public FolderEvent(boolean success, List<Folder> data) {
        super(success);
        this.data = data;
    }

    public List<Folder> getData() {
        return data;
    }
}

package com.pelrevex.ctm.muse.adapter;

import android.content.Context;

import com.pelrevex.ctm.muse.db.entity.File;

import java.util.List;

/* The same rows as the list, laid out by the grid's own layout */
public class GridViewAdapter extends ListViewAdapter {

    public GridViewAdapter(Context context, int layout, List<File> files) {
        super(context, layout, files);
    }
}

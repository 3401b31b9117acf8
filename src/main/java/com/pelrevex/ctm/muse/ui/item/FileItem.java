/*
 * Row model for a file: reports view type 1 and inflates a new row_file layout on every getView
 * call, without reusing convertView.
 */
package com.pelrevex.ctm.muse.ui.item;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.R;

public class FileItem{
    private JsonObject file;

    public FileItem(JsonObject file){
    }

    public int getViewType() {
        return 1;
    }

    public View getView(LayoutInflater inflater, View convertView) {
        return inflater.inflate(R.layout.row_file, null);
    }
}

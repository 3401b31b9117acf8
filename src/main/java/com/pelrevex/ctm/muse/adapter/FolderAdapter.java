/*
 * Draws each FolderItem as one row_folder row, with its tag as the text and its iconRes drawable
 * at the left.
 */
package com.pelrevex.ctm.muse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.ui.item.FolderItem;

public class FolderAdapter extends ArrayAdapter<FolderItem> {

    public FolderAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated with no parent, so the root
        // LayoutParams of row_folder are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_folder, null);
        }
        FolderItem item = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.folder_name);
        name.setText(item.tag);
        // The arguments are left, top, right and bottom; an iconRes of 0 shows no icon.
        name.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        return convertView;
    }
}

/*
 * Binds File entities to rows inflated from the layout id given to the constructor, so one class
 * serves both list and grid layouts. getView reuses a recycled row, sets the title, hides the
 * border view and starts an asynchronous Glide image load.
 */
package com.pelrevex.ctm.muse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;

import java.util.List;

/* A row of the file list: the file's thumbnail and title, and a border shown when it is picked for deletion */
public class ListViewAdapter extends ArrayAdapter<File> {
    private int layout;

    public ListViewAdapter(Context context, int layout, List<File> files) {
        super(context, layout, files);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to it, which the list does itself.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        File file = getItem(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(file.getTitle());
        // Hidden on every bind so that a recycled row never keeps a border. Nothing in this
        // adapter shows it again.
        view.findViewById(R.id.c_border).setVisibility(View.GONE);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.item_thumbnail);
        // The placeholder shows while loading, and the document drawable replaces it when the
        // image cannot be loaded. Loading into a recycled ImageView cancels Glide's earlier
        // request for that view.
        Glide.with(getContext()).load(file.getImage()).placeholder(R.drawable.defaultphoto).error(R.drawable.document).into(thumbnail);
        return view;
    }
}

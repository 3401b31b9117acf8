/*
 * List adapter that hands each row to its Muse item, which builds the row view from the shared
 * inflater and decides its view type; setData replaces the contents.
 */
package com.pelrevex.ctm.muse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelrevex.ctm.muse.utils.Muse;

import java.util.List;

public class MuseViewAdapter extends ArrayAdapter<Muse> {

    private LayoutInflater inflater;
    private List<Muse> muses;

    public MuseViewAdapter(final Context context, final LayoutInflater inflater,
                           final List<Muse> muses) {


        super(context, 0, muses);
        this.muses = muses;
        this.inflater = inflater;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return muses.get(position).getViewType();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        return muses.get(position).getView(this.inflater, convertView);

    }
    @SuppressLint("NewApi")
    public void setData(List<Muse> data) {
        // clear() empties the list the adapter was built on, which is muses, so null data leaves
        // the adapter empty.
        clear();
        if (data != null) {
            muses.clear();
            muses.addAll(data);
            notifyDataSetChanged();
        }
    }
}

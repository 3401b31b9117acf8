/*
 * Contract for list row models: a view-type number and a row view built from the inflater,
 * optionally reusing convertView.
 */
package com.pelrevex.ctm.muse.utils;

import android.view.LayoutInflater;
import android.view.View;

public interface Muse {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}

/*
 * Binds the views of FileActivity's layout to its fields, then clears them again. inject looks up
 * each view id in source through the ButterKnife finder and casts the result into the matching
 * field of target. reset sets the same twenty fields back to null. The ids come in pairs, such as
 * lb_filename and filename, plus two images and two containers.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrevex.ctm.muse.R;

public class FileActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails if its id is missing from source, and the quoted string names
   * the field in that error. Each cast fails if the layout holds a different view class, so the
   * layout's view types must match these field types.
   */
  public static void inject(ButterKnife.Finder finder, FileActivity target, Object source) {
    // A single local is reused for every lookup, and each result is cast and stored right after it
    // is found.
    View view;
    view = finder.findRequiredView(source, R.id.lb_favourite, "field 'lbfavourite'");
    target.lbfavourite = (TextView) view;
    view = finder.findRequiredView(source, R.id.favourite, "field 'favourite'");
    target.favourite = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_filename, "field 'lbfilename'");
    target.lbfilename = (TextView) view;
    view = finder.findRequiredView(source, R.id.filename, "field 'filename'");
    target.filename = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_filesize, "field 'lbfilesize'");
    target.lbfilesize = (TextView) view;
    view = finder.findRequiredView(source, R.id.filesize, "field 'filesize'");
    target.filesize = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_privacy, "field 'lbprivacy'");
    target.lbprivacy = (TextView) view;
    view = finder.findRequiredView(source, R.id.privacy, "field 'privacy'");
    target.privacy = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_tags, "field 'lbtags'");
    target.lbtags = (TextView) view;
    view = finder.findRequiredView(source, R.id.tags, "field 'tags'");
    target.tags = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_uploaded, "field 'lbuploaded'");
    target.lbuploaded = (TextView) view;
    view = finder.findRequiredView(source, R.id.uploaded, "field 'uploaded'");
    target.uploaded = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_viewed, "field 'lbviewed'");
    target.lbviewed = (TextView) view;
    view = finder.findRequiredView(source, R.id.viewed, "field 'viewed'");
    target.viewed = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_owner, "field 'lbowner'");
    target.lbowner = (TextView) view;
    view = finder.findRequiredView(source, R.id.owner, "field 'owner'");
    target.owner = (TextView) view;
    // photo and play_icon must be ImageViews in the layout, unlike the TextView pairs above.
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.play_icon, "field 'play_icon'");
    target.play_icon = (ImageView) view;
    // llview is cast to RelativeLayout and table_layout to TableLayout, so changing either
    // container in the layout also means changing these casts and the fields.
    view = finder.findRequiredView(source, R.id.llview, "field 'llview'");
    target.llview = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.table_layout, "field 'table_layout'");
    target.table_layout = (TableLayout) view;
  }

  /**
   * After reset, any access to these fields before the next inject gets null.
   */
  public static void reset(FileActivity target) {
    target.lbfavourite = null;
    target.favourite = null;
    target.lbfilename = null;
    target.filename = null;
    target.lbfilesize = null;
    target.filesize = null;
    target.lbprivacy = null;
    target.privacy = null;
    target.lbtags = null;
    target.tags = null;
    target.lbuploaded = null;
    target.uploaded = null;
    target.lbviewed = null;
    target.viewed = null;
    target.lbowner = null;
    target.owner = null;
    target.photo = null;
    target.play_icon = null;
    target.llview = null;
    target.table_layout = null;
  }
}

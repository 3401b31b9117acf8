/*
 * Gallery picker. onCreate queries the media store (images here, through getMediaUri, which a
 * subclass may override) for each row's id and file path, newest id first. It fills the parallel
 * ids and paths lists and a selection array of the same length. The grid shows one thumbnail and
 * one checkbox per entry, and each checkbox writes into selection. select gathers the checked
 * entries, publishes them through MuseApplication.images and ids, and starts UploadStep2Activity
 * with a FROM_ACTIVITY extra from getFromActivity. It then returns the paths joined by | as the
 * result and finishes.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;

import java.util.ArrayList;
import java.util.List;

/* Picks several photos of the device's gallery for upload */
public class UploadStep1Activity extends Activity {
    /**
     * paths, ids and selection are index-aligned: entry i of each describes the same media row.
     */
    private List<String> paths = new ArrayList<String>();
    private List<Integer> ids = new ArrayList<Integer>();
    private boolean[] selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_step1);
        setTitle(R.string.upload);

        // Sorting by _ID descending lists the most recently added media first. A null cursor
        // leaves both lists empty and the grid blank.
        Cursor cursor = getContentResolver().query(getMediaUri(),
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        // Sized after the query so that every position the adapter can show has a slot; every slot
        // starts unchecked.
        selection = new boolean[paths.size()];

        GridView grid = (GridView) findViewById(R.id.grid_images);
        grid.setAdapter(new ImageAdapter());

        Button btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select();
            }
        });
    }

    protected Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /* what Step 2 is told it comes from */
    protected String getFromActivity() {
        // Images give null, so the extra is present but holds null; the video subclass overrides
        // this.
        return null;
    }

    protected Bitmap getThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of the width and height, about 1/64 of the pixels: a 4000x3000
        // photo becomes 500x375. decodeFile returns null for an undecodable file, which leaves the
        // cell empty.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(path, options);
    }

    private void select() {
        List<String> images = new ArrayList<String>();
        List<Integer> imageIds = new ArrayList<Integer>();
        // Walks selection in index order, so the chosen items keep the gallery's newest-first
        // order.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                images.add(paths.get(i));
                imageIds.add(ids.get(i));
            }
        }
        // With nothing checked, only a toast appears and the screen stays open.
        if (images.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.no_selection), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before Step 2 is started; the intent carries only FROM_ACTIVITY.
        MuseApplication.images = images;
        MuseApplication.ids = imageIds;

        Intent intent = new Intent(this, UploadStep2Activity.class);
        intent.putExtra("FROM_ACTIVITY", getFromActivity());
        startActivity(intent);

        Intent result = new Intent();
        // For example, picking /a.jpg and /b.jpg gives "/a.jpg|/b.jpg".
        result.putExtra("data", TextUtils.join("|", images));
        // The result reaches the caller only if this screen was started for a result.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Serves the grid straight from the activity's parallel lists; each item id is the media store
     * _ID.
     */
    private class ImageAdapter extends BaseAdapter {

        public int getCount() {
            return paths.size();
        }

        public Object getItem(int position) {
            return paths.get(position);
        }

        public long getItemId(int position) {
            return ids.get(position);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadStep1Activity.this).inflate(R.layout.gallery_item, parent, false);
            }
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.gallery_thumbnail);
            // The thumbnail is decoded synchronously on the UI thread every time a cell is bound,
            // whether or not the view is recycled.
            thumbnail.setImageBitmap(getThumbnail(paths.get(position)));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.gallery_check);
            // The check state comes from selection, not from the recycled view. The listener is
            // replaced on each bind, so it writes to this cell's position.
            check.setChecked(selection[position]);
            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selection[position] = ((CheckBox) v).isChecked();
                }
            });
            return convertView;
        }
    }
}

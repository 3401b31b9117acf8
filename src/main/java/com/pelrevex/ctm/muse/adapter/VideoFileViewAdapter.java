/*
 * List adapter for video uploads that mirrors the image adapter: each row shows a thumbnail and
 * editable title, tags and description. When a recycled view is rebound, the text typed into it is
 * first saved into the Upload it was showing. Per-position lists remember the TextViews last bound
 * to each row, and the title view's tag marks the row it currently shows; getUpload reads both to
 * copy text back. Video thumbnails load on an AsyncTask guarded by the ImageView's path tag.
 */
package com.pelrevex.ctm.muse.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.Upload;

import java.util.ArrayList;
import java.util.List;

public class VideoFileViewAdapter extends ArrayAdapter<Upload> {
    TextView title, tags, desc;
    Bitmap thum;
    private List<TextView> titleList = new ArrayList<TextView>();
    private List<TextView> tagsList = new ArrayList<TextView>();
    private List<TextView> descList = new ArrayList<TextView>();
    private Context context;
    public VideoFileViewAdapter(Context context, int textViewResourceId, List<Upload> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View curView = convertView;
        if(curView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            curView = vi.inflate(R.layout.row_file, null);
        }
        Upload upload = getItem(position);
        title = ((TextView) curView.findViewById(R.id.file_title));
        tags = ((TextView) curView.findViewById(R.id.file_tag));
        desc = ((TextView) curView.findViewById(R.id.file_description));
        // a row keeps one entry: a reused view first leaves what was typed with the row it showed
        boolean shownBefore = position < titleList.size() && titleList.get(position) != null;
        if (title.getTag() != null) {
            getUpload((Integer) title.getTag());
        }
        if (shownBefore) {
            getUpload(position);
        }
        // Fills gaps with nulls so set(position) succeeds even when rows are first reached out of
        // order.
        while (titleList.size() <= position) {
            titleList.add(null);
            tagsList.add(null);
            descList.add(null);
        }
        // The retag must follow the saves above, which read the previous tag to find the old row.
        title.setTag(position);
        titleList.set(position, title);
        tagsList.set(position, tags);
        descList.set(position, desc);

        ImageView image = (ImageView)curView.findViewById(R.id.file_thumbnail);
        setBitmap(image, upload.getId(), upload.getPath());
        Log.i("testing", "getPath: "+upload.getPath());
        title.setText(upload.getTitle());
        // First-time rows show blank tags and description, not the Upload's values.
        tags.setText(shownBefore ? upload.getTags() : "");
        desc.setText(shownBefore ? upload.getDescription() : "");
        return curView;
    }

    private void setBitmap(final ImageView iv, final int id, final String imgpath){
        // The path tag lets onPostExecute drop a result when the view has moved to another row
        // meanwhile.
        iv.setTag(imgpath);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap thum;
                // Uses the MediaStore video micro thumbnail when one exists. Otherwise it grabs a
                // frame from the file, crops it to 100x100, and falls back to the document
                // drawable if that yields null.
                if(MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null)!=null) {
                    thum = MediaStore.Video.Thumbnails.getThumbnail(
                            context.getContentResolver(), id,
                            MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }
                else {
                    thum = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(imgpath, MediaStore.Video.Thumbnails.MINI_KIND), 100, 100);
                    if (thum==null) {
                        thum = BitmapFactory.decodeResource(context.getResources(), R.drawable.document);
                    }
                }
                return thum;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (imgpath.equals(iv.getTag())) { // the view may show another row by now
                    iv.setImageBitmap(result);
                }
            }
        }.execute();
    }

    /**
     * Finds the MediaStore video row whose DATA column equals path and sets its micro thumbnail on
     * iv. Returns false when no row matches or the query returns no cursor.
     */
    public static Boolean getThumbnail(ContentResolver cr, String path, ImageView iv)
            throws Exception {
        Cursor ca = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?",
                new String[] { path }, null);
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
            ca.close();
            iv.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null));
            ca.close();
            return true;
        }
        if (ca != null) {
            ca.close();
        }
        return false;
    }

    /**
     * Call only for positions already displayed, since the view lists are read at that index. Text
     * is copied into the Upload only if the recorded title view still carries this position as its
     * tag.
     */
    public Upload getUpload(int position){
        Upload upload = getItem(position);
        if (Integer.valueOf(position).equals(titleList.get(position).getTag())) { // else its view moved on and left the text here
            upload.setTags(tagsList.get(position).getText().toString());
            upload.setDescription(descList.get(position).getText().toString());
            upload.setTitle(titleList.get(position).getText().toString());
        }
        return upload;
    }
}

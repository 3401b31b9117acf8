/*
 * List adapter that shows each Upload with a small preview decoded from its file, its title, and
 * either a progress bar or a status layout. The row's state comes only from its tags value. The
 * inflater is fetched from the activity on the first getView, and previews are decoded on the
 * calling thread for each bound row.
 */
package com.pelrevex.ctm.muse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.Upload;

import java.io.File;
import java.util.List;

public class StatusListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater myInflater;
    private List<Upload> UploadItems;


    public StatusListAdapter(Activity activity, List<Upload> UploadItems) {
        this.activity = activity;
        this.UploadItems = UploadItems;
    }

    private void changeStatus(){
        Log.i("testing2", "testing");
    }

    @Override
    public int getCount() {
        return UploadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return UploadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (myInflater == null)
            myInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is; the image, title and both visibilities are set again
        // below.
        if (convertView == null)
            convertView = myInflater.inflate(R.layout.status_listitem, null);

        ImageView logo = (ImageView) convertView.findViewById(R.id.status_li_image);
        TextView name = (TextView) convertView.findViewById(R.id.status_li_title);
        ProgressBar status_pb = (ProgressBar) convertView.findViewById(R.id.status_li_status_processbar);
        RelativeLayout status_li_status_rl = (RelativeLayout) convertView.findViewById(R.id.status_li_status_rl);
        Uri uri = Uri.fromFile(new File(UploadItems.get(position).getPath()));
        Bitmap thumbnail = getPreview(uri);
        logo.setImageBitmap(thumbnail);
        name.setText(UploadItems.get(position).getTitle());
        // Tags still equal to "NoTags" mean the upload is in progress, so the bar shows and the
        // status layout is set to GONE; any other value shows the status layout instead.
        if(!(UploadItems.get(position).getTags().equals("NoTags"))){
            status_pb.setVisibility(View.INVISIBLE);
            status_li_status_rl.setVisibility(View.VISIBLE);
        } else {
            status_pb.setVisibility(View.VISIBLE);
            status_li_status_rl.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Reads only the bounds first, to pick a sample size, then decodes a scaled copy. Returns null
     * when the bounds come back as -1.
     */
    Bitmap getPreview(Uri uri) {
        File image = new File(uri.getPath());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Divides the longer side by 100: a 1600x1200 image gives 16 and decodes to 100x75. Sides
        // under 200 give 0 or 1, and both decode at full size.
        opts.inSampleSize = originalSize / 100;
        return BitmapFactory.decodeFile(image.getPath(), opts);
    }

}

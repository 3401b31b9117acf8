/*
 * Reuses the image picker and overrides three hooks: it queries the video table, tags Step 2 with
 * "video", and draws each cell from a micro-size video frame thumbnail instead of a downsampled
 * image.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/* Picks several videos of the device's gallery for upload */
public class UploadVideoStep1Activity extends UploadStep1Activity {

    @Override
    protected Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getFromActivity() {
        return "video";
    }

    @Override
    protected Bitmap getThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }
}

/*
 * Full-screen VideoView built in code with playback controls attached. The url extra is parsed as
 * a URI, and playback is requested at once.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/* Plays the video at the "url" extra */
public class VideoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view positions the controls over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // start may be called before the source is prepared: VideoView records the request and
        // plays once preparation completes.
        videoView.start();
    }
}

package com.qy.viso.auth;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;

import app.util.AppUtils;

/**
 * Plays one video full screen: the file or URL given in the extra "path" (PictureLauncher
 * .openVideoPlayer). It starts at once, and a tap on the picture or the close button leaves.
 */
public class VideoPlayActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_video_play);
        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            AppUtils.showToastRes(R.string.file_read_fail);
            finish();
            return;
        }
        videoView = findViewById(R.id.posts_video_view);
        videoView.setOnClickListener(v -> finish());
        findViewById(R.id.posts_video_close).setOnClickListener(v -> finish());
        videoView.setOnCompletionListener(mp -> videoView.seekTo(0));
        videoView.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}

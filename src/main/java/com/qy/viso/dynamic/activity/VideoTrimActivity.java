/*
 * Lets the user choose a clip from a local video and returns a trimmed, downscaled copy as the
 * activity result. A looping player sits above a scrollable thumbnail strip with two drag handles
 * and a progress line; pxPerMs and scrollOffset turn their pixel positions into selectedBeginMs
 * and selectedEndMs, and drags or scrolls seek the player. A self-reposting runnable moves the
 * progress line and loops playback inside the selection. Confirming trims into a temporary file;
 * TrimSaveListener and SaveSuccessRunnable then install a transcoder and call startTranscode,
 * whose success sets the result and closes the screen. pausedByUser blocks every automatic resume.
 */
package com.qy.viso.dynamic.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYVideoView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.CircleProgressDialog;
import com.qy.viso.base.view.dialog.DefaultDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.util.AppUtils;
import app.util.AreaCodeStore;
import app.util.ScreenMetrics;

import logging.Logger2;

import com.gyf.immersionbar.ImmersionBar;

public class VideoTrimActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Released and set to null by closeActivity and onDestroy, so code that can run later checks
     * it for null first.
     */
    private KSYVideoView player = null;

    private String videoPath;
    /**
     * Size as read from the media file; startTranscode swaps the output axes when the file reports
     * a 90 or 270 degree rotation.
     */
    private int videoWidth,videoHeight;
    private long durationMs;
    private int frameCount;

    private View backView;
    private View okView;

    private View playStartView;

    /**
     * Created on the first confirm and reused for later ones; destroyed in onDestroy.
     */
    private PLShortVideoTrimmer trimmer;
    /**
     * Opened in loadVideoInfo; supplies size, duration, rotation and thumbnail frames, and is
     * released on the serial executor in onDestroy.
     */
    private PLMediaFile mediaFile;

    //用于显示视频缩略图
    private RecyclerView frameList;
    private FrameAdapter frameAdapter;
    /**
     * Size of each middle thumbnail, computed in initTrimViews so that maxSegmentCount of them
     * fill the width between the handles.
     */
    private int frameWidth, frameHeight;
    /**
     * Time covered by one thumbnail, set in loadVideoInfo; thumbnail p shows the frame at (p - 1)
     * times this value.
     */
    private float segmentDurationMs;

    /**
     * Package-private so SaveSuccessRunnable can install it after the trim; startTranscode does
     * nothing while it is null.
     */
    PLShortVideoTranscoder transcoder;

    private int playerWidth = 0, playerHeight = 0;


    private View leftHandView;
    private View rightHandView;
    /**
     * Measured from the left handle only and used as the width of both handles in every position
     * calculation.
     */
    private int handWidth;
    private View topLineView;
    private View bottomLineView;

    //拖动选中进度的指示线
    private View progressLineView;

    //显示选中片段时间长度
    private TextView lengthText;

    //手柄之间间隔距离，用于确定最小间隔时间
    private int handGap;

    //屏幕宽度减去两个手柄宽度后的可用宽度
    private int usableWidth;

    //每像素毫秒数目
    private float pxPerMs;

    /**
     * minDurationMs sizes the handle gap for videos up to maxDurationMs; maxDurationMs is the most
     * the handles can span and the time the full strip width shows for longer videos.
     */
    private int minDurationMs = 5000;
    private int maxDurationMs = 15500;

    private String lengthFormat = AppUtils.getString(R.string.video_select_seconds);

    /**
     * Number of thumbnails that fit between the handles, and the count used for any video no
     * longer than maxDurationMs.
     */
    private int maxSegmentCount = 9;

    private boolean initialScroll = true;

    /**
     * Running negative of the strip's horizontal scroll in pixels; scrolling 200 px toward the end
     * of the strip makes it -200, which seekToHandle subtracts from the left handle's x to move
     * the selection later in the video.
     */
    private int scrollOffset = 0;
    /**
     * Delay between progress-line updates while playing.
     */
    private int progressIntervalMs = 30;

    //是否为用户操作
    private boolean pausedByUser = false;
    private boolean pausedForBackground = false;
    /**
     * Selection bounds in ms from the start of the video: set in computeLayout, recomputed by
     * seekToHandle, they bound the progress line and give the trim range and the returned
     * duration.
     */
    private long selectedBeginMs;
    private long selectedEndMs;

    private Handler handler;

    /**
     * Created in startTrim before any trim or transcode callback can reach it; shared with
     * TrimSaveListener's runnables through the package-private access.
     */
    CircleProgressDialog progressDialog;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The caller passes the source file under the "path" extra; the same key carries the
        // output file back in the result.
        videoPath = getIntent().getStringExtra("path");

        setContentView(R.layout.activity_video_trim_layout);

        backView = findViewById(R.id.activity_video_trim_back);
        okView = findViewById(R.id.activity_video_trim_ok);
        playStartView = findViewById(R.id.activity_video_trim_player_start);

        backView.setOnClickListener(this);
        okView.setOnClickListener(this);

        findViewById(R.id.activity_video_touch_view).setOnClickListener(this);

        player = (KSYVideoView) findViewById(R.id.texture_view);
        player.setOnClickListener(this);

        player.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);

        player.setOnInfoListener(infoListener);
        player.setOnErrorListener(errorListener);

        player.setScreenOnWhilePlaying(true);
        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);

        //循环播放
        player.setLooping(true);

        handler = new Handler();

        loading(true);

        // Order matters: loadVideoInfo sets durationMs and segmentDurationMs that the thumbnail
        // adapter in initTrimViews needs, and initTrimViews measures handWidth and finds
        // lengthText before computeLayout uses them.
        loadVideoInfo();

        initTrimViews();

        computeLayout();

        try {
            player.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Playback and the progress loop start in preparedListener once preparation finishes.
        player.prepareAsync();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        if (handler != null) {
            // Stops the self-reposting progress update so it does not keep running after the
            // screen is gone.
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaFile != null) {
            final PLMediaFile file = mediaFile;
            // Released on AsyncTask's serial executor, which AsyncTask.execute also uses, so the
            // release is queued behind thumbnail loads already submitted; the field is copied to a
            // final local for the anonymous class.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    file.release();
                }
            });
        }
        if (trimmer != null) {
            trimmer.destroy();
        }
        if (player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause of a playing video is remembered; marking it as a user pause keeps scroll
        // and touch callbacks from restarting it in the background.
        if (player != null && player.isPlaying()) {
            playStartView.setVisibility(View.VISIBLE);
            pausedByUser = true;
            pausedForBackground = true;
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared before resumePlayback, which would otherwise return early on
        // pausedByUser.
        if (player != null && pausedForBackground) {
            pausedForBackground = false;
            playStartView.setVisibility(View.GONE);
            pausedByUser = false;
            resumePlayback();
        }
    }

    private void closeActivity() {
        // finish() only schedules the close, so the player is released right away here; onDestroy
        // then finds it null.
        finish();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    //裁剪手柄被拖动，更新播放位置
    private void seekToHandle(int dir) {
        if (player == null) {
            return;
        }

        // Left handle x plus the scrolled-away pixels, times ms per pixel; e.g. x 100,
        // scrollOffset -200, pxPerMs 15.66 gives (100 + 200) * 15.66 = 4698 ms.
        selectedBeginMs = (long) ((leftHandView.getX() - scrollOffset) * pxPerMs);
        // The pixel distance between the handles' inner edges (right x minus left x minus one
        // handle width), times ms per pixel, is the selected length.
        selectedEndMs = (long)(selectedBeginMs + ((rightHandView.getX() - leftHandView.getX() - handWidth) * pxPerMs));

        lengthText.setText(String.format(lengthFormat, AppUtils.formatDivide((rightHandView.getX() - leftHandView.getX() - handWidth) * pxPerMs, 1000, 0)));

        // dir picks the frame to show: negative seeks to the new start for the left handle,
        // positive to the new end for the right handle, and zero, from a strip scroll, keeps the
        // progress line's offset inside the selection.
        if (dir < 0) {
            player.seekTo(selectedBeginMs);
        } else if (dir == 0) {
            player.seekTo((long) (selectedBeginMs + (progressLineView.getX() - handWidth - leftHandView.getX()) * pxPerMs));
        } else {
            player.seekTo(selectedEndMs);
        }
    }

    /**
     * Called by SaveSuccessRunnable after it installs the transcoder; picks an output size from
     * the stored size and rotation, runs the transcode and, on success, returns path, duration and
     * size as the activity result.
     */
    final void startTranscode() {

        if (this.transcoder == null) {
            return;
        }
        int transcodingWidth;
        int transcodingHeight;
        int rotation = this.mediaFile.getVideoRotation();
        // Without a 90/270 rotation a landscape frame is set to 1280 wide and a portrait or square
        // one to 720 high, keeping the ratio with integer division: 1920x1080 gives 1280x720,
        // 1080x1920 gives 405x720.
        if (rotation != 90 && rotation != 270) {
            if (this.videoWidth > this.videoHeight) {
                transcodingHeight = this.videoHeight * 1280 / this.videoWidth;
                transcodingWidth = 1280;
            } else {
                transcodingWidth = this.videoWidth * 720 / this.videoHeight;
                transcodingHeight = 720;
            }

        } else if (this.videoWidth > this.videoHeight) {
            transcodingWidth = this.videoHeight * 1280 / this.videoWidth;
            transcodingHeight = 1280;
        } else {
            transcodingWidth = 720;
            transcodingHeight = this.videoWidth * 720 / this.videoHeight;
        }

        Logger2.getInstance().info("VideoTrimActivity", "transcodingWidth:" + transcodingWidth + ",transcodingHeight:" + transcodingHeight);
        // Copies for the anonymous listener, which can only read effectively final locals.
        final int finalWidth = transcodingWidth;
        final int finalHeight = transcodingHeight;
        this.transcoder.setMaxFrameRate(24);


        // The boolean result decides between showing the progress dialog and a failure toast;
        // every callback posts to the UI thread before touching views.
        if (this.transcoder.transcode(transcodingWidth, transcodingHeight, 800000, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(final String path) {
                Logger2.getInstance().info("VideoTrimActivity", "save success: " + path);
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrimActivity.this.progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        // The returned duration is the selected length, not one measured from the
                        // output file.
                        intent.putExtra("duration", VideoTrimActivity.this.selectedEndMs - VideoTrimActivity.this.selectedBeginMs);
                        intent.putExtra("width", finalWidth);
                        intent.putExtra("height", finalHeight);
                        VideoTrimActivity.this.setResult(RESULT_OK, intent);
                        VideoTrimActivity.this.closeActivity();
                    }
                });
            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                Logger2.getInstance().error("VideoTrimActivity", "save failed: " + errorCode);
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrimActivity.this.progressDialog.dismiss();
                        AppUtils.toast(String.format(AppUtils.getString(R.string.video_compress_fail), errorCode));
                    }
                });
            }

            @Override
            public void onSaveVideoCanceled() {
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrimActivity.this.progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgressUpdate(final float percentage) {
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrimActivity.this.progressDialog.updateProgress((int) (percentage * 100.0F));
                    }
                });
            }
        })) {
            progressDialog.showMessage(AppUtils.getString(R.string.video_compress));
        } else {
            AppUtils.toastRes(R.string.video_compress_fail2);
        }
    }

    //用户取消裁剪，提示用户确定退出
    private void showExitDialog() {

        final DefaultDialog dialog = new DefaultDialog(this);
        dialog.setMessage(AppUtils.getString(R.string.edit_to_give_up));
        // The negative button carries the ok label and closes the screen; the positive one carries
        // cancel and only dismisses the dialog.
        dialog.setNegativeButton(AppUtils.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
        dialog.setPositiveButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A failure to show the dialog is only logged, leaving the screen open.
        try {
            dialog.show();
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    /**
     * Number of thumbnails: 9 when the whole video fits the window, otherwise enough segments to
     * cover it; e.g. 30000 ms with segments of 15500 / 9 ≈ 1722.2 ms gives ceil(17.42) = 18.
     */
    private int getSegmentCount() {
        int realCount = maxSegmentCount;
        if (durationMs > maxDurationMs) {
            realCount = (int) Math.ceil(durationMs / segmentDurationMs);
        }
        return realCount;
    }

    private void initTrimViews() {

        leftHandView = findViewById(R.id.activity_video_trim_hand_left);
        rightHandView = findViewById(R.id.activity_video_trim_hand_right);
        // measure(0, 0) passes UNSPECIFIED specs, so the handle reports its natural width before
        // layout has run.
        leftHandView.measure(0, 0);
        handWidth = leftHandView.getMeasuredWidth();

        topLineView = findViewById(R.id.activity_video_trim_line_top);
        bottomLineView = findViewById(R.id.activity_video_trim_line_bottom);

        progressLineView = findViewById(R.id.activity_video_trim_line_progress);

        lengthText = (TextView) findViewById(R.id.activity_video_select_length);

        //左手柄拖动逻辑
        class LeftTouchListener implements View.OnTouchListener {
            /**
             * Handle x and finger raw x captured on ACTION_DOWN; each move applies the total
             * finger travel to that starting x.
             */
            private float startTouchX;
            private float startHandX;

            private void moveLeftHandle(float dx) {

                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) leftHandView.getLayoutParams());

                // Keeps the handle's inner edge at least handGap left of the right handle and not
                // past the screen's left edge; e.g. start 100, dx 50, width 45, gap 330, right
                // handle at 900: 100 + 330 + 50 + 45 = 525 ≤ 900, so leftMargin becomes 150.
                if (startHandX + handGap + dx + handWidth > rightHandView.getX()) {
                    params.leftMargin = (int) (rightHandView.getX() - handWidth - handGap);

                } else if (startHandX + dx <= 0) {
                    params.leftMargin = 0;

                } else {
                    params.leftMargin = (int) (startHandX + dx);

                }
                leftHandView.setLayoutParams(params);

                // The top, bottom and progress lines start at the handle's inner edge, so they
                // follow it and the progress line jumps to the new start.
                FrameLayout.LayoutParams topParams = ((FrameLayout.LayoutParams) topLineView.getLayoutParams());
                topParams.leftMargin = params.leftMargin + handWidth;
                topLineView.setLayoutParams(topParams);

                FrameLayout.LayoutParams bottomParams = ((FrameLayout.LayoutParams) bottomLineView.getLayoutParams());
                bottomParams.leftMargin = params.leftMargin + handWidth;
                bottomLineView.setLayoutParams(bottomParams);

                FrameLayout.LayoutParams progressParams = ((FrameLayout.LayoutParams) progressLineView.getLayoutParams());
                progressParams.leftMargin = params.leftMargin + handWidth;
                progressLineView.setLayoutParams(progressParams);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Playback stops for the whole drag and restarts on release unless the
                        // user had paused it.
                        pausePlayback();
                        startHandX = leftHandView.getX();
                        startTouchX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveLeftHandle(event.getRawX() - startTouchX);
                        // -1 recomputes the selection and seeks to its new start.
                        seekToHandle(-1);
                        break;

                    case MotionEvent.ACTION_UP:
                        resumePlayback();
                        break;

                    default:
                        break;
                }
                // Returning true from ACTION_DOWN keeps the rest of the gesture's MOVE and UP
                // events coming to this listener.
                return true;
            }
        }

        leftHandView.setOnTouchListener(new LeftTouchListener());

        //右手柄拖动逻辑
        class RightTouchListener implements View.OnTouchListener {
            private float startTouchX;
            private float startHandX;

            private void moveRightHandle(float dx) {
                // The right handle is placed by rightMargin from the screen's right edge, so its x
                // is screenWidth minus rightMargin minus handWidth.
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) rightHandView.getLayoutParams());


                // Keeps the handle between the screen's right edge (rightMargin 0) and handGap
                // past the left handle's inner edge, mirroring the left handle's limit; e.g.
                // screen 1080, width 45, left handle at 150, gap 330: the smallest x is 150 + 45 +
                // 330 = 525, i.e. rightMargin 1080 - 150 - 45 - 330 - 45 = 510.
                if (startHandX + handWidth + dx >= ScreenMetrics.screenWidth) {
                    params.rightMargin = 0;

                } else if (startHandX - handWidth - handGap + dx <= leftHandView.getX()) {
                    params.rightMargin = (int) (ScreenMetrics.screenWidth - leftHandView.getX() - handWidth - handGap - handWidth);

                } else {

                    params.rightMargin = (int) (ScreenMetrics.screenWidth - startHandX - handWidth - dx);

                }

                rightHandView.setLayoutParams(params);

                FrameLayout.LayoutParams topParams = ((FrameLayout.LayoutParams) topLineView.getLayoutParams());
                topParams.rightMargin = params.rightMargin + handWidth;
                topLineView.setLayoutParams(topParams);

                FrameLayout.LayoutParams bottomParams = ((FrameLayout.LayoutParams) bottomLineView.getLayoutParams());
                bottomParams.rightMargin = params.rightMargin + handWidth;
                bottomLineView.setLayoutParams(bottomParams);

                // The progress line is parked 7 dp left of the right handle, matching the seek to
                // the selection end that follows the move.
                FrameLayout.LayoutParams progressParams = ((FrameLayout.LayoutParams) progressLineView.getLayoutParams());
                progressParams.leftMargin = (int) (ScreenMetrics.screenWidth - params.rightMargin - handWidth - ScreenUtil.dip2px(7));
                progressLineView.setLayoutParams(progressParams);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pausePlayback();
                        startHandX = rightHandView.getX();
                        startTouchX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveRightHandle(event.getRawX() - startTouchX);
                        // 1 recomputes the selection and seeks to its new end.
                        seekToHandle(1);
                        break;

                    case MotionEvent.ACTION_UP:
                        resumePlayback();
                        break;

                    default:
                        break;
                }
                return true;
            }
        }

        rightHandView.setOnTouchListener(new RightTouchListener());

        //拖动进度指示线，更新播放位置
        class ProgressTouchListener implements View.OnTouchListener {
            private float startTouchX;
            private float startHandX;

            private void moveProgressHandle(float dx) {
                if (player == null) {
                    return;
                }

                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) progressLineView.getLayoutParams());

                long pos;
                // Holds the line between the left handle's inner edge and 7 dp before the right
                // handle, and turns its offset from the left inner edge into a time; e.g. 100 px
                // in at 15.66 ms per px with selectedBeginMs 4698 seeks to 4698 + 1566 = 6264 ms.
                if (startHandX + dx <= leftHandView.getX() + handWidth) {
                    params.leftMargin = (int) (leftHandView.getX() + handWidth);
                    pos = selectedBeginMs;
                } else if (startHandX + ScreenUtil.dip2px(7) + dx >= rightHandView.getX()) {
                    params.leftMargin = (int) (rightHandView.getX() - ScreenUtil.dip2px(7));
                    pos = selectedEndMs;
                } else {
                    params.leftMargin = (int) (startHandX + dx);
                    pos = (long) (selectedBeginMs + (startHandX + dx - leftHandView.getX() - handWidth) * pxPerMs);
                }

                // Only the player moves; selectedBeginMs and selectedEndMs are left as they are.
                progressLineView.setLayoutParams(params);
                player.seekTo(pos, true);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pausePlayback();
                        startHandX = progressLineView.getX();
                        startTouchX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveProgressHandle(event.getRawX() - startTouchX);
                        break;

                    case MotionEvent.ACTION_UP:
                        resumePlayback();
                        break;

                    default:
                        break;
                }
                return true;
            }

        }

        progressLineView.setOnTouchListener(new ProgressTouchListener());

        // Nine thumbnails fill the area between the handles exactly; e.g. (1080 - 2 * 45) / 9 =
        // 110 px.
        frameWidth = (int) ((ScreenMetrics.screenWidth - handWidth * 2) / maxSegmentCount);
        frameHeight = ScreenUtil.dip2px(65);

        frameList = (RecyclerView) findViewById(R.id.activity_video_trim_frame_list);

        frameAdapter = new FrameAdapter();
        frameList.setAdapter(frameAdapter);

        // Views scrolled off screen are kept without rebinding, and each rebind would start
        // another frame load.
        frameList.setItemViewCacheSize(getSegmentCount());

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(manager);

        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback pauses while the strip is dragged or settling and resumes when it
                // stops, subject to pausedByUser.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dx is positive when scrolling toward the strip's end, which makes scrollOffset
                // more negative and moves the selection later.
                scrollOffset -= dx;
                // The first callback only clears initialScroll and seeks nothing; later ones keep
                // the handles where they are on screen and shift the selection in time.
                if (!initialScroll) {
                    seekToHandle(0);
                } else {
                    initialScroll = false;
                }
            }
        });
    }

    /**
     * Loads one thumbnail off the UI thread: doInBackground grabs the frame at timeMs from the
     * media file and onPostExecute shows it; the ImageView is held weakly, so a view that has been
     * collected is skipped.
     */
    private static class FrameLoadTask extends AsyncTask {
        private long timeMs;
        private int frameWidth;
        private int frameHeight;
        private WeakReference imageRef;
        private PLMediaFile mediaFile;

        FrameLoadTask(ImageView image, long timeMs, int frameWidth, int frameHeight, PLMediaFile mediaFile) {
            this.imageRef = new WeakReference(image);
            this.timeMs = timeMs;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.mediaFile = mediaFile;
        }

        protected PLVideoFrame extractFrame(Void... p1) {
            return this.mediaFile.getVideoFrameByTime(this.timeMs, false);
        }

        protected void showFrame(PLVideoFrame frame) {
            super.onPostExecute(frame);
            ImageView image = (ImageView) this.imageRef.get();
            if (image != null && frame != null) {
                int rotation = frame.getRotation();
                image.setImageBitmap(frame.toBitmap());
                // The view itself is rotated by the frame's reported rotation rather than rotating
                // the bitmap.
                image.setRotation((float) rotation);
            }

        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return extractFrame((Void[]) p1);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFrame((PLVideoFrame) result);
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public FrameViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Item layout: position 0 is a 39 dp spacer, positions 1 to getSegmentCount() are thumbnails,
     * and getSegmentCount() + 1 is a trailing 39 dp spacer when the list has that many items.
     */
    private class FrameAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_trim_item_frame, parent, false);
            return new FrameViewHolder(view);
        }

        public void bindFrame(FrameViewHolder holder, int position) {
            FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
            if (position == 0) {
                thumbnailParams.width = ScreenUtil.dip2px(39);
            } else if (position == getSegmentCount() + 1) {
                thumbnailParams.width = ScreenUtil.dip2px(39);
            } else {
                thumbnailParams.width = frameWidth;
            }
            holder.thumbnail.setLayoutParams(thumbnailParams);

            if (position != 0 && position != getSegmentCount() + 1) {
                // E.g. with 1722.2 ms segments, position 3 loads the frame at 2 * 1722.2 = 3444
                // ms.
                long timeMs = (long) ((position - 1) * segmentDurationMs);
                FrameLoadTask task = new FrameLoadTask(holder.thumbnail, timeMs, frameWidth, frameHeight, mediaFile);
                task.execute(new Void[0]);
            }
        }

        @Override
        public int getItemCount() {
            // With 9 segments the list has 10 items, so the trailing spacer position 10 is never
            // bound; longer videos get both spacers, e.g. 18 segments give 20 items.
            if (getSegmentCount() == 9) {
                return getSegmentCount() + 1;
            }
            return getSegmentCount() + 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }
    }

    private void loadVideoInfo() {
        // Runs on the UI thread inside onCreate, and all later layout depends on the duration read
        // here.
        mediaFile = new PLMediaFile(videoPath);
        videoWidth = mediaFile.getVideoWidth();
        videoHeight = mediaFile.getVideoHeight();
        durationMs = mediaFile.getDurationMs();

        View tipsText = findViewById(R.id.activity_video_length_tips);
        // The tip shows only when the video is longer than the maxDurationMs the handles can span.
        if (durationMs > maxDurationMs) {
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.GONE);
        }

        // The strip's visible width covers maxDurationMs for long videos, so 15500 / 9 ≈ 1722.2 ms
        // per thumbnail, and the whole video otherwise, e.g. 9000 ms gives 1000 ms.
        if (durationMs > maxDurationMs) {
            segmentDurationMs = maxDurationMs / (float) maxSegmentCount;
        } else {
            segmentDurationMs = durationMs / (float) maxSegmentCount;
        }

        Logger2.getInstance().info("VideoTrimActivity", "video duration: " + durationMs);

        frameCount = mediaFile.getVideoFrameCount(false);
        Logger2.getInstance().info("VideoTrimActivity", "video frame count: " + frameCount);
    }

    private void computeLayout() {

        // Width between the two handles when both sit at the screen edges, e.g. 1080 - 2 * 45 =
        // 990 px.
        usableWidth = (int) (ScreenMetrics.screenWidth - handWidth * 2);

        selectedBeginMs = 0;

        //当时长超过一定数值，需要缩小选中片段
        if (durationMs >= maxDurationMs) {
            // Long videos map the full width to maxDurationMs with a minimum gap of a third of it
            // and a fixed label of 15; e.g. 15500 / 990 ≈ 15.66 ms per px and a 330 px gap ≈ 5167
            // ms.
            handGap = usableWidth / 3;
            pxPerMs = maxDurationMs / (float) usableWidth;

            lengthText.setText(String.format(lengthFormat, "15"));

            selectedEndMs = maxDurationMs;
        } else if (durationMs > 0) {
            // The gap is sized so the handles keep at least minDurationMs apart, capped at
            // usableWidth. For example, 5000 * 990 / 10000 ms = 495 px.
            handGap = (int) Math.min(usableWidth, minDurationMs * usableWidth / durationMs);
            // Shorter videos map the full width to the whole duration, e.g. 10000 / 990 ≈ 10.1 ms
            // per px.
            pxPerMs = durationMs / (float) usableWidth;


            lengthText.setText(String.format(lengthFormat, AppUtils.formatDivide(durationMs, 1000, 0)));

            selectedEndMs = durationMs;
        } else {
            // With no usable duration only a toast is shown; handGap, pxPerMs and selectedEndMs
            // stay 0.
            AppUtils.toastRes(R.string.get_video_fail);
        }
    }

    private void startTrim() {
        // Pausing here counts as a user pause, so nothing resumes playback behind the dialog.
        if (player != null && player.isPlaying()) {
            playStartView.setVisibility(View.VISIBLE);
            pausedByUser = true;
            pausePlayback();
        }

        if (progressDialog == null) {
            progressDialog = new CircleProgressDialog(this);
        }

        progressDialog.showMessage(AppUtils.getString(R.string.video_clip));

        String temp = AreaCodeStore.getTrimTempPath();
        String video = AreaCodeStore.getVideoOutputPath();
        // Created once, so later confirms keep the temp path chosen the first time.
        if (this.trimmer == null) {
            this.trimmer = new PLShortVideoTrimmer(this, videoPath, temp);
        }
        Logger2.getInstance().info("VideoTrimActivity", "mSelectedBeginMs:" + selectedBeginMs + ",mSelectedEndMs:" + selectedEndMs);
        // Trims from selectedBeginMs to 5 ms before selectedEndMs in accurate mode;
        // TrimSaveListener carries the final output path on to the transcode.
        trimmer.trim(selectedBeginMs, selectedEndMs - 5, PLShortVideoTrimmer.TRIM_MODE.ACCURATE, new TrimSaveListener(this,video));
    }

    private void updateProgressLine() {
        if (player == null) {
            return;
        }

        long pos = player.getCurrentPosition();

        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) progressLineView.getLayoutParams());
        FrameLayout.LayoutParams leftParams = ((FrameLayout.LayoutParams) leftHandView.getLayoutParams());

        // Outside the selection the line returns to the left handle's inner edge and the player
        // seeks back to selectedBeginMs, which loops playback inside the selection.
        if (pos > selectedEndMs || pos < selectedBeginMs) {
            params.leftMargin = leftParams.leftMargin + handWidth;

            player.seekTo(selectedBeginMs, true);
        } else {

            // Elapsed ms divided by ms per px gives the pixel offset; e.g. left margin 150, width
            // 45, 1566 ms past the start at 15.66 ms per px gives 150 + 45 + 100 = 295.
            int leftMargin = (int) (leftParams.leftMargin + handWidth + (pos - selectedBeginMs) / pxPerMs);

            // The line stops 7 dp before the right handle, the same limit the drag listeners use.
            if (leftMargin + ScreenUtil.dip2px(7) <= rightHandView.getX()) {
                params.leftMargin = leftMargin;
            } else {
                params.leftMargin = (int) (rightHandView.getX() - ScreenUtil.dip2px(7));
            }
        }
        progressLineView.setLayoutParams(params);
    }

    /**
     * Repeats every progressIntervalMs while playing; removing pending copies first collapses
     * extra posts from resumePlayback or onPrepared into one loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(progressRunnable);
            updateProgressLine();
            handler.postDelayed(progressRunnable, progressIntervalMs);
        }
    };

    private void pausePlayback() {
        // Stops both the player and the progress loop; setting pausedByUser is left to the caller.
        if (player != null && player.isPlaying()) {
            player.pause();
        }

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void resumePlayback() {
        // A user pause wins over drags, scrolls and lifecycle events; otherwise playback restarts
        // and the progress loop resumes after 200 ms.
        if (pausedByUser) {
            return;
        }

        if (player != null && !player.isPlaying()) {
            player.start();
        }
        if (handler != null) {
            handler.postDelayed(progressRunnable, 200);
        }
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Starts playback and the progress loop once the source is ready; rotation and player
            // duration are only logged.
            if (player != null) {
                player.setVideoScalingMode(1);
                player.start();

                if (handler != null) {
                    handler.postDelayed(progressRunnable, progressIntervalMs);
                }

                int rotation = mediaFile.getVideoRotation();
                Logger2.getInstance().info("VideoTrimActivity", "onPrepared:" + rotation);
                Logger2.getInstance().info("VideoTrimActivity", "onPrepared:" + player.getDuration());
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height,
                                       int sarNum, int sarDen) {

            if (playerWidth > 0 && playerHeight > 0) {
                if (width != playerWidth || height != playerHeight) {
                    playerWidth = iMediaPlayer.getVideoWidth();
                    playerHeight = iMediaPlayer.getVideoHeight();
                    if (player != null) {
                        player.setVideoScalingMode(1);
                    }
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Reaching the end of playback closes the screen without setting a result.
            closeActivity();
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // A player error is logged and closes the screen without setting a result.
            Logger2.getInstance().error("VideoTrimActivity", "OnErrorListener, Error:" + what + ",extra:" + extra);
            closeActivity();
            return false;
        }
    };

    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
            // Only the rendering-start case does more than log, and every path returns false.
            switch (what) {
                // 视频开始渲染
                case 3:
                    Logger2.getInstance().debug("VideoTrimActivity", "MEDIA_INFO_VIDEO_RENDERING_START");
                    addLoadingDismissListener(null);
                    dismissProgressDialog();
                    break;
                // 视频重新加载完成
                case 50001:
                    Logger2.getInstance().debug("VideoTrimActivity", "Succeed to reload video.");
                    return false;
                // 视频旋转角度变化
                case 10001:
                    Logger2.getInstance().debug("VideoTrimActivity", "MEDIA_INFO_VIDEO_ROTATION_CHANGED:" + extra);
                    break;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Tapping the video toggles play and pause and records the choice in pausedByUser, which
        // decides whether later drags and scrolls may resume playback.
        if (v.getId() == R.id.activity_video_touch_view) {
            if (player != null) {
                if (player.isPlaying()) {
                    playStartView.setVisibility(View.VISIBLE);
                    pausedByUser = true;
                    pausePlayback();
                } else {
                    playStartView.setVisibility(View.GONE);
                    pausedByUser = false;
                    resumePlayback();
                }
                return;
            }
        } else if (v.getId() == R.id.activity_video_trim_back) {
            showExitDialog();
        } else if (v.getId() == R.id.activity_video_trim_ok) {
            startTrim();
        }
    }
}

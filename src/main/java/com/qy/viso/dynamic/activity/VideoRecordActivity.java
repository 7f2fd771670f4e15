/*
 * Records a short video in several sections through the Qiniu short-video recorder, runs every
 * camera texture through a beauty renderer, and hands the joined clip to a trim screen, whose
 * result is returned to the caller as a LocalMedia. onCreate calls initViews, which ends in
 * setupRecorder; after that the record button begins and ends sections, and the recorder's
 * callbacks update the buttons and the progress bar. The OK button joins the sections;
 * onSaveVideoSuccess opens the trim screen, and onActivityResult for request 192 finishes with the
 * result. Two pieces of state are shared between threads: previewFrame is written by the preview
 * listener and read by the GL filter, and sectionDurations mirrors the progress bar's break marks.
 */
package com.qy.viso.dynamic.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.moko.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.SectionProgressBar;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.utils.record.RecordButton;
import com.tencent.effect.beautykit.TEBeautyKit;

import java.util.List;
import java.util.Stack;

import app.util.AppUtils;
import app.util.StoragePaths;

import core.AppContext;
import prefs.SpUtils;

import live.vicq.beauty.BeautyManager;
import live.vicq.beauty.IBeautyRenderer;
import logging.Logger2;
import record.OnRecordStateChangedListener;
import beauty.BeautyPopupWindow;

public class VideoRecordActivity extends BaseActivity implements PLRecordStateListener,
        PLVideoSaveListener, View.OnClickListener {

    /**
     * Used as the log label in every recorder callback below.
     */
    private static final String TAG = "VideoShowRecordActivity";
    /**
     * Total length in milliseconds (15000), given to the progress bar; setupRecorder sets the
     * recorder's own limit with a separate 15 * 1000L literal, so change both together.
     */
    private static final int MAX_RECORD_DURATION   = 15 * 1000; // 录制总时长
    /**
     * Compared with progressBar.getCurrentTime() when OK is tapped; a shorter recording only shows
     * a toast and is not joined.
     */
    private static final float MIN_RECORD_DURATION = 5000.0F;   // 最短录制时长
    /**
     * onActivityResult treats a RESULT_OK result with this request code as a video picked from the
     * gallery.
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 0xBC;

    /**
     * Created in setupRecorder during onCreate; every later method dereferences it without a null
     * check.
     */
    private PLShortVideoRecorder recorder;

    private View topBackView;
    private View topCameraView;
    private View beautyView;
    private View uploadView;

    private RecordButton recordButton;
    private SectionProgressBar progressBar;
    private TextView timeText;
    private View deleteView;
    private View okView;

    private int sectionIndex = 0;

    /**
     * Latest camera preview buffer, stored by reference from the preview listener and read by
     * onDrawFrame; while it is null, frames pass through without beauty processing.
     */
    private byte[] previewFrame;

    private SpUtils preferences;

    /**
     * Built lazily on the first tap of the beauty button once a beauty kit exists, then reused for
     * later taps.
     */
    private PopupWindow beautyPopup = null;

    /**
     * Camera index for Camera.getCameraInfo, not a facing constant; switchCamera flips it between
     * 0 and 1.
     */
    private int cameraId;
    /**
     * Only assigned in switchCamera, from getCameraOrientation.
     */
    private int cameraOrientation;
    /**
     * Raw stack of cumulative end times in ms, one entry per finished section, so the top is the
     * total recorded so far; it is kept in step with the progress bar's break marks.
     */
    private Stack sectionDurations = new Stack<>();
    /**
     * Replaced with a new renderer in each onResume, stopped in onPause and released when the GL
     * surface is destroyed; it stays null if the manager returns none.
     */
    private IBeautyRenderer beautyRenderer;
    private TextView debugInfoView;


    /** 
    * 选择合适的摄像头：优先前置，其次第三个摄像头，最后后置
    */ 
    private PLCameraSetting.CAMERA_FACING_ID selectCameraFacing() {
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        // 依次检查设备是否有对应的摄像头
        if (PLCameraSetting.hasCameraFacing(cameraFacingId)) {
            return cameraFacingId;
        }
        cameraFacingId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        if (PLCameraSetting.hasCameraFacing(cameraFacingId)) {
            return cameraFacingId;
        }
        // Back is returned without checking, as the last fallback.
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Maps the SDK facing id to a Camera.CameraInfo constant (anything other than BACK, including
     * the 3RD id, counts as front) and returns the first index with that facing, or 0 if none
     * matches. Example: back camera at 0, front at 1, FRONT selected → returns 1.
     */
    private int findCameraIndex(PLCameraSetting.CAMERA_FACING_ID facingId) {
        int facing = facingId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds the five capture and encode settings and passes them to prepare together with the
     * preview surface, then installs the beauty filter and the preview listener.
     */
    private void setupRecorder(GLSurfaceView preview) {
    //*** 视频采集部分Camera  ***//
        PLCameraSetting cameraSetting = new PLCameraSetting();
        // 选择合适的摄像头
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = selectCameraFacing();
        // 设置摄像头
        cameraSetting.setCameraId(cameraFacingId);
        // Capture uses a 4:3 ratio at the 1200P level, while encoding below is at the 480P level,
        // so frames are scaled down before encoding.
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P);

        //*** 音频采集部分AudioSource***//
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        // Mono capture matches the single audio channel set on the encoder at setChannels(1).
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);

        //*** 视频编码部分 ***//
        PLVideoEncodeSetting encodeSetting = new PLVideoEncodeSetting(this);
        encodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_3); // 视频分辨率
        // 600 * 1000 = 600,000 bits per second.
        encodeSetting.setEncodingBitrate(600 * 1000); // 视频编码码率
        encodeSetting.setHWCodecEnabled(true);

       //*** 音频编码部分MediaCodec ***//
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true); // 尝试启用硬编码
        audioEncodeSetting.setChannels(1);

                //*** 视频录制生成部分 ***//
        PLRecordSetting recordSetting = new PLRecordSetting();
        recordSetting.setMaxRecordDuration (15 * 1000L);                  // 最大录制时间，单位是 ms
        recordSetting.setVideoCacheDir (StoragePaths.videoCacheDir);      // 视频临时缓存文件
        recordSetting.setVideoFilepath (StoragePaths.recordFile);    // 保存路径

        recorder = new PLShortVideoRecorder();
        recorder.setRecordStateListener(this); // 录制状态回调
        // The state listener is set before prepare so that callbacks such as onReady reach this
        // activity; the sixth argument is passed as null.
        recorder.prepare(preview, cameraSetting, microphoneSetting, encodeSetting, audioEncodeSetting, null, recordSetting);
        // 默认前置摄像头
        cameraId = findCameraIndex(cameraFacingId);
        getCameraOrientation(cameraId);

        preferences = SpUtils.getInstance(AppContext.getContext(), "beauty_file");

        //**** 美颜设置 *****//
        float beautyGrad = (Float) preferences.get("beauty_grind", 0.5f);
        float beautyWhite = (Float) preferences.get("beauty_white", 0.5f);
        float beautyRed = (Float) preferences.get("beauty_red", 0.5f);
        float beautyFace = (Float) preferences.get("beauty_thin_face", 0.5f);
        float beautyBigEye = (Float) preferences.get("beauty_big_eye", 0.5f);
        int beautyFaceShape = (Integer) preferences.get("beauty_face_shape", 1);
        String currentFilterName = (String) preferences.get("beauty_filter_name", "origin");
        // 美颜滤镜
        PLVideoFilterListener videoFilterListener = new PLVideoFilterListener() {
            @Override
            public  int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
                int beautyTexId = texId;
                if (previewFrame != null && beautyRenderer != null) {
                    // Runs only once a preview frame has arrived and a renderer exists; otherwise
                    // the original texId is returned unchanged.
                    beautyTexId = beautyRenderer.render(beautyTexId,
                            GLES20.GL_TEXTURE_2D, texWidth, texHeight,
                            texWidth, texHeight, 0, previewFrame);
                }
                return beautyTexId;
            }

            @Override
            public void onSurfaceCreated() {

            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public  void onSurfaceDestroy() {
                // Releases the renderer and drops the frame reference together, so that
                // onDrawFrame passes frames through until a new preview frame arrives.
                if (beautyRenderer != null) {
                    beautyRenderer.release();
                }
                previewFrame = null;
            }
        };
        recorder.setVideoFilterListener(videoFilterListener);

        recorder.setCameraPreviewListener(new PLCameraPreviewListener() {
            @Override
            public boolean onPreviewFrame(byte[] byRef, int width, int height, int rotate, int format, long tsInNanoTime) {
                // Keeps a reference to the SDK's buffer; no copy is made, so the renderer reads
                // whatever the buffer holds when the next texture is drawn.
                previewFrame = byRef;
                return false;
            }
        });
    }

    /**
     * Recorder callbacks may arrive off the UI thread, so the visibility change is posted to it.
     * With one or more sections, delete and OK are shown and upload is hidden; with zero the
     * reverse, so deleting the last section brings back the upload button.
     */
    private void updateSectionControls(int sectionCount, long totalDuration) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (sectionCount > 0) {
                    deleteView.setVisibility (View.VISIBLE);
                    okView.setVisibility     (View.VISIBLE);
                    uploadView.setVisibility (View.GONE );
                } else {
                    deleteView.setVisibility (View.GONE   );
                    okView.setVisibility     (View.GONE   );
                    uploadView.setVisibility (View.VISIBLE);
                }
            }
        });
    }

    /**
     * The toggle assumes the two cameras sit at indices 0 and 1: from 1 it goes to 0, and from any
     * other value it goes to 1.
     */
    private void switchCamera() {
        recorder.switchCamera();
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        cameraOrientation = getCameraOrientation(cameraId);
    }

    /**
     * Request code 192 is matched in onActivityResult, where the trimmed clip is turned into the
     * activity's result.
     */
    private void openTrimActivity(String fileName) {
        Intent intent = new Intent(VideoRecordActivity.this, VideoTrimActivity.class);
        intent.putExtra("path", fileName);
        startActivityForResult(intent, 192);
    }

    /**
     * The parameter is a camera index passed straight to Camera.getCameraInfo; the orientation in
     * degrees is logged and returned.
     */
    public int getCameraOrientation(int facingId) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(facingId, info);
        Logger2.getInstance().debug("orientation", "" + info.orientation);
        return info.orientation;
    }

    /**
     * Wires every control and finishes with setupRecorder; the record listener reads progressBar
     * and timeText only when it fires, so assigning them after the listener is created is fine.
     */
    public void initViews() {
        // 左上角返回键
        topBackView = findViewById (R.id.top_back_img);
        topBackView.setOnClickListener (this);
        // 左上角相机切换键
        topCameraView = findViewById(R.id.top_camera_img);
        topCameraView.setOnClickListener(this);

        beautyView = findViewById(R.id.activity_video_show_record_beauty);
        beautyView.setOnClickListener(this);

        // 未录制时显示的上传键
        uploadView = findViewById (R.id.activity_video_show_record_upload);
        uploadView.setOnClickListener (this);

        // 拍摄键
        recordButton = findViewById (R.id.activity_video_show_record_btn);
        // start and isStarted live in this listener and track one open section; stateFlag 1 means
        // the button entered recording, any other value means it stopped.
        recordButton.setOnRecordStateChangedListener (new OnRecordStateChangedListener() {
            long    start     = 0    ;
            boolean isStarted = false;

            @Override
            public void onRecordStateChanged(int stateFlag) {
                if (stateFlag == 1) {
                    // 点击录制开始
                    if (!isStarted && recorder.beginSection()) {
                        isStarted = true;
                        start = System.currentTimeMillis();
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            // 如果录制时长进度条未显示，则显示
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setCurrentState(SectionProgressBar.State.START);
                        // 其余按钮皆消失，隐藏
                        topBackView.setVisibility(View.GONE);
                        topCameraView.setVisibility(View.GONE);
                        beautyView.setVisibility(View.GONE);
                        uploadView.setVisibility(View.GONE);
                        okView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.GONE);
                        return;
                    }
                    recordButton.performClick();
                    AppUtils.showToast(R.string.unable_to_start_video_recording);
                } else {
                    if (isStarted) {
                        // 点击录制结束
                        long time = System.currentTimeMillis() - start
                                + (sectionDurations.isEmpty() ? 0 : (long) sectionDurations.peek());
                        sectionDurations.push (time);
                        progressBar.addBreakTime(time);
                        progressBar.setCurrentState(SectionProgressBar.State.PAUSE);    // 进度条暂停
                        // OK and delete stay hidden here; updateSectionControls shows them once
                        // the recorder reports the new section count.
                        recorder.endSection();     // 结束当前段录制
                        isStarted = false;
                        // 顶部按钮都显示
                        topBackView.setVisibility(View.VISIBLE);
                        topCameraView.setVisibility(View.VISIBLE);
                        beautyView.setVisibility(View.VISIBLE);
                        timeText.setText(AppUtils.getString(R.string.start_recording));
                    }
                }
            }
        });
//代表在开始录制时的视频录制进度条
        progressBar = findViewById (R.id.activity_video_show_record_progress);
        progressBar.setTotalTime(this, MAX_RECORD_DURATION);
        // 进度回调，更新下方的时长显示
        progressBar.setProgressListener(new SectionProgressBar.OnProgressListener() {
            @Override
            public void onProgress(float time) {
                // The cast applies before the division, so 4700.0 ms gives 4700 / 1000 = 4 and
                // shows "4s".
                timeText.setText(String.valueOf((int) time / 1000 + "s"));
            }
        });
        // 设置时长的TextView
        timeText = this.findViewById (R.id.activity_video_show_record_time);

//在录制时显示的右侧两个键及其点击事件：删除按键和完成按键
        okView = findViewById (R.id.activity_video_show_record_ok);
        deleteView = findViewById (R.id.activity_video_show_record_delete);
        okView.setOnClickListener (this);
        deleteView.setOnClickListener (this);

        GLSurfaceView preview = findViewById (R.id.activity_video_show_record_preview);
        // Runs last because it needs the preview view and fills the recorder field that the click
        // handlers use.
        setupRecorder (preview);

    }

    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从相册中选择返回，则进入裁剪页面
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_VIDEO:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    // Only the first picked item is used; an empty list leaves the screen as it
                    // is.
                    if (result.size() > 0) {
                        String path = result.get(0).getPath();
                        openTrimActivity(path);
                    }
                    break;
                case 192:
                    if (data != null) {
                        String publishPath = data.getStringExtra("path");

                        // With no path from the trim screen, the activity stays open; otherwise
                        // duration, width and height default to 0 when missing, and the clip is
                        // returned with MIME type video/mp4.
                        if (!TextUtils.isEmpty(publishPath)) {
                            long duration = data.getLongExtra("duration",
                                    0);
                            int width = data.getIntExtra("width", 0);
                            int height = data.getIntExtra("height", 0);

                            LocalMedia media = new LocalMedia();
                            media.setPictureType("video/mp4");
                            media.setDuration(duration);
                            media.setWidth(width);
                            media.setHeight(height);
                            media.setPath(publishPath);
                            Intent intent = new Intent();
                            intent.putExtra("localMedia", media);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    @Override public void onBackPressed() {
        // Routes back through the top back button, so the exit confirmation dialog appears instead
        // of the activity finishing at once.
        topBackView.callOnClick();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_video_show_record_beauty:
                // When the kit is not ready, a toast appears and beautyPopup stays null, so the
                // next tap tries again.
                if (beautyPopup == null) {
                    TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
                    if (beautyKit != null) {
                        beautyPopup =  new BeautyPopupWindow(this, beautyKit);
                    } else {
                        Toast.makeText (this, R.string.beauty_kit_not_ready, Toast.LENGTH_LONG).show();
                    }
                }
                if ( beautyPopup != null ) {
                    beautyPopup.showAtLocation (view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.top_back_img:    // 左上角返回键
                final DefaultDialog dialog = new DefaultDialog (this);  //  设置左上角退出对话框
                dialog.setMessage(AppUtils.getString(R.string.confirm_exit_shooting));
                dialog.setPositiveButton(AppUtils.getString(R.string.exit), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                        // The recorder is destroyed with true before finishing; onDestroy then
                        // calls destroy() once more.
                        recorder.destroy(true);
                        finish();
                    }
                });
                dialog.setNegativeButton (AppUtils.getString(R.string.continue_str), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.top_camera_img:  // 左上角切换摄像头的按钮
                switchCamera();
                break;

            case R.id.activity_video_show_record_upload:
                PictureLauncher.openSingleVideo(this, null);
                break;

            case R.id.activity_video_show_record_ok:
                // concatSections reports back through this activity's PLVideoSaveListener methods;
                // success leads on to the trim screen.
                if (progressBar.getCurrentTime() < MIN_RECORD_DURATION) {
                    AppUtils.showToast(R.string.video_too_short);
                } else {
                    recorder.concatSections(this);
                }
                break;

            case R.id.activity_video_show_record_delete:
                final DefaultDialog dialog_2 = new DefaultDialog(this);
                dialog_2.setMessage(AppUtils.getString(R.string.sure_to_delete_the_previous_video));
                dialog_2.setPositiveButton(AppUtils.getString(R.string.ok3), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog_2.dismiss();
                        // Only failure is handled here; popping sectionDurations and the progress
                        // bar mark is left to onSectionDecreased.
                        if (!recorder.deleteLastSection()){
                            AppUtils.showToast(R.string.failed_to_delete_video_segment);
                        }
                    }
                });
                dialog_2.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog_2.dismiss();
                    }
                });
                dialog_2.show();
                break;

        }

    }
 //** 活动生命周期中的相关方法 **// ============================
    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The layout must be set before initViews, since initViews looks up every view with
        // findViewById.
        setContentView (R.layout.activity_video_show_record);
        initViews();
        debugInfoView = (TextView) findViewById(R.id.debugInfo);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        recorder.destroy();
    }

    @Override protected void onPause() {
        super.onPause();
        // The renderer is stopped but kept, and onResume replaces it with a newly created one.
        recorder.pause();
        IBeautyRenderer renderer = beautyRenderer;
        if (renderer != null) {
            beautyRenderer.stop();
        }
    }

    @Override public void onDurationTooShort() {
        Logger2.getInstance().info (TAG, "onDurationTooShort");
    }

    /**
     * Only logs the code and closes any progress dialog on the UI thread; the recording state is
     * left as it is.
     */
    @Override public void onError(int code) {
        Logger2.getInstance().info(TAG, "onError-->code:" + code);
        runOnUiThread (new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }
    @Override public void onProgressUpdate (float percentage) {
    }
    @Override public void onReady() {
        Logger2.getInstance().info(TAG, "onReady");
    }

    @Override public void onRecordCompleted() {
        Logger2.getInstance().info(TAG, "onRecordCompleted");
        // Taps the record button on the UI thread when the total time is reached, then shows a
        // toast saying the limit has been reached.
        runOnUiThread (new Runnable() {
            @Override public void run() {
                recordButton.performClick();
                AppUtils.showToast(R.string.total_shooting_time_has_been_reached);
            }
        });
    }

    @Override public void onRecordStarted() {
        Logger2.getInstance().info(TAG, "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    @Override public void onRecordStopped() {
        Logger2.getInstance().info(TAG, "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    @Override protected void onResume() {
        super.onResume();
        recorder.resume();
        // A new renderer is requested on every resume, because the previous one was stopped in
        // onPause.
        beautyRenderer = BeautyManager.getInstance().createRenderer();
        if (beautyRenderer != null) {
            beautyRenderer.start();
        }
    }

    @Override public void onSaveVideoCanceled() {
        Logger2.getInstance().info(TAG, "onSaveVideoCanceled");
        runOnUiThread (new Runnable() {
            @Override   public void run() {
                            dismissProgressDialog();
            }
        });
    }

    @Override public void onSaveVideoFailed(int errorCode) {
        Logger2.getInstance().info(TAG, "onSaveVideoFailed-->code: " + errorCode);

        runOnUiThread (new Runnable() {
            @Override public void run() {
                dismissProgressDialog();
                AppUtils.showToast(AppUtils.getString(R.string.video_segmentation_failed) + errorCode);
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(String filePath) {
        final String fileName = filePath;
        runOnUiThread (new Runnable() {
            @Override public void run() {
                openTrimActivity (fileName);
            }
        });
        Logger2.getInstance().info(TAG, "onSaveVideoSuccess-->path: " + filePath);
    }

    /**
     * Undoes one section: the break mark and the top of sectionDurations are removed together,
     * keeping both in step. The pop is guarded because an empty Stack throws on pop, and the error
     * is only logged.
     */
    @Override public void onSectionDecreased(long decDuration, long totDuration, int count) {
        updateSectionControls (count, totDuration);
        progressBar.removeLastBreakTime();
        try {
            sectionDurations.pop();
        } catch (Exception e) {
            Logger2.getInstance().error (e);
        }
    }

    /**
     * Refreshes the buttons so that OK and delete appear after the first finished section.
     */
    @Override
    public void onSectionIncreased(long incDuration, long totDuration, int count) {
        Logger2.getInstance().info(TAG, "onSectionIncreased-->incDuration: " + incDuration);
        updateSectionControls(count, totDuration);
    }

    @Override
    public void onSectionRecording(long p1, long p2, int p3) {

    }
}

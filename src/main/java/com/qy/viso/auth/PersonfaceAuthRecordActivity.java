/*
 * Records two short clips, from the front camera when there is one, with the Qiniu short-video
 * recorder and sends the second clip to a face-verification manager. initViews builds the recorder
 * through initRecorder, which starts the first section at once. When a section stops,
 * onRecordStopped concatenates it and onSaveVideoSuccess gets the saved path. The first saved clip
 * is thrown away and recording resumes; the second goes to faceVerifier, whose listener either
 * opens PersonAuthResultActivity or shows a retry dialog. The callbacks share recording, which
 * decides whether leaving needs confirmation, and saveCount, which decides which clip is recording
 * and drives the progress ring.
 */
package com.qy.viso.auth;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qy.viso.auth.view.RecordRingProgressView;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.TalneviaAuthResponse;
import com.qy.viso.mission.view.CameraPreviewFrameView;

import app.talnevia.TalneviaAuthManager;
import app.util.AppUtils;
import app.util.StoragePaths;

import logging.Logger2;

import com.gyf.immersionbar.ImmersionBar;

public class PersonfaceAuthRecordActivity extends BaseActivity implements
        View.OnClickListener,PLRecordStateListener,PLVideoSaveListener {
    /**
     * Prompt strings; of the three, only index 2 is read here, when the second clip is handed to
     * verification.
     */
    private String[] tipTexts = {AppUtils.getString(R.string.talnevia_verify_record_tips1),
            AppUtils.getString(R.string.talnevia_verify_record_tips2), AppUtils.getString(R.string.talnevia_verify_record_tips3)};
    private TextView tipsView;
    private RecordRingProgressView progressView;
    private TalneviaAuthManager faceVerifier;
    private DefaultDialog dialog;
    /**
     * True while a capture is in progress. It is set in initRecorder and cleared on each error,
     * cancel, save-failure, retry-click and auth-success path, and showExitDialog asks for
     * confirmation only while it is true.
     */
    private boolean recording;
    private PLShortVideoRecorder recorder;
    /**
     * Number of clips already saved and thrown away: 0 while the first clip records and 1
     * afterwards. It picks the branch in onSaveVideoSuccess and the progress offset in
     * onSectionRecording.
     */
    private int saveCount = 0;

    /**
     * Prefers the front camera, then the third facing, and falls back to the back camera, so a
     * device without a front camera still gets a facing id.
     */
    private PLCameraSetting.CAMERA_FACING_ID getCameraFacingId() {
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        if (!PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
                cameraFacingId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            } else {
                cameraFacingId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            }
        }
        return cameraFacingId;
    }
    private void showExitDialog() {
        // With nothing recording there is nothing to lose, so the activity closes without asking.
        if (!recording) {
            finish();
            return;
        }
        dialog = new DefaultDialog(this);
        dialog.setMessage(AppUtils.getString(R.string.talnevia_verify_record_exit));
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(AppUtils.getString(R.string.ok3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talnevia_auth_record);
        initViews();
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }

    /**
     * Sets up capture, encoding and a 6-second section limit, prepares the recorder on the given
     * preview and starts the first section. When preview is null nothing is set up and recorder
     * stays null.
     */
    private void initRecorder(GLSurfaceView preview) {
        /**
         * 预览相关
         */
        if (preview != null) {
            //采集相关、
            PLCameraSetting cs = new PLCameraSetting();
            cs.setCameraId(getCameraFacingId()); // 摄像头朝向
            //可以设置 CAMERA_PREVIEW_SIZE_RATIO_16_9尝试
            cs.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
            cs.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P); // 预览质量
            //声音采集相关
            PLMicrophoneSetting mis = new PLMicrophoneSetting();
            //单声道
            mis.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
            //视频编码参数设置，主要有视频码率、视频码率模式
            PLVideoEncodeSetting ves = new PLVideoEncodeSetting(this);
            ves.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_1);
            // 1800 * 1000 gives 1,800,000 bits per second.
            ves.setEncodingBitrate(1800 * 1000); // 码率720P
            ves.setEncodingFps(30);
            ves.setIFrameInterval(30); // IFrame 间隔
            ves.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.BITRATE_PRIORITY); // 码率优先模式
            ves.setHWCodecEnabled(true); // 硬编
            //音频编码参数设置
            PLAudioEncodeSetting aes = new PLAudioEncodeSetting();
            aes.setHWCodecEnabled(true); // 硬编
            aes.setChannels(1);
            //录制相关，包括最大录制时长等等
            PLRecordSetting rs = new PLRecordSetting();
            // The value is in milliseconds, and onSectionRecording caps each clip at the same 6000
            // ms when it works out progress.
            rs.setMaxRecordDuration(6000); // 最大录制时长 6 秒
            //分段录制设置,也可以不用分段
            rs.setVideoCacheDir(StoragePaths.videoCacheDir); // 段视频缓存目录
            rs.setVideoFilepath(StoragePaths.recordFile); // 最终目标文件名，合拼的最终结果
            //美颜效果相关
            PLFaceBeautySetting beautySetting = new PLFaceBeautySetting(0, 0, 0);
            beautySetting.setEnable(false);
            //创建并启动分段录制控制器
            recorder = new PLShortVideoRecorder();
            //录制状态监听器
            recorder.setRecordStateListener(this);
            //准备之后开始录制
            recorder.prepare(preview, cs, mis, ves, aes, beautySetting, rs);
            recorder.setCameraPreviewListener(new PLCameraPreviewListener() {
                @Override
                public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
                    recorder.beginSection();
                    return false;
                }
            });
            // The return value is ignored. The call matters for its failure path, which shows a
            // toast and finishes the activity if camera info cannot be read. Back facing maps to
            // camera index 0 and any other facing maps to 1.
            getCameraOrientation(getCameraFacingId() == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK ? 0 : 1);
            // This guard stops a second call from opening another section once recording is set.
            if (!recording) {
                recorder.beginSection();
                recording = true;
            }
        }
    }

    /**
     * Reads the sensor orientation in degrees for a camera index. On any exception it logs, shows
     * a toast, finishes the activity and returns -1.
     */
    public int getCameraOrientation(int cameraId) {
        try {
            //getCameraInfo returns the information about a particular camera.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            Logger2.getInstance().log("orientation", "" + cameraInfo.orientation);
            return cameraInfo.orientation;
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
            AppUtils.showToast(R.string.open_camera_fail);
            finish();
            return -1;
        }
    }

    public void initViews() {
        findViewById(R.id.top_back_img).setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.activity_talnevia_auth_record_tips);
        progressView = (RecordRingProgressView) findViewById(R.id.activity_talnevia_auth_record_progress);
        CameraPreviewFrameView mShortVideoRecorderPreview = findViewById(R.id.activity_talnevia_auth_preview);
        initRecorder(mShortVideoRecorderPreview);
        faceVerifier = new TalneviaAuthManager(new TalneviaAuthManager.TalneviaAuthListener() {

            @Override
            public void onAuthSuccess(TalneviaAuthResponse.TalneviaAuthData data) {
                // Returns early if the activity is closing or destroyed, so no result screen is
                // started from it.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Intent intent = new Intent(PersonfaceAuthRecordActivity.this, PersonAuthResultActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("from", "record");
                startActivity(intent);
                finish();
                recording = false;
            }

            @Override
            public void onAuthFailure(String msg) {
                if (isFinishing()) {
                    return;
                }
                dialog = new DefaultDialog(PersonfaceAuthRecordActivity.this);
                dialog.setMessage(AppUtils.getString(R.string.talnevia_verify_record_fail_result));
                dialog.setNegativeButton(AppUtils.getString(R.string.talnevia_verify_record_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears recording and discards the recorded sections. saveCount is not
                        // reset, so the next successful save takes the verification branch
                        // directly.
                        recording = false;
                        //删除所有的旧段短视频
                        recorder.deleteAllSections();
                    }
                });
                dialog.setPositiveButton(AppUtils.getString(R.string.exit), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        },"2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_img:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("FaceAuthRecordActivity", "onSaveVideoSuccess-->onResume: ");
        recorder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recorder.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveCount = 0;
        recorder.destroy();
        faceVerifier.release();
    }

    @Override
    public void onReady() {
        Log.e("FaceAuthRecordActivity", "onReady");
    }

    @Override
    public void onDurationTooShort() {
        Log.e("FaceAuthRecordActivity", "onDurationTooShort");
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
    }

    @Override
    public void onRecordStarted() {
        Log.e("FaceAuthRecordActivity", "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    @Override
    public void onRecordStopped() {
        // Merges the recorded sections into the target file. The outcome comes back through this
        // activity's PLVideoSaveListener callbacks.
        recorder.concatSections(this);
        Log.e("FaceAuthRecordActivity", "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    /**
     * l is the current section's duration in ms. Progress spans both clips, and the finished first
     * clip counts as 6000 ms once saveCount is 1; min(saveCount, 1) keeps that offset at 6000.
     * Example: saveCount 0 and l 3000 give 3000 / 12000 = 0.25. saveCount 1 and l 3000 give 9000 /
     * 12000 = 0.75. saveCount 0 and l 7000 are capped to 6000, giving 0.5.
     */
    @Override
    public void onSectionRecording(long l, long l1, int i) {
        if(progressView == null) {
            return;
        }
        // 每段最多计6000ms
        long duration = Math.min(l, 6000);
        //第一次录制 第二次录制
        long totalDuration = Math.min(saveCount,1)*6000+duration;
        float progress = totalDuration / (6000f*2);
        progressView.setProgress(progress);
    }

    @Override
    public void onRecordCompleted() {
        Log.e("FaceAuthRecordActivity", "onRecordCompleted");
    }

    @Override
    public void onError(int code) {
        Log.e("FaceAuthRecordActivity", "onError-->code:" + code);
        // The flag change goes through runOnUiThread so it happens on the main thread, where the
        // click handlers read recording.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String videoPath) {
        // From the second save on, the clip is verified: the tip text changes and the file goes to
        // faceVerifier on the main thread.
        if(saveCount >= 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tipsView.setText(tipTexts[2]);
                    faceVerifier.loadVideoFile(videoPath);
                    Log.e("mShortVideoRecorder","mShortVideoRecorder onSaveVideoSuccess   1111  " + videoPath);
                }
            });
            Log.e("FaceAuthRecordActivity", "onSaveVideoSuccess-->path: " + videoPath);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first save is the clip that gets discarded. Its sections are deleted,
                    // saveCount moves to 1 and the recorder resumes for the clip that is verified.
                    recorder.deleteAllSections();
                    saveCount += 1;
                    recorder.resume();
                }
            });
        }
    }

    @Override
    public void onSaveVideoFailed(int code) {
        Log.e("FaceAuthRecordActivity", "onSaveVideoFailed-->code: " + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        Log.e("FaceAuthRecordActivity", "onSaveVideoCanceled");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    @Override
    public void onProgressUpdate(float percentage) {
    }
}

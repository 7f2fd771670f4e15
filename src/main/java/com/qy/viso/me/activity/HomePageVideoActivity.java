/*
 * Lets the user view and replace their home-page video. The caller passes the current video record
 * as the "data" extra, and its status picks one of four screen states: awaiting upload, under
 * review, passed, or a newly picked local video. Tapping the image opens the picker, then
 * VideoTrimActivity, and the trimmed path that comes back becomes selectedVideoPath. Submitting
 * uploads that file through FileUploader behind a progress dialog, then posts the first returned
 * key to /feed/vshow/add. A success result returns RESULT_OK and closes the screen.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.CircleProgressDialog;
import com.qy.viso.common.bean.http.HomePageVideoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.activity.VideoTrimActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.talnevia.FileUploader;
import app.talnevia.UploadListenerAdapter;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ImageLoader;

import logging.Logger2;

/**
 * @function 个人中心-主页视频详情
 */
public class HomePageVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * UI
     */
    private SimpleDraweeView videoImage;
    private TextView actionButton;
    private View plusView;
    private View tipsView;

    /**
     * 数据
     */
    private HomePageVideoResponse.HomePageVideo videoInfo;
    /**
     * Local path of the trimmed video. It is set only from the trim result and stays null until
     * then, which blocks submitting.
     */
    private String selectedVideoPath;
    /**
     * Its listener routes upload progress to progressDialog and the finished upload's keys to
     * submitVideo.
     */
    private FileUploader uploader;

    /**
     * 工具
     */
    private CircleProgressDialog progressDialog;

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the action button gets a click listener here; the video image gets one, or loses it, in
     * updateStatusUi depending on status.
     */
    private void initViews() {
        TextView titleView = findViewById(R.id.top_title);
        findViewById(R.id.top_back).setOnClickListener(this);
        titleView.setText(AppUtils.getString(R.string.home_page_video));
        videoImage = findViewById(R.id.activity_home_page_video);
        plusView = findViewById(R.id.activity_home_page_video_plus);
        tipsView = findViewById(R.id.activity_home_page_video_tips);
        actionButton = findViewById(R.id.activity_home_page_video_btn);
        actionButton.setOnClickListener(this);
    }

    /**
     * Opens the single-video picker. onActivityResult treats request code 188 as a picker result
     * and sends the first pick on to trimming.
     */
    private void openPicker() {
        PictureLauncher.openSingleVideo(this, null);
    }

    /**
     * Called from the uploader's success callback. A null or empty key list sends nothing;
     * otherwise only the first key is posted, as the video parameter.
     */
    private void submitVideo(List<String> videoList) {
        if (videoList != null && videoList.size() > 0) {
            HashMap<String, String> params = AppUtils.newParamMap();
            params.put("video", videoList.get(0));
            String url = ApiDomains.buildApiUrl("/feed/vshow/add");
            ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler<HttpBaseResponse>(
                    HttpBaseResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                    dismissProgress();
                    AppUtils.showToast(R.string.fail_to_net);
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    dismissProgress();
                    // A result of 1 means the server accepted the video; any other value shows the
                    // server's message and keeps the screen open, so the user can submit again.
                    if (response.getResult() == 1) {
                        AppUtils.showToast(R.string.commit_success2);

                        // Returns RESULT_OK with an empty intent, so the caller learns only that a
                        // video was submitted.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Sets the image, plus and tips views and the action button for one status. Statuses 0 and 3
     * leave the button clickable with a submit label; 1 and 2 show a grey label and drop its
     * listener. Status 1 also makes the image unclickable, so a video under review cannot be
     * replaced. A status outside 0 to 3 changes nothing.
     */
    private void updateStatusUi(int status) {
        if (status == 0) {
            // 待用户上传
            plusView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            videoImage.setOnClickListener(this);
            actionButton.setText(AppUtils.getString(R.string.submit));
            actionButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            actionButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            actionButton.setOnClickListener(this);
        } else if (status == 1) {
            // 审核中
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            // 已上传，显示上传图片或视频
            String imageUrl = videoInfo.getWebp_img();
            ImageLoader.loadDefaultImage(videoImage, imageUrl);
            videoImage.setOnClickListener(null);
            actionButton.setText(AppUtils.getString(R.string.under_review));
            actionButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            actionButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            actionButton.setOnClickListener(null);
        } else if (status == 2) {
            // 已通过
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            // Statuses 1 and 2 read videoInfo, so they are reached only through initData, which
            // checks it is non-null.
            String imageUrl = videoInfo.getWebp_img();
            ImageLoader.loadDefaultImage(videoImage, imageUrl);
            videoImage.setOnClickListener(this);
            actionButton.setText(AppUtils.getString(R.string.passed));
            actionButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            actionButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            actionButton.setOnClickListener(null);
        } else if (status == 3) {
            // Status 3 is set locally once a trimmed video is chosen: the image stays clickable to
            // pick again and the button returns to submit. Its preview image is loaded by the
            // caller, not here.
            plusView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            videoImage.setOnClickListener(this);
            actionButton.setText(AppUtils.getString(R.string.submit));
            actionButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            actionButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            actionButton.setOnClickListener(this);
        }
    }

    /**
     * 上传进度
     */
    private void showProgress() {
        // Created on first use and reused; showMessage runs on every call, so a repeated submit
        // shows the dialog again.
        if (progressDialog == null) {
            progressDialog = new CircleProgressDialog(this);
        }

        progressDialog.showMessage(AppUtils.getString(R.string.uploading));
    }

    /**
     * Uploads the one selected path, with size being the file's byte count measured in submit.
     */
    private void startUpload(int size) {
        List<String> keyList = new ArrayList<>();
        keyList.add(selectedVideoPath);
        uploader.uploadFiles(keyList, size);
    }

    private void trimVideo(String path) {
        Intent trimIntent = new Intent(this, VideoTrimActivity.class);
        trimIntent.putExtra("path", path);
        // Request code 192 routes the result to the trim branch in onActivityResult.
        startActivityForResult(trimIntent, 192);
    }

    /**
     * The dialog is shown before the upload starts because the listener's onProgress writes to it
     * without a null check.
     */
    private void submit() {
        if (selectedVideoPath != null) {
            showProgress();

            // The uploader is created once and reused. release() drops the last file's bytes
            // before every upload.
            if (uploader == null) {
                uploader = new FileUploader(new UploadListenerAdapter() {
                    @Override
                    public void onProgress(int percent) {
                        progressDialog.updateProgress(percent);
                    }

                    @Override
                    public void onSuccess(List keys) {
                        submitVideo(keys);
                    }

                    @Override
                    public void onFailure() {
                        dismissProgress();
                        AppUtils.showToast(R.string.commit_fail);
                    }
                });
            }
            // size is the full file length in bytes, found by reading the whole file; a null read
            // counts as 0.
            int size;
            try {
                uploader.release();
                byte[] bytes = FileUtils.readFileBytes(selectedVideoPath);
                size = bytes == null ? 0 : bytes.length;
            } catch (Exception e) {
                AppUtils.showToast(R.string.file_read_fail);
                Logger2.getInstance().reportError(e);
                dismissProgress();
                return;
            }
            startUpload(size);
        } else {
            AppUtils.showToast(R.string.please_select);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the current selection unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used.
                if (selectList.size() > 0) {
                    String videoPath = selectList.get(0).getPath();
                    trimVideo(videoPath);
                }
            } else if (requestCode == 192) {
                // A missing intent or an empty path leaves the previous selection in place.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        selectedVideoPath = path;
                        ImageLoader.loadDefaultImage(videoImage, "file://" + selectedVideoPath);
                        updateStatusUi(3);
                    }
                }
            }
        }
    }

    /**
     * With no "data" extra, no status is applied and the views keep their state from the layout.
     */
    private void initData() {
        if (videoInfo != null) {
            updateStatusUi(videoInfo.getStatus());
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_home_page_video:
                openPicker();
                break;
            case R.id.activity_home_page_video_btn:
                // Rapid repeat taps are ignored so that one tap starts at most one upload.
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (selectedVideoPath == null) {
                        AppUtils.showToast(R.string.please_select);
                        return;
                    }
                    submit();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_page_video);

        // The current video record from the caller; it may be null, which initData checks.
        videoInfo = (HomePageVideoResponse.HomePageVideo) getIntent().getSerializableExtra("data");

        initViews();
        initData();
    }
}

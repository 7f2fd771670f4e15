/*
 * Lets the user replace a photo by chaining an image picker, a crop screen, a FileUploader
 * single-file upload and an API call that submits the returned key. The activity's loading dialog
 * is shown when the upload starts and dismissed on upload failure or when the submit call ends
 * either way. The outer listener gets onSingleSuccess as soon as the file key arrives and onRetry
 * once the server accepts the photo.
 */
package app.talnevia;

import android.content.Intent;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.my.UserPhotoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.activity.PhotoClipActivity;

import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

/**
 * Flow is picker (request 188), then crop screen (request 191), then file upload, then registering
 * the returned key via /photo/uploadTalnevia. The activity must forward its results to
 * onActivityResult.
 */
public class TalneviaPhotoUploader {
    private BaseActivity activity;
    private UploadListenerAdapter listener;
    private FileUploader uploader;

    public TalneviaPhotoUploader(BaseActivity activity, UploadListenerAdapter listener) {
        this.activity = activity;
        this.listener = listener;

        // Only failure and the single-file key are handled here; progress and list results keep
        // the adapter's empty bodies.
        uploader = new FileUploader(new UploadListenerAdapter() {
            @Override
            public void onFailure() {
                // Upload failure only closes the dialog; no message is shown.
                activity.dismissProgressDialog();
            }

            @Override
            public void onSingleSuccess(String s) {
                if (TalneviaPhotoUploader.this.listener != null) {
                    TalneviaPhotoUploader.this.listener.onSingleSuccess(s);
                }

                // The key is submitted at once, and the dialog stays up until that call finishes.
                uploadPhoto(s);
            }
        });
    }

    private void startUpload(String path) {
        uploader.uploadFile(path);
        activity.loading();
    }

    private void openPhotoClip(String path) {
        Intent intent = new Intent(activity, PhotoClipActivity.class);
        intent.putExtra("path", path);
        // The crop screen's result comes back under this code, which onActivityResult reads for
        // the cropped path.
        activity.startActivityForResult(intent, 191);
    }

    private void uploadPhoto(String key) {
        HashMap<String, String> params = AppUtils.createParams();
        params.put("key", key);

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/photo/uploadTalnevia"), new RequestParams(params), new BaseJsonHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                activity.dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                activity.dismissProgressDialog();
                // Result 1 means the photo was accepted and triggers onRetry; any other result
                // shows the server's message.
                if (httpBaseResponse.getResult() == 1) {
                    AppUtils.showToast(R.string.talnevia_update_success);

                    if (listener != null) {
                        listener.onRetry();
                    }
                } else {
                    AppUtils.showToastText(httpBaseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Only the first picked item is cropped, a crop result without data is ignored, and other
     * request codes do nothing.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 188) {/**照片选择器回调*/
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            if (selectList.size() > 0) {
                openPhotoClip(selectList.get(0).getPath());
            }
        } else if (requestCode == 191) {
            if (data != null) {
                startUpload(data.getStringExtra("path"));
            }
        }
    }

    public void openPicker() {
        PictureLauncher.openSingleImage(activity, null);
    }
}

/*
 * Handles the results of the screens launched by PictureLauncher and delivers the resulting image
 * files to the given SendImageHelper.Callback. onActivityResult routes on request code. Code 188
 * (gallery) is sent directly unless onlyCamera is set. Code 189 (camera) is scaled and
 * thumbnailed, then shown in a preview screen under code 190. Code 190 (preview) either sends the
 * image or reopens the camera. The activity is held weakly and captured on the first
 * onActivityResult call, so that first call needs a non-null activity.
 */
package com.qy.viso.common.helper.picture;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PreviewImageFromCameraActivity;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.util.AppUtils;

public class PictureResultHelper implements Serializable {

    public static final String MIME_JPEG = "image/jpeg";

    /**
     * Held weakly so the helper does not keep a finished activity alive; once set, it is never
     * replaced.
     */
    private WeakReference<Activity> activity;
    private boolean onlyCamera;
    private SendImageHelper.Callback callback;


    public PictureResultHelper(boolean onlyCamera, SendImageHelper.Callback callback) {
        this.onlyCamera = onlyCamera;
        this.callback = callback;
    }

    // 缩放所选图片并生成缩略图，把原图和缩放后图片的路径写入 intent
    private boolean processPickedFile(Intent intent, Intent data) {
        String picPath = data.getStringExtra("file_path");
        // An empty "file_path" means nothing was captured, so the method shows the error toast and
        // returns false.
        if (TextUtils.isEmpty(picPath)) {
            Toast.makeText(activity.get(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return false;
        }

        final File origin = new File(picPath);
        intent.putExtra("OrigImageFilePath", picPath);
        // Produces a scaled JPEG copy named by its MD5; the result is null when scaling fails.
        File pic = ImageUtil.getScaledImageFileWithMD5(origin, MIME_JPEG);
        boolean fromLocal = data.getExtras().getBoolean("from_local", true);
        // A non-local original is deleted after scaling, even when scaling failed. A missing extra
        // defaults to true, which keeps the file.
        if (!fromLocal) {
            AttachmentStore.delete(picPath);
        }
        if (pic == null) {
            Toast.makeText(activity.get(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return false;
        }

        ImageUtil.makeThumbnail(activity.get(), pic);
        // The intent now carries both the original path and the scaled path for the preview
        // screen.
        intent.putExtra("ImageFilePath", pic.getAbsolutePath());
        return true;
    }

    // 拍照后打开预览页
    private void previewCapturedImage(Intent data) {
        final Intent intent = new Intent();
        boolean res= processPickedFile(intent, data);
        if (res) {
            // The activity may have been collected while the camera was open; in that case the
            // flow stops without a message.
            if(activity==null||activity.get()==null)return;
            intent.setClass(activity.get(), PreviewImageFromCameraActivity.class);
            // Request code 190 brings the preview's answer back to handlePreviewResult.
            activity.get().startActivityForResult(intent, 190);
        }
    }

    // 压缩图片发出去
    private void sendPickedImage(Intent data) {
        if (data == null) {
            // Case 188 passes data on without checking resultCode, so a cancelled pick with null
            // data ends here with the error toast.
            AppUtils.showToast(R.string.picker_image_error);
            return;
        }

        // Each file produced is forwarded to the outer callback; if that callback is null, the
        // file is dropped.
        SendImageHelper.sendImageAfterSelfImagePicker(activity.get(), data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                if (callback != null) {
                    callback.sendImage(file, isOrig);
                }
            }
        });
    }

    // 预览结果：发送图片或重新拍摄
    private void handlePreviewResult(Intent data) {
        // Send wins when both flags are set; when neither is set, nothing happens.
        if (data.getBooleanExtra("RESULT_SEND", false)) {
            sendPreviewImage(data);
        } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
            // Retake starts the 189 capture cycle again.
            PictureLauncher.openCamera(activity.get());
        }
    }

    private void sendPreviewImage(Intent data) {
        SendImageHelper.sendImageAfterPreviewPhotoActivityResult(data, new SendImageHelper.Callback() {

            @Override
            public void sendImage(File file, boolean isOrig) {
                if (callback != null) {
                    callback.sendImage(file, isOrig);
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Throws only when no activity was ever stored and none is given; otherwise the first
        // non-null activity is kept.
        if(this.activity==null&&activity==null){
            throw  new RuntimeException("activity is empty");
        }
        if(this.activity==null){
            this.activity=new WeakReference<>(activity);
        }
        switch (requestCode) {
            case 188:
                // With onlyCamera set, gallery results are ignored.
                if (!onlyCamera) {
                    sendPickedImage(data);
                }
                break;
            case 189:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    previewCapturedImage(data);
                }
                break;
            case 190:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handlePreviewResult(data);
                }
                break;
            default:
        }
    }

}

/*
 * Static entry points that open the picture selector's gallery or external preview, the camera
 * picker, or the video player. The camera and gallery paths first request runtime permissions
 * through AndPermissionCheck with request code 100, choosing the set by API level. When the
 * permissions are granted they start the screen for a result; when they are denied they show
 * AndPermission's default settings dialog. Results return to the calling activity with request
 * code 188 for the gallery and 189 for the camera, which PictureResultHelper.onActivityResult
 * dispatches on.
 */
package com.qy.viso.common.helper.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.chat.moko.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.auth.VideoPlayActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public abstract  class PictureLauncher {

    /**
     * position is the index of the first item shown within selectList.
     */
    public static void openExternalPreview2(Activity context, int position, List selectList) {
        PictureSelector.create(context)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(position, selectList);

    }

    public static void openVideoPlayer(Context context, String videoPath) {
        // A second tap inside the library's fast-double-click window is dropped, so the player is
        // not started twice.
        if (DoubleUtils.isFastDoubleClick())return;
        Intent intent=new Intent(context,VideoPlayActivity.class);
        // VideoPlayActivity receives the path through the "path" extra.
        intent.putExtra("path",videoPath);
        context.startActivity(intent);
    }

    public static void openCamera(Activity activity){

        String[] permissions;
        // On API 33 and up only CAMERA is requested; on older versions write storage is requested
        // as well.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List grantPermissions) {
                // Request code 189 marks the result as a capture for PictureResultHelper, and a
                // new temp path is made for each launch.
                PickImageActivity.start(activity, 189, 2, createTempImagePath(), false, 1, false, true, 720, 720);
            }

            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                AndPermission.defaultSettingDialog(activity, requestCode).show();
            }
        }).checkPermission(activity,100,permissions);
    }
    /**
     * mode is the selector's selection mode, where callers pass 1 for single and 2 for multiple.
     * On API 33 and up the READ_MEDIA_* permissions replace the storage ones.
     */
    private static void openGallery2(Activity context, int mimeType, int mode, int maxSelectNum, List selectList) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List grantPermissions) {
                // Starts the selector for result with request code 188. Items in selectList come
                // preselected, and the logged-in user's sex is passed as a selector option. The
                // camera button, cropping, compression and GIFs are all off, so the returned
                // entries point at the original files.
                PictureSelector.create(context)
                        .openGallery(mimeType)
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(maxSelectNum)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .sex(UserLoginInfo.getInstance().getSex())
                        .selectionMode(mode)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(true)// 是否可预览视频
                        .enablePreviewAudio(false) // 是否可播放音频
                        .isCamera(false)// 是否显示拍照按钮
                        .isZoomAnim(true) // 图片列表点击 缩放效果
                        .enableCrop(false)// 是否裁剪
                        .compress(false)// 是否压缩
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .withAspectRatio(0, 0)
                        .hideBottomControls(false)
                        .isGif(false)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(false)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .openClickSound(false)// 是否开启点击声音
                        .selectionMedia(selectList)// 是否传入已选图片
                        .videoMinSecond(5)
                        .minimumCompressSize(100)
                        .forResult(188);
            }

            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                AndPermission.defaultSettingDialog(context, requestCode).show();
            }
        }).checkPermission(context,100,permissions);

    }

    public static void openMultiImagePicker(Activity activity, int maxCount, List selectList) {
        // Multiple selection of up to maxCount images, with at least one required.
        openGallery2(activity, PictureMimeType.ofImage(), 2, maxCount, selectList);
    }

    public static void openSingleImage(Activity activity, List selectList) {
        openGallery2(activity, PictureMimeType.ofImage(), 1, 1, selectList);
    }

    public static void openSingleVideo(Activity context, List selectList) {
        openGallery2(context, PictureMimeType.ofVideo(), 1, 1, selectList);
    }

    /**
     * Each call returns a new temp .jpg path named by a random UUID, so one capture never
     * overwrites another.
     */
    private static String createTempImagePath() {
        return StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }
}

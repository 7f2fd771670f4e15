/*
 * Opens a media source chosen by the int extra "type" and passes the captured media on. Type 2
 * opens a multi-image picker capped at 9 with the passed "media_list" preselected, and type 1
 * opens the camera. Any other value checks camera and audio permissions before starting video
 * recording. Each result arrives in onActivityResult, which turns it into a list of LocalMedia and
 * hands it to finishWithMedia. When "fromPublic" is set, that list goes back to the caller;
 * otherwise DynamicPublicActivity is opened and its result is relayed back out.
 */
package com.qy.viso.dynamic.activity;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.chat.moko.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.helper.picture.PictureResultHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.chat.ActivityTransitions;
import app.util.AppUtils;

public class PictureSelectActivity extends BaseActivity {
    private int mediaType;
    /**
     * Media already chosen, read from the intent; the image callback in onActivityResult appends
     * to it.
     */
    private List mediaList = null;
    /**
     * True when launched from the publish screen, so media goes back as a result instead of
     * opening a new publish screen.
     */
    private boolean fromPublic;
    
    @Override
    protected boolean isPortrait() {
        return false;
    }
    
    /**
     * A null or empty list closes without setting a result. Otherwise the list travels under
     * "media_list" with the current mediaType under "type", which requires the list to be
     * Serializable.
     */
    private void finishWithMedia(List list) {
        if (list != null && list.size() > 0) {
            if (fromPublic) {
                Intent data = new Intent();
                data.putExtra("type", mediaType);
                data.putExtra("media_list", (Serializable) list);
                setResult(RESULT_OK, data);
                finish();
            } else {
                Intent intent = new Intent(this, DynamicPublicActivity.class);
                intent.putExtra("type", mediaType);
                intent.putExtra("media_list", (Serializable) list);
                // Request code 3 ties the publish screen's result to the matching case in
                // onActivityResult.
                startActivityForResult(intent, 3);
                ActivityTransitions.enterFromBottom(this);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes this screen, whichever screen it came from.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 188 carries the picker's selection, read with
                // PictureSelector.obtainMultipleResult.
                case 188:
                    finishWithMedia(PictureSelector.obtainMultipleResult(data));
                    break;
                // Any other code goes to PictureResultHelper. When it yields an image file, the
                // callback wraps it as a LocalMedia with its path and file-derived picture type
                // and adds it to mediaList, creating the list if none was passed. The list then
                // continues like a picked list.
                default:
                    new PictureResultHelper(true, new SendImageHelper.Callback() {
                        @Override
                        public void sendImage(File imageFile, boolean local) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(imageFile.getPath());
                            localMedia.setPictureType(PictureMimeType.fileToType(imageFile));
                            if (mediaList == null) {
                                mediaList = new ArrayList();
                            }
                            mediaList.add(localMedia);
                            finishWithMedia(mediaList);
                        }
                    }).onActivityResult(this, requestCode, resultCode, data);
                    break;
                // 3 means the publish screen finished OK; its data is passed unchanged to this
                // screen's caller.
                case 3:
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                // 193 is the video recorder; a missing "localMedia" extra leaves list null, so
                // finishWithMedia just closes.
                case 193:
                    LocalMedia localMedia = data.getParcelableExtra("localMedia");
                    List list = null;
                    if (localMedia != null) {
                        list = new ArrayList();
                        list.add(localMedia);
                    }
                    finishWithMedia(list);
                    break;
            }
        } else {
            finish();
        }
    }
    
    private void openSource(int mediaType, List mediaList) {
        if (mediaType == 2) {
            PictureLauncher.openMultiImagePicker(this, 9, mediaList);
        } else if (mediaType == 1) {
            PictureLauncher.openCamera(this);
        } else {
            String[] permissions = null;
            // From Android 11 (API R) on, write-storage is not requested; earlier versions ask for
            // it as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                // Recording starts only after the permission check succeeds, under request code
                // 193.
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    Intent intent = new Intent(PictureSelectActivity.this, VideoRecordActivity.class);
                    startActivityForResult(intent, 193);
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // If the library's settings dialog cannot be shown, a toast asks the user to
                    // grant the permissions by hand.
                    try {
                        AndPermission.defaultSettingDialog(PictureSelectActivity.this).show();
                    } catch (Exception e) {
                        AppUtils.showToast(AppUtils.getString(R.string.permission_open_by_hand));
                    }
                }
            });
            
            permissionCheck.checkPermission(this, 100, permissions);
        }
    }
    
    private void initData() {
        Intent intent = getIntent();
        fromPublic = intent.getBooleanExtra("fromPublic", false);
        // Without extras, type defaults to 2 (the multi-image picker) and mediaList stays null.
        mediaType = intent.getIntExtra("type", 2);
        mediaList = (List) intent.getSerializableExtra("media_list");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        initData();
        // Launching only on a fresh start keeps a recreated activity from opening the source again
        // while its result is still pending.
        if (savedInstanceState == null) {
            openSource(mediaType, mediaList);
        }
    }
}

/*
 * Edits the signed-in user's profile: it loads the profile and photo album from the server, then
 * fills the talnevia image, the key-value rows and the tag lists. Birthday, marriage, talnevia and
 * voice intro changes are each saved with their own request as soon as they are made. The album is
 * held as two index-aligned lists, photoList for display and photoKeys for upload keys; the pick,
 * crop, upload, drag and delete paths edit both together, and the keys are sent only when the user
 * confirms. A photo pick sets pickIndex, replacePhoto and uploadType, then goes through the image
 * picker (request 188) and the crop screen (191) to onCropResult. The shared FileUploader's
 * callbacks read those fields to decide where the returned key goes. Other fields are edited in
 * child activities whose results come back through onActivityResult by request code, and leaving
 * with unsaved album changes asks whether to save.
 */
package com.qy.viso.me.activity;

import com.yanzhenjie.permission.AndPermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.auth.PersonfaceAuthRecordActivity;
import com.qy.viso.auth.RePersonAuthActivity;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.base.view.dialog.OptimizationDialog;
import com.qy.viso.base.view.dialog.UploadDialog;
import com.qy.viso.common.bean.MassBean;
import com.qy.viso.common.bean.Skill;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.bean.http.my.TagResponse;
import com.qy.viso.common.bean.http.my.UpdateNameResponse;
import com.qy.viso.common.bean.http.my.UserPhotoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.me.view.TalneviaPickDialog;
import com.qy.viso.me.view.UserBasicInfoKVView;
import com.qy.viso.me.view.UserInfoRecyclerView;

import app.talnevia.FileUploader;
import app.talnevia.UploadListenerAdapter;
import app.chat.JumpRouter;
import app.home.data.HomeDataHolder;
import app.util.AppUtils;
import compat.picker.BirthdayPicker;
import core.AppContext;
import logging.Logger2;
import optionpicker.EmotionPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the one click listener for every view that initViews registers; onClick dispatches on
 * the view id, and most branches either start a child activity for a result or open a picker
 * dialog.
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the talnevia image, loaded from the server URL in bindUserRoom and from the local
     * cropped file in onCropResult when pickIndex is -1.
     */
    private ImageView talneviaImage;
    private View talneviaTipsView;
    /**
     * Holds the formatted header score from bindUserRoom, replaced by the scoring text once a new
     * talnevia upload succeeds.
     */
    private TextView talneviaScoreText;
    /**
     * Key-value rows whose value text comes from bindUserRoom and is replaced through setKvValue
     * or setValueText after an edit returns.
     */
    private UserBasicInfoKVView nickNameView,
            birthdayView,
            signView,
            emotionView,
            residentView,
            languageView,
            occupationView,
            voiceIntroView;
    /**
     * Tag lists filled by setSkillList from server data and by setSkillsFromText from a choice
     * activity's comma-separated result.
     */
    private UserInfoRecyclerView featuresRecycler, motionRecycler, foodRecycler, musicRecycler;

    /**
     * Current nickname, handed to the nickname editor and replaced when request 9456 returns.
     */
    private String nickName;

    /**
     * birthday is both the birthday picker's starting value and what a picked date is compared
     * against; defaultIntro is only compared with intro to build the isSame extra.
     */
    private String intro, birthday, defaultIntro;

    /**
     * Server-side marriage key, one more than the picker index: updateMarriage sends index + 1 and
     * the picker is shown at marriageKey - 1. With no marriage data it stays 0, so the picker is
     * shown at -1.
     */
    private int marriageKey;
    /**
     * Album capacity: 5 until loadPhotos replaces it with the server's max count. Once photoList
     * reaches it, getItemCount drops the add tile.
     */
    private int maxPhotoCount = 5;
    /**
     * voiceState comes from getUserInfo, and a value of "0" makes the voice row ignore taps.
     * voiceSize and voiceDuration are captured when a recording completes and read later by
     * addVoiceIntro.
     */
    private String voiceState,voiceSize,voiceDuration;
    /**
     * Either "voice" or null: it is set before recording, cleared by pickPhoto, and read in the
     * upload callbacks to choose the voice path.
     */
    private String uploadType;

    /**
     * Created once in onCreate and switched with setPicType or setVoiceType before each upload;
     * pickIndex, replacePhoto and uploadType describe the most recently started upload.
     */
    private FileUploader uploader;


    /**
     * Upload keys of the album, kept index-aligned with photoList by every add, replace, move and
     * delete; submitAlbum sends them in this order. Package-visible because PhotoItemMenuListener
     * edits both lists.
     */
    List photoKeys = new ArrayList();
    /**
     * UserPhoto items shown by PhotoAdapter; loadPhotos may replace this list object with the list
     * from the server response.
     */
    List photoList = new ArrayList();

    /**
     * -1 targets the talnevia; 0 and up are album positions.
     */
    private int pickIndex;
    /**
     * True when the picked image overwrites the photo at pickIndex, false when it is appended as a
     * new photo.
     */
    private boolean replacePhoto;

    private RecyclerView picturesRecycler;
    /**
     * Created in loadPhotos when the first photo response arrives, so it is null until then.
     */
    PhotoAdapter photoAdapter;

    /**
     * Real-person completion from the server, set to 0 locally after a talnevia upload by a user
     * whose sex is 2.
     */
    private int realPersonComplete;

    /**
     * Both pickers are built on first tap and reused afterwards.
     */
    private EmotionPicker emotionPicker;
    private BirthdayPicker birthdayPicker;

    /**
     * The shared uploader is built before initViews, so its callbacks exist before any pick can
     * start. loadPhotos comes after initViews because its callback attaches the adapter to
     * picturesRecycler, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_album);

        // One uploader serves the talnevia, the album photos and the voice intro; onSingleSuccess
        // tells them apart by uploadType and pickIndex. Both callbacks close the progress dialog
        // that onCropResult opened.
        uploader = new FileUploader(new UploadListenerAdapter() {

            @Override
            public void onFailure() {
                dismissProgressDialog();
                // A failed album add keeps an empty key in its slot, so photoKeys stays
                // index-aligned with photoList; submitAlbum skips empty keys.
                if (!"voice".equals(uploadType) && pickIndex != -1 && !replacePhoto) {
                    photoKeys.add(pickIndex, "");
                }
            }

            @Override
            public void onSingleSuccess(String key) {
                dismissProgressDialog();
                // uploadType "voice" routes the uploaded key to the voice intro instead of the
                // talnevia or album paths.
                if("voice".equals(uploadType)){
                    addVoiceIntro(key);
                    return;
                }
                // A pickIndex of -1 marks an talnevia upload. Any other value is an album slot: its
                // key replaces the old one when replacePhoto is set and is inserted otherwise,
                // keeping photoKeys index-aligned with photoList.
                if (pickIndex == -1) {
                    uploadTalnevia(key);
                } else {
                    if (replacePhoto) {
                        photoKeys.remove(pickIndex);
                    }
                    photoKeys.add(pickIndex, key);
                    // Only album changes mark the screen dirty; a talnevia key is saved at once by
                    // uploadTalnevia and a voice key by addVoiceIntro.
                    dirty = true;
                }

            }
        });
        initViews();

        loadPhotos();
        // A shared-preference flag shows the optimization dialog only while the flag is false or
        // absent; the flag is set to true right after the dialog is shown.
        if(!(Boolean) UserLoginInfo.getInstance().getSpUtils().get("gril_optimization",false)){
            new OptimizationDialog(this).show();
            UserLoginInfo.getInstance().getSpUtils().put("gril_optimization",true);
        }
    }


    /**
     * Opens the recording dialog. A completed recording's size and duration are stored for
     * addVoiceIntro and handed to the uploader, which is switched to voice type before the file is
     * uploaded; onSingleSuccess then routes the key to addVoiceIntro because onClick set
     * uploadType to "voice".
     */
    private void showAvatarPicker() {
        new UploadDialog(EditUserActivity.this) {
            @Override
            public void onRecordComplete(File file, String duration) {
                voiceDuration = duration;
                voiceSize = file.length()+"";
                uploader.setDuration(duration);
                uploader.setSize(file.length() + "");
                uploader.setVoiceType();
                uploader.uploadFile(file.getAbsolutePath());
            }
        }.show();
    }

    /**
     * Opens the talnevia notice page in the web view activity, passing its full URL in the
     * hall_master_data extra.
     */
    private void openTalneviaH5() {
        Intent intent = new Intent(this, H5WebViewActivity.class);
        intent.putExtra("hall_master_data", ApiDomains.buildApiUrl("/h5/notice/avatar"));
        startActivity(intent);
    }

    /**
     * Asks for camera and audio permissions. When they are granted and JumpRouter.canEnterRoom(4)
     * returns true, it opens the face recording activity. From API 30 on, write storage is left
     * out of the request. A denial shows the permission settings dialog and falls back to a toast
     * if building that dialog throws.
     */
    private void requestTalneviaAuth() {

        String permissions[];
        if (Build.VERSION.SDK_INT >= 30) {
            permissions = new String[]{
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO"};
        } else {
            permissions = new String[]{
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                if (!JumpRouter.canEnterRoom(4)) {
                    return;
                }
                Intent intent = new Intent(EditUserActivity.this, PersonfaceAuthRecordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                try {
                    AndPermission.defaultSettingDialog(EditUserActivity.this, requestCode).show();
                } catch (Exception e) {
                    AppUtils.showToast(R.string.permission_open_by_hand);
                }
            }
        });

        // 100 is the request code handed back to the listener callbacks; only the settings dialog
        // uses it.
        andPermissionCheck.checkPermission(EditUserActivity.this, 100, permissions);


    }

    /**
     * Sends the picked date. The birthday field and row change only when the result is 1, so a
     * rejected or failed request leaves the old value for the next comparison in the picker
     * callback.
     */
    private void updateBirthday(String updateTime) {

        loading();

        HashMap params = AppUtils.createParams();
        params.put("birthday", updateTime);
        ApiClient.request(ApiDomains.buildApiUrl("/account/update_birthday"), new RequestParams(params), new BaseJsonHandler(UpdateNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dismissProgressDialog();
                AppUtils.showToastText(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    birthday = updateTime;
                    birthdayView.setValueText(updateTime);
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * mkey is the picker's zero-based index, and the server takes index + 1. Example: index 2
     * sends "3", stores marriageKey 3, and the next picker opens at 2. The row shows the picker's
     * description only after a result of 1.
     */
    private void updateMarriage(int mkey, String value) {
        loading();
        HashMap params = AppUtils.createParams();
        params.put("marriage", "" + (mkey + 1));
        ApiClient.request(ApiDomains.buildApiUrl("/account/update_marriage"), new RequestParams(params), new BaseJsonHandler(UpdateNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dismissProgressDialog();
                AppUtils.showToastText(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    marriageKey = mkey + 1;
                    setKvValue(emotionView, value);
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * Registers the uploaded voice file by its key, with the duration and size saved when
     * recording ended. A result of 1 reloads the user info, so the voice row shows the new audit
     * status and voiceState is refreshed.
     */
    private void addVoiceIntro(String key) {
        HashMap params = AppUtils.createParams();
        params.put("dur", voiceDuration +"");
        params.put("size", voiceSize + "");
        params.put("hiTmp", key);
        ApiClient.request(ApiDomains.buildApiUrl("/u/voiceintro/addV2"), new RequestParams(params), new BaseJsonHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    getUserInfo();
                }
            }
        });

    }

    /**
     * Registers the uploaded key as the new talnevia. The image shown already came from the local
     * crop, so success only updates session state and the score text, and shows a toast.
     */
    private void uploadTalnevia(String key) {

        HashMap params = AppUtils.createParams();
        params.put("key", key);

        ApiClient.request(ApiDomains.buildApiUrl("/photo/uploadTalnevia"), new RequestParams(params), new BaseJsonHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    // For users whose sex is 2, a new talnevia resets real-person completion to 0
                    // locally and opens re-verification.
                    if (UserLoginInfo.getInstance().getSex() == 2) {
                        realPersonComplete = 0;
                        UserSession.getInstance().setRealPersonComplete(0);
                        Intent intent = new Intent(EditUserActivity.this, RePersonAuthActivity.class);
                        intent.putExtra("realpersoncomplete", 0);
                        intent.putExtra("realpersonverify", 0);
                        intent.putExtra("edit", true);
                        startActivity(intent);
                    }
                    // The new talnevia has no score yet, so the scoring text replaces the old
                    // score.
                    talneviaScoreText.setText(AppUtils.getResString(R.string.talnevia_scoring));
                    AppUtils.showToast(R.string.talnevia_update_success);
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });

    }

    /**
     * Posts the comma-joined key list. On result 1 the activity returns RESULT_OK and finishes;
     * any other result only closes the progress dialog and leaves the screen open.
     */
    private void submitPhotoKeys(String keys) {
        loading();
        HashMap params = AppUtils.createParams();
        params.put("keys", keys);

        ApiClient.request(ApiDomains.buildApiUrl("/photo/server_photo"), new RequestParams(params), new BaseJsonHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        });
    }

    /**
     * Joins the non-empty keys in list order with commas and cuts the trailing comma. Example: [a,
     * "", b] builds "a,b," and sends "a,b". With no keys left, the empty string is sent.
     */
    private void submitAlbum() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < photoKeys.size(); i++) {
            if (!TextUtils.isEmpty((CharSequence) photoKeys.get(i))) {
                sb.append((String) photoKeys.get(i));
                sb.append(",");
            }
        }
        String keyStr = sb.toString();
        if (!TextUtils.isEmpty(keyStr)) {
            keyStr = keyStr.substring(0, keyStr.length() - 1);
        }
        submitPhotoKeys(keyStr);

    }

    /**
     * Kept in a field so its button listeners can dismiss it.
     */
    private DefaultDialog saveDialog;

    /**
     * Shared by the back key and the title bar cancel button. With unsaved album changes the user
     * chooses to save, which submits and finishes on success, or to give up, which finishes
     * without a result; otherwise the screen finishes at once.
     */
    private void confirmExit() {
        if (dirty) {
            saveDialog = new DefaultDialog(this);
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setMessage(AppUtils.getResString(R.string.save_cancel));
            saveDialog.setPositiveButton(AppUtils.getResString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDialog.dismiss();
                    submitAlbum();
                }
            });
            saveDialog.setNegativeButton(AppUtils.getResString(R.string.give_up), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDialog.dismiss();
                    finish();
                }
            });
            saveDialog.show();
        } else {
            finish();
        }

    }

    /**
     * Unsaved album changes: set by a successful album upload, a drag move and a photo delete.
     * Talnevia, voice intro and profile field edits do not set it.
     */
    boolean dirty;

    /**
     * Shows the cropped image locally first, then uploads it. photoKeys is only updated in
     * onSingleSuccess, so until the upload returns, photoList can hold an entry with no matching
     * key. A pickIndex of -1 targets the talnevia image instead of the album.
     */
    private void onCropResult(String path) {

        Logger2.getInstance().log("handleCrop:" + replacePhoto + "," + pickIndex + "," + path);
        if (pickIndex == -1) {
            AppUtils.loadImage(AppContext.getContext(), path, 0, talneviaImage);
        } else {
            if (replacePhoto) {
                UserPhotoResponse.UserPhoto photo = (UserPhotoResponse.UserPhoto) photoList
                        .get(pickIndex);
                photo.setImg_url(path);
                photoAdapter.notifyItemChanged(pickIndex);
            } else {
                // When the add tile sits in the last slot, adding a photo fills the album and the
                // item count stays the same. Example: max 5 with 4 photos has 5 items, with the
                // add tile at 4; after the append there are 5 photos and still 5 items. The tile's
                // removal is therefore notified before the insert so the counts match.
                if (pickIndex == maxPhotoCount - 1) {
                    photoAdapter.notifyItemRemoved(pickIndex);
                }
                UserPhotoResponse.UserPhoto photo = new UserPhotoResponse.UserPhoto();
                photo.setImg_url(path);
                // The add tile's position equals photoList.size(), so appending puts the new photo
                // at pickIndex.
                photoList.add(photo);
                photoAdapter.notifyItemInserted(pickIndex);
                // Rebinds every item from pickIndex onward, because bindItem captures each item's
                // position in its click listener.
                photoAdapter.notifyItemRangeChanged(pickIndex, photoAdapter.getItemCount() - pickIndex);
            }

        }

        // The progress dialog opens after the upload starts; both uploader callbacks close it.
        uploader.uploadFile(path);
        loading();
    }

    /**
     * Request code 1 is what onRequestPermissionsResult checks before opening the recording
     * dialog.
     */
    private void checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            showAvatarPicker();
        }
    }

    /**
     * Callers pass -1 for the talnevia or an album index, and replace=true to overwrite an existing
     * photo. Nothing happens unless JumpRouter.canEnterRoom(4) returns true.
     */
    final void pickPhoto(int index, boolean replace) {
        if (!JumpRouter.canEnterRoom(4)) {
            return;
        }
        this.pickIndex = index;
        this.replacePhoto = replace;
        // Clears a leftover "voice" type so the upload callbacks take the photo path.
        this.uploadType = null;
        uploader.setPicType();
        openPhotoPicker();
    }
    private void openPhotoPicker() {
        PictureLauncher.openSingleImage(EditUserActivity.this,null);
    }

    /**
     * The crop screen's result is read under "path" for request code 191, which onActivityResult
     * passes to onCropResult.
     */
    public void startPhotoCrop(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 191);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or editor changes nothing. 188 is
     * read as an image-picker result, 191 as the crop, and 9456 to 9464 as the field editors
     * started from onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected image goes on to cropping.
                if (selectList.size() > 0) {
                    startPhotoCrop(selectList.get(0).getPath());
                }
            } else if (requestCode == 191) {
                if (data != null) {
                    onCropResult(data.getStringExtra("path"));
                }
            } else if (requestCode == 9457) {
                if (data != null) {
                    intro = data.getStringExtra("intro");
                    setKvValue(signView, intro);
                }
            } else if (requestCode == 9456) {
                nickName = data.getStringExtra("nickName");
                setKvValue(nickNameView, nickName);
            } else if (requestCode == 9458) {
                // Choice results come back as display text; these branches only update the rows
                // and tag lists shown on this screen.
                String updateTime = data.getStringExtra("choiceValue");
                setKvValue(languageView, updateTime);
            } else if (requestCode == 9459) {
                String updateTime = data.getStringExtra("choiceValue");
                setKvValue(residentView, updateTime);
            } else if (requestCode == 9460) {
                String updateTime = data.getStringExtra("choiceValue");
                setSkillsFromText(featuresRecycler,updateTime);
            } else if (requestCode == 9461) {
                String updateTime = data.getStringExtra("choiceValue");
                setSkillsFromText(motionRecycler,updateTime);
            } else if (requestCode == 9462) {
                String updateTime = data.getStringExtra("choiceValue");
                setSkillsFromText(foodRecycler,updateTime);
            } else if (requestCode == 9463) {
                String updateTime = data.getStringExtra("choiceValue");
                setSkillsFromText(musicRecycler,updateTime);
            } else if (requestCode == 9464) {
                String updateTime = data.getStringExtra("choiceValue");
                setKvValue(occupationView, updateTime);
            }
        }
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The talnevia image opens TalneviaPickDialog, where picking an image calls pickPhoto with -1
     * and replace set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_userinfo_edit_talnevia:
                TalneviaPickDialog dialog = new TalneviaPickDialog(EditUserActivity.this);
                dialog.setup(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (v.getId() == R.id.pick_image) {
                            pickPhoto(-1, true);
                        } else if (v.getId() == R.id.pick_talnevia_h5) {
                            openTalneviaH5();
                        }
                    }
                });
                dialog.show();
                return;
            case R.id.activity_userinfo_edit_talnevia_tips:
                openTalneviaH5();
                break;
            case R.id.activity_basic_userinfo_ubikv_sign: {
                // When the verify limit is on and the user is not real-person verified, editing
                // the signature is blocked by a dialog that offers requestTalneviaAuth instead.
                if (UserSession.getInstance().isVerifyLimitEnabled()) {
                    if (!UserSession.getInstance().isRealPersonVerified()) {
                        DefaultDialog dialog2 = new DefaultDialog(EditUserActivity.this);
                        dialog2.setMessage(AppUtils.getResString(R.string.verify_limit_signature));
                        dialog2.setNegativeButton(AppUtils.getResString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                        dialog2.setPositiveButton(AppUtils.getResString(R.string.to_verify), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                                requestTalneviaAuth();
                            }
                        });
                        dialog2.show();
                        return;
                    }
                }
                Intent intent = new Intent(this, IntroduceOneselfActivity.class);
                try {
                    intent.putExtra("intro", intro);
                    // If defaultIntro is null, equals throws and the catch leaves isSame out of
                    // the intent; the intro extra was already added.
                    boolean isSame = defaultIntro.equals(intro);
                    intent.putExtra("isSame", isSame);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                startActivityForResult(intent, 9457);
            }
            break;
            case R.id.activity_basic_userinfo_ubikv_name: {
                Intent intent = new Intent(EditUserActivity.this, UpdateNickNameActivity.class);
                intent.putExtra("nickName", nickName);
                startActivityForResult(intent, 9456);
            }
            return;
            case R.id.activity_basic_userinfo_ubikv_birthday: {
                if (birthdayPicker == null) {
                    // The picker is built once with the birthday at that moment. Its callback
                    // compares against the current field, so an unchanged date only shows a toast
                    // and sends no request.
                    birthdayPicker = new BirthdayPicker(this, birthday, time -> {
                        if (!birthday.equals(time)) {
                            updateBirthday(time);
                        } else {
                            AppUtils.showToast(R.string.update_none);
                        }
                    });
                }
                // With no birthday loaded yet, the tap does nothing.
                if (!TextUtils.isEmpty(birthday)) {
                    birthdayPicker.show();
                }
            }
            return;
            case R.id.activity_basic_userinfo_ubikv_resident: {
                startActivityForResult(new Intent(this, UserInfoChoiceAreaActivity.class), 9459);
            }
            return;
            case R.id.activity_basic_userinfo_ubikv_language: {
                // Each choice row passes its own choice type, maximum selection count and class
                // id, plus the request code that onActivityResult maps back to this row.
                openChoiceList(10011, 2,0, 9458);
            }
            return;
            case R.id.activity_basic_userinfo_ubikv_occupation: {
                openChoiceList(10017, 1,0, 9464);
            }
            return;
            case R.id.activity_basic_userinfo_ubikv_emotion: {
                if (emotionPicker == null) {
                    emotionPicker = new EmotionPicker(this, (value, des) -> {
                        updateMarriage(value, des);
                    });
                }
                // Converts the stored server key back to the picker's zero-based index.
                emotionPicker.show(marriageKey - 1);
            }
            return;
            case R.id.activity_basic_userinfo_recycler_features:
                openChoiceList(10013, 3,0, 9460);
                return;
            case R.id.activity_basic_userinfo_recycler_motion:
                openChoiceList(10014, 3,1, 9461);
                return;
            case R.id.activity_basic_userinfo_recycler_food:
                openChoiceList(10015, 3,2, 9462);
                return;
            case R.id.activity_basic_userinfo_recycler_music:
                openChoiceList(10016, 3,3, 9463);
                return;
            case R.id.titlebar_cancle_btn:
                confirmExit();
                return;
            case R.id.activity_basic_userinfo_voice_introduce:
                // A voiceState of "0" ignores the tap.
                if("0".equals(voiceState)){
                    return;
                }
                // Set before the permission check so that the later upload success is routed to
                // addVoiceIntro.
                uploadType = "voice";
                checkRecordPermission();
                return;
            case R.id.titlebar_yes_btn:
                // With album changes, submitAlbum finishes with RESULT_OK only when the server
                // accepts the keys; without them the screen closes at once with RESULT_OK.
                if (dirty) {
                    submitAlbum();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                return;
        }
    }

    /**
     * Only a grant for request code 1 opens the recording dialog; every other result, including
     * other request codes, shows the permission-denied toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAvatarPicker();
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * class_id is sent as a string. The chosen values are read back under "choiceValue" when the
     * given request code returns.
     */
    public void openChoiceList(int choiceType, int maxChoice,int paraint, int requestCode) {
        Intent intent = new Intent(this, UserInfoChoiceActivity.class);
        intent.putExtra("choiceType", choiceType);
        intent.putExtra("maxChoice", maxChoice);
        intent.putExtra("class_id",paraint+"");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Fetches the full profile, sending the device brand, and binds it through bindUserRoom.
     * Called at the end of initViews and again after a voice intro is registered.
     */
    public void getUserInfo() {
        HashMap params = AppUtils.createParams();
        params.put("buildBrand", Build.BRAND);
        ApiClient.request(ApiDomains.buildApiUrl("/account/userinfo"), new RequestParams(params), new BaseJsonHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse res = (ToUserRoomInfoResponse) response;
                    if(res.getData() != null) {
                        bindUserRoom(res.getData());

                        // The voice state and audit status are updated only when the response
                        // contains voice intro data.
                        if(res.getData().getVoiceintro() != null){
                            voiceState = res.getData().getVoiceintro().getState();
                            setKvValue(voiceIntroView,res.getData().getVoiceintro().getAuditStatus());
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the album and its capacity; called from onCreate.
     */
    public void loadPhotos() {
        HashMap params = AppUtils.createParams();
        ApiClient.request(ApiDomains.buildApiUrl("/photo/get_photo"), new RequestParams(params), new BaseJsonHandler(UserPhotoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The list is cleared before the result is checked, so a rejected response leaves
                // an empty album that shows only the add tile.
                photoList.clear();
                if (response.getResult() == 1) {
                    UserPhotoResponse res = (UserPhotoResponse) response;
                    if (res.getData() != null) {
                        maxPhotoCount = res.getData().getMaxCount();
                        if (res.getData().getPhoto() != null && res.getData().getPhoto().size() > 0) {
                            // photoList now refers to the response's own list object, not a copy
                            // of it.
                            photoList = res.getData().getPhoto();
                        }
                    }

                }

                // Keys are appended in photo order, so photoKeys starts index-aligned with
                // photoList.
                for (int i = 0; i < photoList.size(); i++) {
                    photoKeys.add(((UserPhotoResponse.UserPhoto) photoList.get(i)).getKey());
                }
                // The adapter is attached only after the data is in place, and only on the first
                // response.
                if (photoAdapter == null) {
                    photoAdapter = new PhotoAdapter(EditUserActivity.this);
                    picturesRecycler.setAdapter(photoAdapter);
                }
            }
        });
    }


    public void initViews() {
        talneviaImage = (ImageView) findViewById(R.id.activity_userinfo_edit_talnevia);
        talneviaImage.setOnClickListener(this);
        talneviaTipsView = findViewById(R.id.activity_userinfo_edit_talnevia_tips);
        talneviaTipsView.setOnClickListener(this);
        talneviaScoreText = (TextView) findViewById(R.id.activity_userinfo_edit_talnevia_score);

        nickNameView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_name);
        birthdayView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_birthday);
        signView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_sign);
        emotionView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_emotion);
        residentView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_resident);
        languageView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_language);
        occupationView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_occupation);
        voiceIntroView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_voice_introduce);

        featuresRecycler = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_features);
        motionRecycler = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_motion);
        foodRecycler = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_food);
        musicRecycler = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_music);

        nickNameView.setOnClickListener(this);
        signView.setOnClickListener(this);
        emotionView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        residentView.setOnClickListener(this);
        languageView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        voiceIntroView.setOnClickListener(this);

        featuresRecycler.setOnClickListener(this);
        motionRecycler.setOnClickListener(this);
        foodRecycler.setOnClickListener(this);
        musicRecycler.setOnClickListener(this);

        picturesRecycler = (RecyclerView) findViewById(R.id.activity_userinfo_edit_pictures);
        ((SimpleItemAnimator) picturesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Four columns; the decoration and the drag flags below check for a GridLayoutManager and
        // read its span count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        picturesRecycler.setLayoutManager(layoutManager);

        // Adds 5dp to the right of every cell and 5dp below every row except the last. The row
        // count is the item count divided by the span, rounded up: 6 items give (6 - 1) / 4 + 1 =
        // 2 rows, so positions 0 to 3 get a bottom gap and 4 and 5 get none. A single row gets no
        // bottom gap.
        picturesRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                int itemCount = parent.getAdapter() != null ? parent.getAdapter()
                        .getItemCount() : 0;
                int tempCount = itemCount == 0
                        ? 0
                        : (itemCount - 1) / layoutManager.getSpanCount() + 1;
                if (pos / layoutManager.getSpanCount() == 0) {
                    if (tempCount > 1) {
                        outRect.bottom = ScreenUtil.dip2px(5);
                    } else {
                        outRect.bottom = ScreenUtil.dip2px(0);
                    }
                } else if (tempCount > 1
                        && pos >= (tempCount - 1) * layoutManager.getSpanCount()) {
                    outRect.bottom = ScreenUtil.dip2px(0);
                } else {
                    outRect.bottom = ScreenUtil.dip2px(5);
                }
                outRect.right = ScreenUtil.dip2px(5);
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            int minChangedPosition;

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // Only real photos can be dragged, in any of the four directions; the add tile, at
                // photoList.size(), gets no flags, and swiping is off for every item.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    if (viewHolder.getAdapterPosition() < photoList.size()) {
                        return ItemTouchHelper.Callback.makeMovementFlags(
                                ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN,
                                0);
                    } else {
                        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
                    }
                }
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP
                        | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                // Rebinds from the lowest moved index to the end so each cell's click listener
                // captures its new position.
                photoAdapter.notifyItemRangeChanged(minChangedPosition, photoAdapter.getItemCount() - minChangedPosition);

            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Dropping onto the add tile is refused.
                if (toPosition >= photoList.size()) {
                    return false;
                } else {
                    // Moves the item by adjacent swaps, applied the same way to both lists so keys
                    // and photos stay aligned. Example: moving 0 to 2 in [A, B, C] swaps (0,1) to
                    // get [B, A, C], then (1,2) to get [B, C, A].
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(photoKeys, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(photoKeys, i, i - 1);
                        }
                    }

                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(photoList, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(photoList, i, i - 1);
                        }
                    }
                    photoAdapter
                            .notifyItemMoved(fromPosition, toPosition);
                    // Lowest index touched during this drag. clearView rebinds from there to the
                    // end once the drag ends.
                    minChangedPosition = Math.min(minChangedPosition, Math.min(fromPosition, toPosition));
                    dirty = true;
                    return true;
                }

            }

            // Left empty because the movement flags never enable swiping.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // A new drag starts the lowest-index tracking at the dragged item's position.
                    minChangedPosition = viewHolder.getAdapterPosition();
                    // The lifted item shrinks to 90%; clearView restores full size when it is
                    // dropped.
                    viewHolder.itemView.setScaleX(0.9f);
                    viewHolder.itemView.setScaleY(0.9f);
                }
            }
        });
        touchHelper.attachToRecyclerView(picturesRecycler);
        // The title bar cancel and confirm buttons go through onClick like the other views.
        ImageView backBtn = (ImageView) findViewById(R.id.titlebar_cancle_btn);
        TextView yesBtn = (TextView) findViewById(R.id.titlebar_yes_btn);
        backBtn.setOnClickListener(this);
        yesBtn.setOnClickListener(this);

        // Called last, after every view it fills has been looked up.
        getUserInfo();
    }

    /**
     * Splits the choice text on commas and makes a Skill for each piece. Empty text gives one
     * Skill with an empty name, since splitting an empty string returns one empty element.
     */
    public void setSkillsFromText(UserInfoRecyclerView recyclerView,String textSkills){
        String skills[] = textSkills.split(",");
        List list= new ArrayList();
        for (int i=0;i<skills.length;i++){
            Skill skill = new Skill();
            skill.setName(skills[i]);
            list.add(skill);
        }

        recyclerView.setData(list);
    }

    /**
     * Shows the list's empty state for a null or empty list instead of binding it.
     */
    public void setSkillList(UserInfoRecyclerView recyclerView,List skillList) {
        if (skillList == null || skillList.size() == 0) {
            recyclerView.showEmpty();
        } else {
            recyclerView.setData(skillList);
        }
    }

    /**
     * Stores the profile in the session, fills the talnevia, text rows and tag lists, and keeps
     * nickname, birthday, intro and marriage key in fields for the editors. It also rebuilds the
     * home data holder's topic, banner, room and gift lists and saves the user info.
     */
    public void bindUserRoom(ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
        UserSession.getInstance().updateToUserRoom(toUserRoom);
        realPersonComplete = toUserRoom.getRealpersoncomplete();
        AppUtils.loadImage(AppContext.getContext(), toUserRoom.getTalnevia(), 0, talneviaImage);
        talneviaScoreText.setText(String.format(AppUtils.getResString(R.string.talnevia_score), toUserRoom.getHeaderScore()));
        nickName = toUserRoom.getNickname();
        birthday = toUserRoom.getBirthday();

        nickNameView.setValueText(nickName);
        birthdayView.setValueText(toUserRoom.getBirthday());

        intro = AppUtils.getIntroText(toUserRoom);
        defaultIntro = toUserRoom.getDefaultIntro();
        signView.setValueText(intro);
        // Integer.valueOf parses the key string; with no marriage data the key stays 0.
        marriageKey = toUserRoom.getMarriage() != null ? Integer.valueOf(toUserRoom.getMarriage().getKey()) : 0;




        HomeDataHolder.getInstance().setTopicList(AppUtils.buildTopicList(toUserRoom));
        HomeDataHolder.getInstance().setBannerList(AppUtils.buildBannerList(toUserRoom));
        AppUtils.saveUserInfo(toUserRoom);
        HomeDataHolder.getInstance().setRoomList(AppUtils.buildRoomList(toUserRoom));
        HomeDataHolder.getInstance().setGiftList(AppUtils.buildGiftList(toUserRoom));


        setKvValue(occupationView, AppUtils.getTradeText(toUserRoom));
        setKvValue(emotionView, AppUtils.getMarriageText(toUserRoom));
        setKvValue(languageView, AppUtils.getSpeakLangText(toUserRoom));
        setKvValue(residentView, AppUtils.getLiveLocationText(toUserRoom));


        // Features come from the skills list. The other three tag lists are collected from tag
        // groups by id (1 for motion, 2 for food, 3 for music), and groups with other ids or no
        // child tags are skipped.
        setSkillList(featuresRecycler,toUserRoom.getSkills());
        List<TagResponse.Tags> tagList = toUserRoom.getTag();
        List motions = new ArrayList();
        List foods= new ArrayList();
        List musics= new ArrayList();
        if (tagList != null) {
            for (TagResponse.Tags tag : tagList) {
                List<TagResponse.ChildTag> skills = tag.getTags();
                if (skills != null && skills.size() != 0) {
                    switch (tag.getId()) {
                        case 1:
                            motions.addAll(skills);
                            break;
                        case 2:
                            foods.addAll(skills);
                            break;
                        case 3:
                            musics.addAll(skills);
                            break;
                    }
                }
            }
        }
        setSkillList(motionRecycler,motions);
        setSkillList(foodRecycler,foods);
        setSkillList(musicRecycler,musics);
    }

    public void setKvValue(UserBasicInfoKVView kvView, String value) {
        kvView.setValueText(value);
    }

    /**
     * Lists the album photos followed by an add tile at index photoList.size() while the album is
     * below maxPhotoCount. Positions are read straight from photoList, so every change to that
     * list must be followed by an adapter notification.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private Context context;

        PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        private boolean isAddItem(int position) {
            return position == photoList.size();
        }

        /**
         * The add tile picks a new photo for its own position, which equals photoList.size(), so
         * the cropped image is appended. A photo cell loads its image URL, keeps the URL in the
         * icon's tag, and opens its item menu through PhotoItemListener with its position.
         */
        public void bindItem(PhotoViewHolder viewHolder, final int position) {
            if (getItemViewType(position) == 1) {
                viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickPhoto(position, false);
                    }
                });
                viewHolder.addView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setTag(R.id.activity_edit_picture_item_icon, ((UserPhotoResponse.UserPhoto) photoList.get(position)).getImg_url());
                AppUtils.loadImage(AppContext.getContext(), ((UserPhotoResponse.UserPhoto) photoList.get(position)).getImg_url(), R.drawable.shape_conrners_10_d8d8d8, viewHolder.icon);
                viewHolder.addView.setVisibility(View.GONE);
                viewHolder.icon.setOnClickListener(new PhotoItemListener(this, position));
            }
        }


        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            View itemView = this.inflater.inflate(
                    R.layout.activity_edit_picture_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Example: max 5 with 3 photos gives 4 items, including the add tile; with 5 photos
            // there are 5 items and no tile.
            if (photoList.size() >= maxPhotoCount) {
                return photoList.size();
            }
            return photoList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 marks the add tile and 2 a photo; bindItem switches on these values.
            return isAddItem(position) ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     final int position) {
            bindItem((PhotoViewHolder) viewHolder, position);
        }

    }

    /**
     * Holds the photo image and the add overlay, which bindItem shows only on the add tile.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        View addView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView
                    .findViewById(R.id.activity_edit_picture_item_icon);
            addView = itemView
                    .findViewById(R.id.activity_edit_picture_item_add_view);
        }

    }

}

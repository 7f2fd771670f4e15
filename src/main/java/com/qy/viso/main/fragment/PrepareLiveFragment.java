/*
 * Runs the screen shown before going live: a camera preview, a camera switch, a beauty panel and a
 * room name field, ending in a launch of LiveRoomActivity. The preview starts only once camera and
 * microphone permission are held, and only while the fragment is both resumed and visible.
 * onResume checks the visible hint and onVisible checks isResumed, and either path goes through
 * requestCameraPermission to startPreview. onPause and onInvisible stop capture. The camera is a
 * shared CameraManager taken from the application, which ensureCameraManager fetches lazily before
 * each start or switch.
 */
package com.qy.viso.main.fragment;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.MOKOApplication;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.tencent.effect.beautykit.TEBeautyKit;

import io.agora.capture.video.camera.CameraManager;
import io.agora.capture.video.camera.CameraVideoChannel;
import io.agora.capture.video.camera.VideoModule;
import io.agora.vlive.ui.components.CameraTextureView;

import java.util.List;

import app.util.AppUtils;

import beauty.BeautyPopupWindow;

import live.vicq.beauty.BeautyManager;

import ui.BaseVisibleFragment;

/**
 * 直播准备界面
 */
public class PrepareLiveFragment extends BaseVisibleFragment {
    private static final String TAG = "f";

    /**
     * UI
     */
    private AppCompatTextView goLiveButton; // 马上直播
    private AppCompatImageView switchCameraButton; // 切换摄像头
    private AppCompatImageView randomButton;
    private RelativeLayout nameEditLayout;
    private AppCompatTextView roomNameHint;
    private EditText roomNameEdit;
    private AppCompatImageView beautyButton; // 美颜
    private AppCompatImageView settingButton;
    private RelativeLayout topButtonLayout;
    private FrameLayout localPreviewLayout;

    /**
     * 相机
     */
    private CameraManager cameraManager;
    private CameraVideoChannel cameraChannel;

    // 美颜
    private PopupWindow beautyPopup = null;

    /**
     * Set the first time the fragment asks for permissions, and never cleared, so later automatic
     * requests can be told apart from the first.
     */
    private boolean permissionRequested;

    public PrepareLiveFragment() {

    }

    /**
     * Styles the controls for a dark camera background and attaches a new CameraTextureView to
     * localPreviewLayout, so that layout must already be looked up when this runs.
     */
    private void setupPreviewUi() {
        switchCameraButton.setImageResource(R.drawable.switch_camera_white);
        roomNameHint.setTextColor(getResources().getColor(R.color.gray_lightest));
        roomNameEdit.setTextColor(getResources().getColor(android.R.color.white));

        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);

        ensureCameraManager();
        localPreviewLayout.addView(new CameraTextureView(getActivity()));
    }

    /**
     * fromUser is true only when called from startLive; the resume and visibility callbacks pass
     * false. Returns early when detached, since both the permission check and the preview need the
     * activity.
     */
    private void requestCameraPermission(final boolean fromUser) {
        if (getActivity() == null) {
            return;
        }

        // Already granted: the preview starts at once and nothing is asked.
        if (hasCameraPermissions()) {
            startPreview();
            return;
        }

        // avoid ask permission each time resume
        if (!permissionRequested || fromUser) {
            // Example: the first onResume with permission missing sets the flag and asks. A later
            // onResume (fromUser false) returns below without asking. Tapping go live (fromUser
            // true) asks again.
            permissionRequested = true;
        } else {
            return;
        }

        // Asks for camera and record-audio together under request code 200; the preview starts
        // only when the listener reports success.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                if (getActivity() == null) {
                    return;
                }

                // A denial after a tap opens the system settings dialog so the user can grant it
                // by hand; a denial after an automatic request only shows a toast.
                if (fromUser) {
                    AndPermission.defaultSettingDialog(getActivity()).show();
                } else {
                    AppUtils.showToast(R.string.permission_camera_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int requestCode, List grantedPermissions) {
                startPreview();
            }
        }).checkPermission(getActivity(), 200, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);


    }

    /**
     * Both camera and microphone must be granted. A detached fragment reports false, which sends
     * startLive to the permission request instead of the room.
     */
    private boolean hasCameraPermissions() {
        if (getActivity() == null) {
            return false;
        }

        int cameraPerm = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int recordPerm = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return (cameraPerm == PackageManager.PERMISSION_GRANTED)
                && (recordPerm == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Takes the application's shared camera manager on first use and keeps it, and enables its
     * preprocessor on every call. If the application returns null, callers skip the camera call
     * and the lookup is retried next time.
     */
    private void ensureCameraManager() {
        if (cameraManager == null) {
            cameraManager = MOKOApplication.getInstance().getCameraManager();
        }
        if (cameraManager != null) {
            cameraManager.enablePreprocessor(true);
        }
    }

    /**
     * Without both permissions this asks again as a user action and does not open the room. A
     * grant then only starts the preview, so the user must tap again to go live.
     */
    private void startLive() {
        if (!hasCameraPermissions()) {
            requestCameraPermission(true);
            return;
        }

        String roomName = roomNameEdit.getText().toString();
        // An emptied name field falls back to the nickname, the same value the field is prefilled
        // with in onViewCreated.
        if (StringUtil.isEmpty(roomName)) {
            roomName = UserLoginInfo.getInstance().getNickname();
        }
        // Marks this user as owner of a newly created room and passes LiveRoomActivity the name
        // and a room type of 2.
        Intent intent = new Intent(getContext(), LiveRoomActivity.class);
        intent.putExtra("is-room-owner", true);
        intent.putExtra("create-room", true);
        intent.putExtra("room-name", roomName);
        intent.putExtra("room-type", 2);
        startActivity(intent);
        // Closes the hosting activity so the prepare screen is not left under the live room.
        getActivity().finish();
    }

    /**
     * Visibility alone is not enough: the preview is requested only when the fragment is also
     * resumed, matching the check in onResume.
     */
    @Override
    public void onVisible() {
        if (isResumed()) {
            requestCameraPermission(false);
        }
    }

    /**
     * Capture is stopped here only while resumed, because a paused fragment has already stopped it
     * in onPause.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (isResumed()) {
            stopPreview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_prepare, null);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "xdf live prepare onPause");
        stopPreview();
        super.onPause();
    }

    /**
     * Requests the preview only if this is the visible page; otherwise onVisible does it later.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "xdf live prepare onResume");
        super.onResume();
        if(getUserVisibleHint()) {
            requestCameraPermission(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        roomNameEdit = view.findViewById(R.id.room_name_edit);
        roomNameEdit.setText(UserLoginInfo.getInstance().getNickname());
        goLiveButton = view.findViewById(R.id.live_prepare_go_live_btn);
        switchCameraButton = view.findViewById(R.id.live_prepare_switch_camera);
        randomButton = view.findViewById(R.id.random_btn);
        nameEditLayout = view.findViewById(R.id.prepare_name_edit_layout);
        roomNameHint = view.findViewById(R.id.room_name_edit_hint);
        beautyButton = view.findViewById(R.id.live_prepare_beauty_btn);
        settingButton = view.findViewById(R.id.live_prepare_setting_btn);
        settingButton.setVisibility(View.GONE);

        topButtonLayout = view.findViewById(R.id.prepare_top_btn_layout);
        // Pushes the top buttons below the status bar. The cast requires the parent of this layout
        // to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topButtonLayout.getLayoutParams();
        params.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        topButtonLayout.setLayoutParams(params);

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        // Builds the beauty panel lazily and rebuilds it when the manager hands out a different
        // kit instance.
        beautyButton.setOnClickListener(v -> {
            TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
            if (beautyPopup instanceof BeautyPopupWindow && beautyKit != null) {
                // A panel tied to an older kit is dismissed and dropped so the block below creates
                // one for the current kit. When the kit is null this check is skipped and an
                // existing panel is still shown.
                if (!((BeautyPopupWindow) beautyPopup).matchesKit(beautyKit)) {
                    if (beautyPopup.isShowing()) {
                        beautyPopup.dismiss();
                    }
                    beautyPopup = null;
                }
            }
            if (beautyPopup == null) {
                if (beautyKit != null) {
                    beautyPopup = new BeautyPopupWindow(getActivity(), beautyKit);
                } else {
                    // With no kit and no panel yet, only this toast appears.
                    Toast.makeText(getActivity(), R.string.beauty_kit_not_ready, Toast.LENGTH_LONG).show();
                }
            }
            if (beautyPopup != null) {
                beautyPopup.showAtLocation(localPreviewLayout, Gravity.BOTTOM, 0, 0);
            }
        });
        goLiveButton.setOnClickListener(v -> startLive());
        cameraChannel = (CameraVideoChannel) VideoModule.instance().getVideoChannel(0);
        // Looked up before setupPreviewUi, which adds the preview view to it, and before any
        // beauty tap, which anchors the panel to it.
        localPreviewLayout = view.findViewById(R.id.local_preview_layout);
        setupPreviewUi();
    }

    protected void startPreview() {
        ensureCameraManager();
        if (cameraManager != null)
            cameraManager.startCapture();
    }

    /**
     * Unlike startPreview and switchCamera, this does not fetch the manager first: with no manager
     * there is no capture to stop.
     */
    protected void stopPreview() {
        if (cameraManager != null)
            cameraManager.stopCapture();
    }

    protected void switchCamera() {
        ensureCameraManager();
        if (cameraManager != null)
            cameraManager.switchCamera();
    }
}

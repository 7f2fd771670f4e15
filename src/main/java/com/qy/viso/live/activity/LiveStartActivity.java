/*
 * Shows the screen before going live. Once the preview permission is granted, it inflates the
 * layout, wires the buttons, starts camera capture and attaches a local preview. If the permission
 * is denied, it shows the denial and finishes instead. Pressing go-live launches LiveRoomActivity
 * as the room owner with the chosen room name and finishes this screen. The beauty popup is kept
 * in a field across clicks and rebuilt when the beauty kit instance changes.
 */
package com.qy.viso.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.agora.view.GameListView;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;
import com.tencent.effect.beautykit.TEBeautyKit;

import io.agora.capture.video.camera.CameraVideoChannel;
import io.agora.capture.video.camera.VideoModule;
import io.agora.vlive.ui.components.CameraTextureView;

import app.util.GameUtil;

import live.vicq.beauty.BeautyManager;

import beauty.BeautyPopupWindow;

/**
 * 准备开始直播
 */
@Deprecated
public class LiveStartActivity extends LiveBaseActivity {
    private static final String TAG4 = "LiveStartActivity";
    private AppCompatImageView closeButton;
    private AppCompatImageView switchCameraButton;
    private AppCompatImageView randomButton;
    private AppCompatTextView goLiveButton;
    private RelativeLayout nameEditLayout;
    private AppCompatTextView nameHintView;
    private AppCompatEditText roomNameEdit;
    private AppCompatImageView beautyButton;
    private AppCompatImageView settingButton;

    private FrameLayout localPreviewLayout;
    private String nameTooLongToast;

    private CameraVideoChannel videoChannel;
    private PopupWindow beautyPopup = null;

    public LiveStartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are only built inside this permission callback, so every view field stays null
        // until permission is granted; code that touches them must run after initViews.
        requestPermissionsForType(REQUEST_CODE_PREVIEW, hassPermissions -> {
            if(!hassPermissions) {
                showPermissionDeniedAndFinish();
            } else {
                initViews();
            }
        });
        // Starts on every creation with a null argument, whatever the permission result turns out
        // to be.
        GameUtil.loadPartyGameList(null);
    }

    /**
     * Besides switching icons and colors to their light-on-dark variants, this starts camera
     * capture and attaches a new CameraTextureView to localPreviewLayout. That field must already
     * be set, which is why initViews calls this last.
     */
    private void applyDarkTheme() {
        closeButton.setImageResource(R.drawable.close_button_white);
        switchCameraButton.setImageResource(R.drawable.switch_camera_white);
        randomButton.setImageResource(R.drawable.random_button_white);
        nameHintView.setTextColor(getResources().getColor(R.color.gray_lightest));
        roomNameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
        
        startCameraCapture();
        CameraTextureView preview = new CameraTextureView(this);
        localPreviewLayout.addView(preview);
    }

    private static final int REQUEST_CODE_PREVIEW = 1;

    private void initViews() {
        setContentView(R.layout.activity_live_start);

        View contentView = findViewById(R.id.content_view);
        // Inset padding goes on the root content view, so every child is laid out inside the
        // system bars.
        applyWindowInsetsPadding(contentView);

        View prepare_top_btn_layout = findViewById(R.id.prepare_top_btn_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) prepare_top_btn_layout.getLayoutParams();
        prepare_top_btn_layout.setLayoutParams(layoutParams);

        roomNameEdit = findViewById(R.id.room_name_edit);
        // Prefilling with the nickname means the go-live fallback only applies if the user clears
        // the field.
        roomNameEdit.setText(UserLoginInfo.getInstance().getNickname());
        // The format string receives 25 as the name length limit.
        nameTooLongToast = String.format(getResources().getString(R.string.live_prepare_name_too_long_toast_format), 25);
        goLiveButton = findViewById(R.id.live_prepare_go_live_btn);
        closeButton = findViewById(R.id.live_prepare_close);
        switchCameraButton = findViewById(R.id.live_prepare_switch_camera);
        randomButton = findViewById(R.id.random_btn);
        nameEditLayout = findViewById(R.id.prepare_name_edit_layout);
        nameHintView = findViewById(R.id.room_name_edit_hint);
        beautyButton = findViewById(R.id.live_prepare_beauty_btn);
        settingButton = findViewById(R.id.live_prepare_setting_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capture is stopped before leaving, because the back press itself does not do it
                // here.
                stopCameraCapture();
                onBackPressed();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCameraFacing();
            }
        });

        // The cached popup is reused only while it matches the current kit. For example, with a
        // popup built for kit A and the current kit now B, the old popup is dismissed and dropped,
        // and a new one is built for B. When the kit is null, a cached popup is kept and shown as
        // is. If no popup is cached either, only the not-ready toast appears.
        beautyButton.setOnClickListener(v -> {
            TEBeautyKit beautyKit = BeautyManager.getInstance().getBeautyKit();
            if (beautyPopup instanceof BeautyPopupWindow && beautyKit != null) {
                if (! ((BeautyPopupWindow) beautyPopup).matchesKit(beautyKit)) {
                    if (beautyPopup.isShowing()) {
                        beautyPopup.dismiss();
                    }
                    beautyPopup = null;
                }
            }
            if (beautyPopup == null) {
                if (beautyKit != null) {
                    beautyPopup = new BeautyPopupWindow(LiveStartActivity.this, beautyKit);
                } else {
                    Toast.makeText(LiveStartActivity.this, R.string.beauty_kit_not_ready, Toast.LENGTH_LONG).show();
                }
            }
            if (beautyPopup != null) {
                beautyPopup.showAtLocation(localPreviewLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        // A new game list view is built on every click; picking a game only dismisses the sheet.
        settingButton.setOnClickListener(v -> {
            GameListView gameListView = new GameListView(LiveStartActivity.this);
            gameListView.setActionSheetListener(new GameSheetListener(LiveStartActivity.this));
            showActionSheet(gameListView);

        });

        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLiveRoom();
            }
        });

        // Takes channel 0 of the shared video module and casts it to a camera channel; any other
        // channel type would throw here.
        videoChannel = (CameraVideoChannel) VideoModule.instance().getVideoChannel(0);

        localPreviewLayout = findViewById(R.id.local_preview_layout);

        // Must follow the localPreviewLayout lookup, since it adds the camera preview to that
        // layout.
        applyDarkTheme();
    }

    /**
     * An empty name falls back to the user's nickname. The extras mark the caller as owner
     * creating a new room, and finish removes this screen from the back stack.
     */
    private void startLiveRoom() {
        String roomName = roomNameEdit.getText().toString();
        // 如果用户没有设置房间名，默认使用用户的昵称
        if (StringUtil.isEmpty(roomName)) {
            roomName = UserLoginInfo.getInstance().getNickname();
        }
        Intent liveListIntent = new Intent(LiveStartActivity.this, LiveRoomActivity.class);
        liveListIntent.putExtra("is-room-owner", true);
        liveListIntent.putExtra("create-room",true);
        liveListIntent.putExtra("room-name",roomName);
        liveListIntent.putExtra("room-type", 2);
        startActivity(liveListIntent);
        finish();
    }

    /**
     * Keeps an explicit reference to the activity so that a game click can close the bottom sheet
     * it opened.
     */
    static class GameSheetListener implements GameListView.OnGameClickListener {
        private final LiveStartActivity activity;

        GameSheetListener(LiveStartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGameClicked(GameInfo gameInfo) {
            activity.dismissBottomSheet();
        }
    }

    /**
     * Only logs and delegates; camera capture is stopped solely by the close button.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG4, "xdf onDestroy");
        super.onDestroy();
    }
}

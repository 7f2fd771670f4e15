/*
 * Lets a host name a party room, optionally pick a game, then open the room screen. onCreate
 * builds the views and wires the close, game and go-live buttons, and the game sheet writes
 * selectedGameId back through GameSelectListener. createRoom checks the name length, falls back to
 * the nickname when the field is empty, and passes the name, fixed owner and create flags and the
 * game id as intent extras before finishing this screen.
 */
package com.qy.viso.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.agora.view.GameListView;
import com.qy.viso.common.bean.UserLoginInfo;

import app.util.GameUtil;

@Deprecated
public class LivePreparePartyActivity extends LiveBaseActivity {

    static final String LOG_TAG = "LivePreparePartyActivity";

    private AppCompatTextView goLiveButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView randomButton;
    private RelativeLayout nameEditLayout;
    private AppCompatTextView nameEditHint;
    private AppCompatEditText roomNameEdit;
    private String nameTooLongMessage;

    private AppCompatImageView settingButton;
    /**
     * Package-visible so GameSelectListener can set it; 0 is sent as the game id when no game was
     * picked.
     */
    int selectedGameId = 0;

    /**
     * Swaps the icons, text colours and name box background to light-on-dark variants; it must run
     * after initViews has looked these views up, or they are still null.
     */
    private void applyDarkTheme() {
        closeButton.setImageResource(R.drawable.close_button_white);
        randomButton.setImageResource(R.drawable.random_button_white);
        nameEditHint.setTextColor(getResources().getColor(R.color.gray_lightest));
        roomNameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
    }

    private void initViews() {
        setContentView(R.layout.activity_live_prepare_party);
        applyWindowInsetsPadding(findViewById(R.id.content_view));

        SimpleDraweeView bgImgView = findViewById(R.id.party_img_bg);
        bgImgView.setImageResource(R.drawable.live_bg);
        RelativeLayout.LayoutParams layoutParams;
        View topBtnLayout = findViewById(R.id.prepare_top_btn_layout);
        layoutParams = (RelativeLayout.LayoutParams) topBtnLayout.getLayoutParams();
        topBtnLayout.setLayoutParams(layoutParams);

        roomNameEdit = findViewById(R.id.room_name_edit);
        roomNameEdit.setText(UserLoginInfo.getInstance().getNickname());
        // The 25 in the toast matches the length limit that createRoom enforces.
        nameTooLongMessage = String.format(getResources().getString(R.string.live_prepare_name_too_long_toast_format), 25);
        goLiveButton = findViewById(R.id.live_prepare_go_live_btn);
        closeButton = findViewById(R.id.live_prepare_close);
        randomButton = findViewById(R.id.random_btn);
        nameEditLayout = findViewById(R.id.prepare_name_edit_layout);
        nameEditHint = findViewById(R.id.room_name_edit_hint);
        settingButton = findViewById(R.id.live_prepare_setting_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the camera capture before navigating back.
                stopCameraCapture();
                onBackPressed();
            }
        });
        // Opens the game picker as an action sheet
        settingButton.setOnClickListener(v -> {
            // Each tap builds a fresh picker bound to a new listener that writes the choice back
            // into this activity.
            GameListView gameListView = new GameListView(LivePreparePartyActivity.this, true);
            gameListView.setActionSheetListener(new GameSelectListener(LivePreparePartyActivity.this));
            showActionSheet(gameListView);
        });
        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
        applyDarkTheme();
    }

    private void createRoom() {
        String roomName = roomNameEdit.getText().toString();
        // Names over 25 characters are rejected with a toast and no room is created; for example,
        // a 26-character name stops here while a 25-character one passes.
        if (roomName.length() > 25) {
            Toast.makeText(this, nameTooLongMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty field falls back to the user's nickname.
        if (StringUtil.isEmpty(roomName)) {
            roomName = UserLoginInfo.getInstance().getNickname();
        }
        Intent intent = new Intent(LivePreparePartyActivity.this,
                LiveRoomActivity.class);
        // These extras mark the user as the owner creating a new room of type 1 with the chosen
        // game id.
        intent.putExtra("is-room-owner", true);
        intent.putExtra("create-room", true);
        intent.putExtra("room-name", roomName);
        intent.putExtra("room-type", 1);
        intent.putExtra("room-game-id", selectedGameId);
        startActivity(intent);
        // Finishing removes this screen, so going back from the room does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Starts loading the party game list with no callback, after the views are set up.
        GameUtil.loadPartyGameList(null);
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "xdf onDestroy");
        super.onDestroy();
    }
}

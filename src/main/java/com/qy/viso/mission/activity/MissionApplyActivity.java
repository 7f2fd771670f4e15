/*
 * Shows a waiting screen while a mission match is pending, and switches to a success screen with
 * an animated pop-in when showSuccess is called. The flow depends on UserLoginInfo's getSex(). A
 * value of 1 starts a 60-second on-screen countdown that posts an EventMissionNumBean and closes
 * the screen. Any other value sends a GirlMission ask request and, when StoragePaths.recordState
 * is positive, repeats tick requests through the handler. Looping music lives from onResume to
 * onPause, and the succeeded and leaveReported flags decide whether pausing reports a leave and
 * whether resuming asks again.
 */
package com.qy.viso.mission.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.MissPromptTextBean;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.main.bean.EventMissionNumBean;

import java.io.IOException;
import java.util.HashMap;

import core.AppContext;
import org.greenrobot.eventbus.EventBus;
import app.locale.LanguageManager;
import com.gyf.immersionbar.ImmersionBar;
import app.util.AppUtils;
import app.util.StoragePaths;

public class MissionApplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private SimpleDraweeView ballView;
    private View waitingView;
    private View successView;
    private View successViewContent;
    private ImageView leftPhotoView;
    private ImageView rightPhotoView;
    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    private TextView promptText;
    private TextView hintLogoutText;
    private TextView countdownText; // 倒计时
    /**
     * Set only by showSuccess; once true, pausing no longer reports a leave and resuming no longer
     * re-sends ask.
     */
    private boolean succeeded = false;
    /**
     * True only after onPause sent a GirlMission leave, which happens only when getSex() is not 1,
     * so onResume knows to re-send ask.
     */
    private boolean leaveReported = false;
    /**
     * Countdown length in seconds; 60 becomes a 60 * 1000 = 60000 ms timer in onCreate.
     */
    private int countdownSeconds = 60;

    /**
     * Runs on the looper of the thread that creates the activity. Message 0 sends a tick and
     * re-posts itself, so ticks repeat until onDestroy clears the queue; message 1 hides the
     * prompt text.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestTick();
                    // recordState is read again on every round, so a new value applies from the
                    // next interval; for example 5 gives a 5 * 1000 = 5000 ms delay.
                    handler.sendEmptyMessageDelayed(0, StoragePaths.recordState * 1000L);
                    break;
                case 1:
                    promptText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 申请应答，GIRL MISSION
     */
    private void requestAsk() {
        HashMap<String, String> hashMap = AppUtils.getBaseParams();
        // Only the base parameters are sent, and the reply is not inspected; the leave, tick and
        // mission leave requests below work the same way.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/GirlMission/ask"), new RequestParams(hashMap), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    /**
     * 离开，GIRL MISSION
     */
    private void requestLeave() {
        HashMap<String, String> hashMap = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/GirlMission/leave"), new RequestParams(hashMap), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    /**
     * 申请保活，GIRL MISSION
     */
    private void requestTick() {
        HashMap<String, String> hashMap = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/GirlMission/tick"), new RequestParams(hashMap), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    /**
     * 离开，MISSION
     */
    private void requestMissionLeave() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/leave"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    /**
     * Fetches the prompt texts for the current language code and fills promptText, and for
     * getSex() == 1 also the logout hint.
     */
    private void loadPromptText() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("lang", LanguageManager.getInstance().getLanguageCode());
        params.put("deviceSystemName", "android");
        params.put("_app", "moko");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/getMissionPromptText"), new RequestParams(params), new BaseJsonHandler(MissPromptTextBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 is used; any other result keeps the layout's own texts.
                if (response.getResult() == 1) {
                    MissPromptTextBean missPromptTextBean = (MissPromptTextBean) response;
                    if (missPromptTextBean.getData() != null && !TextUtils.isEmpty(missPromptTextBean.getData().getMsg())) {
                        promptText.setText(missPromptTextBean.getData().getMsg());
                    }
                    // The hint stays hidden unless getSex() is 1 and msgExt is non-empty; an empty
                    // msgExt leaves it untouched.
                    if (UserLoginInfo.getInstance().getSex() == 1 && missPromptTextBean.getData() != null && !TextUtils.isEmpty(missPromptTextBean.getData().getMsgExt())) {
                        hintLogoutText.setVisibility(View.VISIBLE);
                        hintLogoutText.setText(missPromptTextBean.getData().getMsgExt());
                    }
                }
            }
        });
    }

    private void initViews() {

        //相关点击事件
        backButton = findViewById(R.id.mission_back);
        backButton.setOnClickListener(this);
        ballView = findViewById(R.id.mission_ball_view);
        hintLogoutText = findViewById(R.id.hint_logout);
        countdownText = findViewById(R.id.tv_countdown);
        AppUtils.loadResourceImage(ballView, R.drawable.webp_mission_ball);

        // 匹配中
        waitingView = findViewById(R.id.mission_waiting_view);
        // 匹配成功
        successView = findViewById(R.id.mission_success_view);
        successViewContent = findViewById(R.id.mission_success_view_content);
        leftPhotoView = findViewById(R.id.mission_success_photo_view_left);
        rightPhotoView = findViewById(R.id.mission_success_photo_view_right);

        promptText = findViewById(R.id.tv_PromptText);

        // Called last so that promptText and hintLogoutText are already found when the reply
        // writes to them.
        loadPromptText();

    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 0.2f)
                .init();
    }

    /**
     * Cancels the countdown first so that its onFinish cannot close the screen after a match. It
     * then marks success, which stops leave reporting in onPause, and loads the avatar into the
     * right photo.
     */
    public void showSuccess(String nickname, String avatar) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        succeeded = true;
        AppUtils.loadImage(AppContext.getContext(), avatar, 0, rightPhotoView);
        waitingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        // Grows the success content from zero to full size on both axes over 800 ms at a constant
        // rate.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                successViewContent,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mission_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_apply);
        // Keeps the display on for as long as this window is shown, so the screen does not sleep
        // while the user waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        // The left photo is filled only when the starting intent carries this extra; otherwise it
        // keeps its layout image.
        if (getIntent().hasExtra("talnevia")) {
            String talnevia = getIntent().getStringExtra("talnevia");
            AppUtils.loadImage(AppContext.getContext(), talnevia, 0, leftPhotoView);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (UserLoginInfo.getInstance().getSex() == 1) {
            // 倒计时一分钟退出
            countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countdownText != null) {
                        countdownText.setText(String.valueOf(millisUntilFinished / 1000 + "s"));
                    }
                }

                @Override
                public void onFinish() {
                    // Posts an event of type 1 and closes the screen; the timer is then cleared so
                    // that onDestroy finds nothing to cancel.
                    EventMissionNumBean missionNumBean = new EventMissionNumBean();
                    missionNumBean.setType(1);
                    EventBus.getDefault().post(missionNumBean);
                    finish();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            }.start();
        } else {
            // In this path the server is asked right away, and ticks start only when recordState
            // is positive; with 0 or less, no tick is ever scheduled.
            requestAsk();
            if (StoragePaths.recordState > 0) {
                handler.sendEmptyMessageDelayed(0, StoragePaths.recordState * 1000L);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and drops every pending handler message, which ends the tick loop.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having created the player, since the two calls are paired over each
        // visible period.
        mediaPlayer.release();
        mediaPlayer = null;
        // A pause before success reports a leave. When getSex() is 1, the mission leave is sent
        // and nothing is asked again on resume.
        if (!succeeded) {
            if (UserLoginInfo.getInstance().getSex() == 1) {
                requestMissionLeave();
            } else {
                requestLeave();
                leaveReported = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new player is built on each resume because onPause releases and clears the previous
        // one.
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.mission_music);
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        // Re-sends ask only when an earlier pause reported a leave and no match has arrived. The
        // flag is cleared so that the ask is sent once per leave.
        if (leaveReported && !succeeded) {
            leaveReported = false;
            requestAsk();
        }
    }

}

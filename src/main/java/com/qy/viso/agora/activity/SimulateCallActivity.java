/*
 * Shows an incoming-call screen for a peer whose avatar, nickname and uid come from the
 * AgoraAVChatManager singleton, ringing and counting seconds until the user answers, declines or
 * the timeout passes. Each outcome is posted to the event log endpoint as a code: 1 on open, 2 on
 * decline, 3 on timeout, 4 on answer. Answering asks for camera and microphone, then runs a check
 * through RechargeHelper whose answer CallRechargeResultListener handles; a passed check sends the
 * invitation and closes this screen. On destroy the static isActive flag is cleared and the peer
 * fields on the manager are reset to empty strings.
 */
package com.qy.viso.agora.activity;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.common.utils.SoundPlayer;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.ApiClient;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import fa.DialogFactory;
import ui.LoadingDialog;

import app.util.AppUtils;
import app.util.ErrorMessages;
import app.util.ImageLoader;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 模拟视频通话页面
 */
public class SimulateCallActivity extends BaseActivity implements View.OnClickListener {
    private ImageView coverView;
    private LinearLayout cancelButton;
    private LinearLayout receiveButton;
    private RechargeHelper rechargeHelper;
    private TextView nicknameView;
    private TextView timeView;
    private Timer timer;
    /**
     * Incremented on the Timer thread and read on the UI thread; stopTimer resets it to 0.
     */
    private int elapsedSeconds;
    /**
     * Static, so it can be read without an instance; true from onCreate until onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Checked against elapsedSeconds on every tick; being static, a change also affects a timer
     * that is already running.
     */
    public static int callTimeoutSeconds = 60; // 通话超时时间，单位秒，默认60秒
    /**
     * Package-visible so CallRechargeResultListener can create and reuse it for the -10008 answer.
     */
    DefaultDialog dialog;

    /**
     * Created in startAudioVideoCall and given the coin balance by CallRechargeResultListener
     * after a passed check.
     */
    EnergyQMDBean energyBean;

    // 请求音视频相关权限
    private void requestPermissionsAndCall() {
        // The video call check starts only from onSucceed; request code 100 comes back to
        // whichever callback runs.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List deniedPermissions) {
                try {
                    // If the system settings dialog can't be shown, a toast asks the user to grant
                    // the permissions by hand.
                    AndPermission.defaultSettingDialog(SimulateCallActivity.this, requestCode).show();
                } catch (Exception e) {
                    AppUtils.showToast(R.string.permission_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int requestCode, List grantedPermissions) {
                // The call type is fixed to video here.
                AgoraAVChatType callTypeEnum = AgoraAVChatType.VIDEO;
                startAudioVideoCall(callTypeEnum);
            }
        }).checkPermission(SimulateCallActivity.this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Posts the target uid and the event code; the reply is only logged, and any exception while
     * building the request is caught and printed so it does not reach the caller.
     */
    private void logCallEvent(String event) {
        try {
            Map map = AppUtils.createParams();
            map.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());
            map.put("event", event);
            ApiClient.request(ApiDomains.buildApiUrl("/social/im/live_event_log"),
                    new RequestParams(map), new BaseJsonHandler(IMGiftBeanResponse.class) {

                        @Override
                        public void onFailure(Throwable error) {
                            Log.e("getLiveEventLog", "getLiveEventLog onFailure");
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse result) {
                            Log.e("getLiveEventLog", "getLiveEventLog onSuccess");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        coverView = findViewById(R.id.agora_avchat_cover);
        cancelButton = findViewById(R.id.agora_avchat_bottom_cancel);
        receiveButton = findViewById(R.id.agora_avchat_bottom_receive);
        rechargeHelper = new RechargeHelper();
        nicknameView = findViewById(R.id.tv_nickname);
        timeView = findViewById(R.id.tv_time);
        timeView.setText("00:00");
        nicknameView.setText(AgoraAVChatManager.getInstance().getNickname());

        cancelButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        ImageLoader.loadDefaultImage(coverView, AgoraAVChatManager.getInstance().getPeerAvatar());
        // 开启通话计时
        startTimer();
    }

    // 开启通话计时器
    private void startTimer() {
        // Because stopTimer also zeroes elapsedSeconds, every start counts from zero.
        stopTimer(); // 先停止之前的计时器
        timer = new Timer();
        // With delay 0 the first tick runs at once, so 00:01 shows immediately; with the default
        // 60, the 60th tick, about 59 seconds after start, logs event 3 and closes the screen.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The display update runs later on the main thread, so it formats whatever value
                // is current when it runs.
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新计时显示
                        timeView.setText(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));
                        // 检查是否超时
                        if (elapsedSeconds >= callTimeoutSeconds) {
                            logCallEvent("3"); // 超时事件
                            // Stopping first keeps further ticks from logging event 3 again while
                            // the screen finishes.
                            stopTimer();
                            finish();
                        }
                    }
                });
            }
        }, 0, 1000); // 每秒执行一次
    }

    // 停止计时器
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsedSeconds = 0;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 0.2f)
                .init();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without logging a decline event.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.chat.moko.R.id.agora_avchat_bottom_cancel) {
            logCallEvent("2");
            finish();
        } else if (id == com.chat.moko.R.id.agora_avchat_bottom_receive) {
            logCallEvent("4");
            // The timer is stopped after the permission request is launched, so the timeout no
            // longer closes the screen while permissions and the check are pending.
            requestPermissionsAndCall();
            stopTimer();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logCallEvent("1");
        isActive = true;
        // When the config's screenshot flag is positive, FLAG_SECURE keeps the window out of
        // screenshots and screen recordings.
        if (UserSession.getInstance().getConfig().getScreenshot_flg() > 0)
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_simulatecall_layout, null);
        setContentView(contentView);
        // The ring type is set before the views are built and the timer starts.
        SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.RING);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        stopTimer(); // 页面销毁时停止计时器
        // The shared peer data is cleared so a later screen must set its own avatar, nickname and
        // uid.
        AgoraAVChatManager.getInstance().setPeerAvatar("");
        AgoraAVChatManager.getInstance().setNickname("");
        AgoraAVChatManager.getInstance().setTargetUid("");
        SoundPlayer.getInstance().release();
    }

    //---------------------------------------  点播音视频逻辑处理  ----------------------------
    public void startAudioVideoCall(AgoraAVChatType chatTypeEnum) {
        // Without a network no check is made and nothing else changes.
        if (!NetworkUtil.isNetAvailable(SimulateCallActivity.this)) {
            AppUtils.showToast(R.string.fail_to_net);
            return;
        }
        // A new bean with the video price "1500" is made on each call, and that price is what
        // avChatCheck receives.
        energyBean = new EnergyQMDBean();
        energyBean.setPrice_video("1500");
        if (energyBean == null) {
            AppUtils.showToastMessage(ErrorMessages.getErrorMessage(2));
            return;
        }
        CallRechargeResultListener resultListener = new CallRechargeResultListener(this, chatTypeEnum);
        // The listener is installed before avChatCheck runs and forwards every answer, null
        // included, to CallRechargeResultListener.
        rechargeHelper.setRechargeResultListener(response -> {
            resultListener.result(response);
            // Once the invitation is sent the call screen is open, so this screen closes.
            if (response != null && response.getResult() == 1) {
                finish();
            }
        });
        // The loading dialog is created here and handed to avChatCheck together with the target
        // uid, call type and video price.
        LoadingDialog chatLoading = DialogFactory.createLoadingDialog(SimulateCallActivity.this, AppUtils.getString(R.string.loading1), false);
        rechargeHelper.avChatCheck(this, chatLoading, AgoraAVChatManager.getInstance().getTargetUid(), chatTypeEnum, energyBean.getPrice_video(), null);
    }
}

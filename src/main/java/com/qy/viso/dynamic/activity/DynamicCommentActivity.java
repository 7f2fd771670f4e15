/*
 * Shows a bottom-anchored comment box for the dynamic passed in the launching intent and sends the
 * typed text to receiverId as a custom IM comment message. A send tap goes through checkAndSend,
 * where rechargeHelper.imCheck decides whether sending may proceed; only a result of 1 leads to
 * sendComment, which sends through the NIM MsgService. After that send succeeds,
 * rechargeHelper.sendMessageKF is called, and only its result of 1 builds a DynamicComment that is
 * returned with the dynamic through setResult before the activity finishes. Each of the two server
 * steps sets its own result listener on the same rechargeHelper right before starting the call it
 * handles.
 */
package com.qy.viso.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicComment;
import com.qy.viso.common.bean.http.RechargeSuccessResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.CloseFriendDialog;
import com.qy.viso.msg.constant.ClubMsgTypeEnum;

import fa.DialogFactory;
import ui.LoadingDialog;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import logging.Logger2;

import java.lang.ref.WeakReference;

/**
 * 评论动态
 */
public class DynamicCommentActivity extends BaseActivity {

    private String receiverId;
    private ImageView avatarView;
    private EditText messageInput;
    private TextView sendButton;
    private Dynamic dynamic;
    private RechargeHelper rechargeHelper;


    @Override
    protected boolean isPortrait() {
        return false;
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window spans the full width, wraps its content height and sits at the bottom, and a
        // touch outside finishes the activity. All setup, including reading receiverId and dynamic
        // from the intent, happens only when the window is not null.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.activity_dynamic_comment_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            //宽度设置为全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //高度设置为内容的高度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            setFinishOnTouchOutside(true);
            initViews();
            rechargeHelper = new RechargeHelper();
            receiverId = getIntent().getStringExtra("receiverId");
            dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
            if (dynamic != null) {
                ImageLoader.loadAvatar(avatarView, dynamic.getTalnevia());
            }
            AppUtils.setSoftInputVisible(true, this, messageInput);
        }

    }

    /**
     * The loading dialog goes to imCheck with the message and the tag feed. Result branches: 1
     * turns off push for the message and sends it; -5 opens the insufficient-coin dialog; 12 opens
     * a CloseFriendDialog for receiverId; -10013 shows the server message in a dialog whose one
     * button dismisses it; any other value toasts the server message. A null response clears the
     * input and shows the unstable-network toast.
     */
    private void checkAndSend(IMMessage message) {
        LoadingDialog loadingDialog = DialogFactory.showLoadingDialog(this, getString(R.string.send_loading), true);
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    clearInput();
                    AppUtils.showToastRes(R.string.network_unstable);
                    return;
                }
                if (response.getResult() == 1) {
                    setPushDisabled(message);
                    sendComment(message);
                } else if (response.getResult() == -5) {
                    JumpRouter.showInsufficientCoinDialog();
                } else if (response.getResult() == 12) {
                    CloseFriendDialog dialog = new CloseFriendDialog(new WeakReference<>(DynamicCommentActivity.this), receiverId, 2, new CloseFriendDialog.CloseFriendCallback() {
                        @Override
                        public void onCloseFriendAdded() {
                            AppUtils.showToastRes(R.string.congrats_become_close_friend);
                        }
                    });
                    dialog.show();
                } else if (response.getResult() == -10013) {
                    DefaultDialog dialog = new DefaultDialog(DynamicCommentActivity.this);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton(AppUtils.getResString(R.string.iknow), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else
                    AppUtils.showToast(response.getMsg());
            }
        });
        rechargeHelper.imCheck(loadingDialog, receiverId, null, message, "feed");

    }


    /**
     * Hidden when the text is only blanks (three spaces become an empty string after removeBlanks)
     * or when the input lacks focus; it is re-evaluated only after the text changes.
     */
    private void updateSendButton(EditText messageInput) {
        if (TextUtils.isEmpty(StringUtil.removeBlanks(messageInput.getText().toString())) || !messageInput.hasFocus()) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        avatarView = findViewById(R.id.im_top_talnevia);
        messageInput = findViewById(R.id.editTextMessage);
        sendButton = findViewById(R.id.buttonSendMessage);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton(messageInput);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are dropped. The message carries the input text as typed,
                // untrimmed, plus the dynamic with its iszan flag cleared first.
                if (!DoubleUtils.isFastDoubleClick()) {
                    dynamic.setIszan(false);
                    IMMessage message = MessageContentHelper.createCustomDynamicCommentMessage(receiverId, SessionTypeEnum.P2P, messageInput.getText().toString(), dynamic);
                    checkAndSend(message);
                }
            }
        });

    }

    /**
     * loading() starts a progress dialog; the failure paths dismiss it at once, while the success
     * path dismisses it only when sendMessageKF's result arrives. Failure code 7101 shows the
     * blocked-chat message; any other code, or an exception, shows the unstable-network one.
     */
    private void sendComment(IMMessage message) {
        loading();
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSent((Void) o);
            }

            @Override
            public void onFailed(int i) {
                dismissProgressDialog();
                Logger2.getInstance().debug("onFailed:" + i);
                if (i == 7101)
                    AppUtils.showToastRes(R.string.blocked_cannot_chat);
                else
                    AppUtils.showToastRes(R.string.network_unstable);
            }

            @Override
            public void onException(Throwable throwable) {
                dismissProgressDialog();
                Logger2.getInstance().error(throwable);
                AppUtils.showToastRes(R.string.network_unstable);
            }

            // The posted toast appears as soon as the IM send succeeds, before the follow-up
            // sendMessageKF call, whose category comes from the message's ClubMsgTypeEnum value
            // and which also carries the message uuid and the dynamic id.
            public void handleSent(Void result) {
                AppUtils.showToastRes(R.string.comment_posted);
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response == null) {
                            AppUtils.showToast(getString(R.string.fail_to_net));
                            return;
                        }
                        // The returned DynamicComment is built locally for the caller to show. Its
                        // content is the message's push content and its time is the just-now
                        // string. Its level is the wealth level when the user's sex is 1 and the
                        // charm level otherwise, read from the response cast to
                        // RechargeSuccessResponse.
                        if (response.getResult() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("dynamic", dynamic);
                            DynamicComment dynamicComment = new DynamicComment();
                            dynamicComment.setType("comment");
                            dynamicComment.setContent(message.getPushContent());
                            dynamicComment.setTalnevia(UserLoginInfo.getInstance().getTalnevia());
                            dynamicComment.setUid(UserLoginInfo.getInstance().getUid() + "");
                            dynamicComment.setUname(UserLoginInfo.getInstance().getNickname());
                            dynamicComment.setCtime(AppUtils.getResString(R.string.just_now));
                            dynamicComment.setSex(UserLoginInfo.getInstance().getSex());
                            int type = UserLoginInfo.getInstance().getSex();
                            RechargeSuccessResponse rechargeSuccessResponse = (RechargeSuccessResponse) response;
                            dynamicComment.setLevel(type == 1 ? rechargeSuccessResponse.getData().getWealthLevel() : rechargeSuccessResponse.getData().getCharmLevel());
                            intent.putExtra("dynamicComment", dynamicComment);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        } else {
                            AppUtils.showToast(response.getMsg());
                        }

                    }
                });

                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue()), message.getUuid(), message, null, dynamic.getDynamic_id());
            }
        });
    }

    public void clearInput() {
        messageInput.setText("");
    }

    /**
     * 关闭该消息的推送
     */
    public void setPushDisabled(IMMessage message) {
        // The new config replaces any config the message had; this runs only after imCheck returns
        // 1, just before sending.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        message.setConfig(config);
    }

    /**
     * Routes the back key through finish so the exit transition and keyboard hiding apply here
     * too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The exit transition is applied after super.finish, then the soft keyboard opened in
        // onCreate is hidden.
        super.finish();
        ActivityTransitions.exitToBottom(this);
        AppUtils.setSoftInputVisible(false, this, messageInput);
    }

}

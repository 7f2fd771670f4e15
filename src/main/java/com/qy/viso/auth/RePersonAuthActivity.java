/*
 * Decides how a user reaches real-person verification from two status codes passed in by the
 * caller. startVerify is the one entry point, used by the verify button, the edit-mode dialog and
 * the photo uploader's retry callback. A status of 1 or 2 goes straight to
 * PersonAuthResultActivity, and a completed flag submits the verification request to the server.
 * Otherwise, camera and audio permissions are requested before PersonfaceAuthRecordActivity opens.
 * The submitting flag blocks repeated taps while a request or permission prompt is pending, and
 * the status codes are kept across recreation through onSaveInstanceState.
 */
package com.qy.viso.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.TalneviaAuthResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;
import java.util.List;

import app.talnevia.TalneviaPhotoUploader;
import app.talnevia.UploadListenerAdapter;
import app.chat.JumpRouter;
import app.util.AppUtils;

import com.yanzhenjie.permission.AndPermission;

public class RePersonAuthActivity extends BaseActivity implements View.OnClickListener {
    private TalneviaPhotoUploader authHelper;
    private int realPersonComplete;
    private int realPersonVerify;
    /**
     * Set by startVerify and cleared in each request and permission callback. The branch that
     * opens the result screen leaves it set, since the activity finishes there.
     */
    private boolean submitting ;
    /**
     * Comes from the "edit" extra and makes initViews show either the cancel button or the
     * photo-update button.
     */
    private boolean editMode;

    private void submitRealPersonVerify() {
        // The progress UI opened here is dismissed in both response callbacks, unless the activity
        // is already finishing.
        loading(false);
        HashMap map = AppUtils.getBaseParams();
        map.put("type", "1");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/user/realPersonVerify"), new RequestParams(map),
                new BaseJsonHandler(TalneviaAuthResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        submitting = false;
                        if (!isFinishing() && !isDestroyed()) {
                            dismissProgressDialog();
                            AppUtils.showToast(R.string.fail_to_net);
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Cleared before the lifecycle check, so the guard in startVerify is
                        // released even when the activity is closing.
                        submitting = false;
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        dismissProgressDialog();
                        // A result of 1 with data opens the result screen and finishes. A result
                        // of 1 without data does nothing more, and any other result shows the
                        // server message.
                        if (response.getResult() == 1) {
                            TalneviaAuthResponse resp = (TalneviaAuthResponse) response;
                            if (resp.getData() != null) {
                                Intent intent = new Intent(RePersonAuthActivity.this, PersonAuthResultActivity.class);
                                intent.putExtra("data", resp.getData());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            AppUtils.showToastMessage(response.getMsg());
                        }
                    }
                });
    }

    private void startVerify() {
        if (submitting || isFinishing() || isDestroyed()) {
            return;
        }
        submitting = true;
        // The order matters: an existing status of 1 or 2 wins over the completed flag, and the
        // completed flag skips recording entirely.
        if (realPersonVerify == 1 || realPersonVerify == 2) {
            startActivity(new Intent(this, PersonAuthResultActivity.class));
            finish();
        } else if (realPersonComplete == 1) {
            submitRealPersonVerify();
        } else {
            String[] permissions;
            // The storage write permission is requested only below API level 30.
            if (Build.VERSION.SDK_INT >= 30) {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO};
            } else {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List denyPermissions) {
                    submitting = false;
                    if (!isFinishing() && !isDestroyed()) {
                        try {
                            AndPermission.defaultSettingDialog(RePersonAuthActivity.this, requestCode).show();
                        } catch (Exception e) {
                            AppUtils.showToast(R.string.permission_open_by_hand);
                        }
                    }
                }

                @Override
                public void onSucceed(int requestCode, List grantedPermissions) {
                    submitting = false;
                    // Even with permissions granted, the recorder opens only when
                    // JumpRouter.canEnterRoom(4) allows it. Otherwise the user stays on this
                    // screen with submitting cleared.
                    if (!isFinishing() && !isDestroyed() && JumpRouter.canEnterRoom(4)) {
                        Intent intent = new Intent(RePersonAuthActivity.this, PersonfaceAuthRecordActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }).checkPermission(this, 100, permissions);
        }
    }

    public void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.top_title);
        RelativeLayout backLy = (RelativeLayout) findViewById(R.id.top_back);
        backLy.setOnClickListener(this);
        titleTv.setText(AppUtils.getString(R.string.talnevia_verify));
        View verifyBtn = findViewById(R.id.activity_talnevia_auth_btn);
        View updateTalneviaBtn = findViewById(R.id.activity_talnevia_auth_update_talnevia_btn);
        View cancelVerifyBtn = findViewById(R.id.activity_talnevia_auth_cancel_btn);
        verifyBtn.setOnClickListener(this);
        if (editMode) {
            cancelVerifyBtn.setVisibility(View.VISIBLE);
            updateTalneviaBtn.setVisibility(View.GONE);
            cancelVerifyBtn.setOnClickListener(this);
        } else {
            cancelVerifyBtn.setVisibility(View.GONE);
            updateTalneviaBtn.setVisibility(View.VISIBLE);
            updateTalneviaBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talnevia_auth);
        authHelper = new TalneviaPhotoUploader(this, new UploadListenerAdapter() {
            @Override
            public void onRetry() {
                // Retry resets both codes, here and in UserSession, so startVerify falls through
                // to the permission and recording branch.
                realPersonComplete = 0;
                realPersonVerify = 0;
                UserSession.getInstance().setRealPersonComplete(0);
                startVerify();
            }
        });
        realPersonComplete = getIntent().getIntExtra("realpersoncomplete", 0);
        realPersonVerify = getIntent().getIntExtra("realpersonverify", 0);
        // Saved state wins over the launch extras, so codes reset by onRetry are kept if the
        // activity is recreated.
        if (savedInstanceState != null) {
            realPersonComplete = savedInstanceState.getInt("realpersoncomplete");
            realPersonVerify = savedInstanceState.getInt("realpersonverify");
        }
        editMode = getIntent().getBooleanExtra("edit", false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK reach the uploader; anything else is dropped.
        if (resultCode == Activity.RESULT_OK) {
            authHelper.onActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("realpersoncomplete", realPersonComplete);
        outState.putInt("realpersonverify", realPersonVerify);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_talnevia_auth_btn:
                startVerify();
                break;
            case R.id.activity_talnevia_auth_cancel_btn:
                // This confirmation appears only in edit mode. Its negative button starts
                // verification and its positive button leaves the screen.
                DefaultDialog bottomDialog = new DefaultDialog(this);
                bottomDialog.setCanceledOnTouchOutside(true);
                bottomDialog.setMessage(AppUtils.getString(R.string.talnevia_verify_tips));
                bottomDialog.setNegativeButton(AppUtils.getString(R.string.to_verify), (x) -> {
                    bottomDialog.dismiss();
                    startVerify();
                });
                bottomDialog.setPositiveButton(AppUtils.getString(R.string.cancel), (x) -> {
                    bottomDialog.dismiss();
                    finish();
                });
                bottomDialog.show();
                break;
            case R.id.activity_talnevia_auth_update_talnevia_btn:
                authHelper.openPicker();
                break;
            default:
                break;
        }
    }
}

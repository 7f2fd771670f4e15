/*
 * Shows the result of a real-person verification for the logged-in user, or for a target uid. The
 * result comes from intent data, from saved state, or from the realPersonShow endpoint.
 * applyAuthData turns that data into the title, tips, icon, images and two buttons. onClick then
 * routes the update button by failure action: re-recording after a camera/audio permission check,
 * a manual-review confirm dialog, a retry-later dialog, or the photo picker. A per-uid counter in
 * the "realperson_attempts" preferences tracks RETRY_RECORDING failures and decides whether the
 * manual button shows. The dialog field keeps at most one dialog open, and the submitting and
 * permissionRequesting flags block duplicate requests.
 */
package com.qy.viso.auth;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TalneviaAuthResponse;
import com.qy.viso.common.bean.http.TalneviaAuthResponse.TalneviaAuthData;
import com.qy.viso.common.bean.http.TalneviaAuthResponse.FailureAction;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import core.AppContext;
import app.chat.JumpRouter;
import app.talnevia.TalneviaPhotoUploader;
import app.talnevia.UploadListenerAdapter;

public class PersonAuthResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView resultTitle;

    private TextView resultTips;

    private ImageView resultIcon;

    private ImageView videoImage;

    private ImageView talneviaImage;

    private TextView updateButton;

    private TextView manualButton;

    /**
     * Created in onCreate before initViews; it opens the picker and receives OK activity results,
     * and its onRetry resets the session flag to NOT before starting the record flow.
     */
    private TalneviaPhotoUploader resultHelper;

    /**
     * Read from the "tuid" extra; when non-empty it is sent as tuid so the result of that user is
     * fetched instead of the current one.
     */
    private String targetUid;

    /**
     * The last data passed to applyAuthData; it drives currentFailureAction and is saved under
     * "auth_result" so it survives recreation.
     */
    private TalneviaAuthData authData;

    /**
     * The one dialog currently shown, cleared by each dialog's dismiss listener; while non-null,
     * no other dialog opens and the update button is ignored.
     */
    private DefaultDialog dialog;

    /**
     * True while goAvatarCheck is in flight; both callbacks reset it, so repeated confirms send
     * one request.
     */
    private boolean submitting;

    /**
     * Stops a second permission request from stacking while one is pending.
     */
    private boolean permissionRequesting;
    /**
     * Marks the retry-later dialog as shown for the current data; a different data object or a tap
     * on the update button re-arms it, and it is saved across recreation.
     */
    private boolean retryLaterShown;
    /**
     * Set in onPostResume and cleared in onPause, so the retry-later dialog only opens while the
     * screen is in the foreground.
     */
    private boolean resumed;

    /**
     * Reads the action from the authData field, not the parameter; applyAuthData assigns the field
     * first, so both match. NONE keeps the generic failure texts already set.
     */
    private void showFailureState(TalneviaAuthData data) {
        FailureAction action = currentFailureAction();
        if (action == FailureAction.NONE) {
            return;
        }
        String failText = data.getFailure().getMessage();
        // A null, empty or whitespace-only server message falls back to the generic failure
        // string.
        resultTips.setText(failText == null || failText.trim().isEmpty() ? AppUtils.getString(R.string.talnevia_verify_fail) : failText);
        switch (action) {
            case RETRY_RECORDING:
                updateButton.setText(R.string.talnevia_verify_record_again);
                // 连续2次失败前，隐藏"申请真人认证"按钮
                if (getRetryCount() < 2) {
                    // Count 0 or 1 hides the button; once the count reaches 2, the VISIBLE state
                    // set by applyAuthData stays.
                    manualButton.setVisibility(View.GONE);
                }
                break;
            case MANUAL_REVIEW:
                updateButton.setText(R.string.talnevia_verify_commit_btn);
                manualButton.setVisibility(View.GONE);
                break;
            case RETRY_LATER:
                // The manual button stays visible here; the explanatory popup comes from
                // showRetryLaterDialog at the end of applyAuthData.
                updateButton.setText(R.string.talnevia_verify_retry_later);
                break;
        }
    }

    /**
     * 仅从录制页进入时才记入连续失败计数（避免查看认证结果时误计）
     */
    private void recordFailedAttempt(TalneviaAuthData data) {
        // Null data changes nothing. Reason 1 (success) wipes this uid's count, and only
        // RETRY_RECORDING adds one; other actions leave it as is.
        if (data == null) {
            return;
        }
        try {
            SharedPreferences sp = getSharedPreferences("realperson_attempts", MODE_PRIVATE);
            if (data.getReason() == 1) {
                sp.edit().remove(retryCountKey()).apply();
                return;
            }
            if (data.getFailureAction() == FailureAction.RETRY_RECORDING) {
                // Read-modify-write of the stored value, e.g. 1 becomes 2, after which
                // showFailureState no longer hides the manual button.
                sp.edit().putInt(retryCountKey(), sp.getInt(retryCountKey(), 0) + 1).apply();
            }
        } catch (Throwable ignored) {
        }
    }

    private FailureAction currentFailureAction() {
        // Null data maps to NONE, so the update button falls through to the photo picker.
        return authData == null ? FailureAction.NONE : authData.getFailureAction();
    }

    private void applyAuthData(TalneviaAuthData data, boolean afterCommit) {
        // Needed because this runs from network callbacks that can arrive after the activity is
        // closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Identity comparison, so a freshly fetched object re-arms the retry-later dialog, while
        // re-applying the same instance after a commit keeps the flag.
        if (authData != null && authData != data) {
            retryLaterShown = false;
        }
        authData = data;
        // A successful commit forces reason 2 (submitted), creating empty data if none was loaded,
        // so the submitted screen shows even without a prior result.
        if (afterCommit) {
            if (data == null) {
                data = new TalneviaAuthData();
            }
            data.setReason(2);
            authData = data;
        }
        // Reset on every call so a label set by an earlier failure action does not linger.
        updateButton.setText(R.string.update_talnevia);
        // Reason 2 covers both a fresh commit and a review the server reports as already pending.
        if (afterCommit || (authData != null && authData.getReason() == 2)) {
            //进入已提交界面
            resultIcon.setVisibility(View.GONE);
            resultTitle.setText(AppUtils.getString(R.string.commit_success));
            resultTips.setText(AppUtils.getString(R.string.commit_success_tips));
            updateButton.setVisibility(View.GONE);
            manualButton.setVisibility(View.GONE);
        } else {
            resultIcon.setVisibility(View.VISIBLE);
            if (data != null && data.getReason() == 1) {
                //认证成功
                UserSession.getInstance().setRealPersonComplete(AppConstants.RealPersonVerify.YES.getValue());
                resultTitle.setText(AppUtils.getString(R.string.talnevia_verify_success));
                resultTips.setText(AppUtils.getString(R.string.talnevia_verify_success_tips));
                resultIcon.setImageResource(R.drawable.talnevia_auth_success);
                updateButton.setVisibility(View.GONE);
                manualButton.setVisibility(View.GONE);
            } else {
                //认证失败
                resultTitle.setText(AppUtils.getString(R.string.talnevia_verify_fail));
                resultTips.setText(AppUtils.getString(R.string.talnevia_verify_fail_tips));
                resultIcon.setImageResource(R.drawable.talnevia_auth_fail);
                // Both buttons are made visible and wired here; showFailureState may then hide the
                // manual one.
                updateButton.setVisibility(View.VISIBLE);
                manualButton.setVisibility(View.VISIBLE);
                updateButton.setOnClickListener(this);
                manualButton.setOnClickListener(this);
                showFailureState(data);
            }
        }
        // Images load for any non-null data, on every branch including the submitted screen.
        if (data != null) {
            AppUtils.loadRealPersonImage(AppContext.getContext(), data.getRealPerson_img(), R.drawable.default_img_bg, videoImage);
            AppUtils.loadTalneviaImage(AppContext.getContext(), data.getTalnevia_img(), R.drawable.default_img_bg, talneviaImage);
        }
        // Runs last, so the dialog message can reuse the tips text just set.
        showRetryLaterDialog();
    }

    /**
     * 提交人工审核
     */
    private void requestAvatarCheck() {
        // Drops repeated calls until the request finishes. Result 1 re-applies the current data
        // with afterCommit true to show the submitted screen; any other result toasts the server
        // message.
        if (submitting) {
            return;
        }
        submitting = true;
        HashMap<String, String> params = AppUtils.commonParams();
        String url = ApiDomains.buildApiUrl("/v1-1/user/goAvatarCheck");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Reset before the lifecycle check so the flag is never left set once the activity
                // is gone.
                submitting = false;
                if (!isFinishing() && !isDestroyed()) {
                    AppUtils.showToast(R.string.fail_to_net);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                submitting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (response.getResult() == 1) {
                    applyAuthData(authData, true);
                } else {
                    AppUtils.showToastMessage(response.getMsg());
                }
            }
        });
    }

    /**
     * If the preferences cannot be read, it returns 2, which keeps the manual button visible
     * instead of hiding it.
     */
    private int getRetryCount() {
        try {
            return getSharedPreferences("realperson_attempts", MODE_PRIVATE).getInt(retryCountKey(), 0);
        } catch (Throwable ignored) {
        }
        return 2;
    }

    private String retryCountKey() {
        // Keyed by the logged-in uid, so each account on the device keeps its own count.
        return "retry_fail_" + UserLoginInfo.getInstance().getUid();
    }

    private void checkPermissionsAndRecord() {
        // On grant, it opens the record screen and finishes this one only when
        // JumpRouter.canEnterRoom(4) allows it; otherwise it stays. On denial, it shows the
        // settings dialog, or a toast if that dialog throws.
        if (permissionRequesting || isFinishing() || isDestroyed()) {
            return;
        }
        permissionRequesting = true;
        // API 30 and above skip WRITE_EXTERNAL_STORAGE; older versions ask for it along with
        // camera and audio.
        String[] permissions = Build.VERSION.SDK_INT >= 30
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                permissionRequesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (JumpRouter.canEnterRoom(4)) {
                    startActivity(new Intent(PersonAuthResultActivity.this, PersonfaceAuthRecordActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                permissionRequesting = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                try {
                    AndPermission.defaultSettingDialog(PersonAuthResultActivity.this, requestCode).show();
                } catch (Exception e) {
                    AppUtils.showToast(R.string.permission_open_by_hand);
                }
            }
        }).checkPermission(this, 100, permissions);
    }

    private void showCommitDialog() {
        // Refuses while a submission is pending or another dialog is open.
        if (submitting || dialog != null || isFinishing() || isDestroyed()) {
            return;
        }
        DefaultDialog commitDialog = new DefaultDialog(this);
        dialog = commitDialog;
        // Clearing the field on dismiss lets the next dialog open; both buttons dismiss, so the
        // field always resets.
        dialog.setOnDismissListener(dialogInterface -> dialog = null);
        dialog.setMessage(AppUtils.getString(R.string.talnevia_verify_commit_tips));
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitDialog.dismiss();
            }
        });
        dialog.setPositiveButton(AppUtils.getString(R.string.talnevia_verify_commit_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before submitting, so the dialog is closed while the request runs.
                commitDialog.dismiss();
                requestAvatarCheck();
            }
        });
        dialog.show();
    }

    private void showRetryLaterDialog() {
        // Every condition must hold: resumed, not yet shown for this data, action RETRY_LATER,
        // activity alive and no other dialog open.
        if (!resumed || retryLaterShown || currentFailureAction() != FailureAction.RETRY_LATER || isFinishing() || isDestroyed() || dialog != null) {
            return;
        }
        // Set before showing, so later applyAuthData or onPostResume calls skip it until re-armed.
        retryLaterShown = true;
        DefaultDialog retryDialog = new DefaultDialog(this);
        dialog = retryDialog;
        // Reuses the tips text chosen by showFailureState, either the server message or the
        // generic failure string.
        retryDialog.setMessage(resultTips.getText());
        retryDialog.setPositiveButton(R.string.talnevia_verify_retry_later, v -> retryDialog.dismiss());
        retryDialog.setOnDismissListener(dialogInterface -> dialog = null);
        retryDialog.show();
    }

    public void fetchAuthResult() {
        HashMap<String, String> params = AppUtils.commonParams();
        // Without tuid, the server returns the current user's result.
        if (!TextUtils.isEmpty(targetUid)) {
            params.put("tuid", targetUid);
        }
        String url = ApiDomains.buildApiUrl("/v1-1/user/realPersonShow");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(TalneviaAuthResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (!isFinishing() && !isDestroyed()) {
                    AppUtils.showToast(R.string.fail_to_net);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (response.getResult() == 1) {
                    TalneviaAuthResponse talneviaAuthResponse = (TalneviaAuthResponse) response;
                    // A successful reply with null data leaves the empty title and tips set by
                    // initViews.
                    if (talneviaAuthResponse.getData() != null) {
                        applyAuthData(talneviaAuthResponse.getData(), false);
                    }
                } else {
                    AppUtils.showToastMessage(response.getMsg());
                }
            }
        });
    }

    public void initViews(TalneviaAuthData data) {
        TextView title = (TextView) findViewById(R.id.top_title);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.top_back);
        back.setOnClickListener(this);
        title.setText(AppUtils.getString(R.string.talnevia_verify));
        resultTitle = (TextView) findViewById(R.id.talnevia_auth_result_title);
        // Cleared so no layout placeholder text shows before data arrives.
        resultTitle.setText("");
        resultTips = (TextView) findViewById(R.id.talnevia_auth_result_tips);
        resultTips.setText("");
        resultIcon = (ImageView) findViewById(R.id.talnevia_auth_result_icon);
        videoImage = (ImageView) findViewById(R.id.talnevia_auth_result_video_img);
        talneviaImage = (ImageView) findViewById(R.id.talnevia_auth_result_talnevia);
        updateButton = (TextView) findViewById(R.id.talnevia_auth_result_update_btn);
        manualButton = (TextView) findViewById(R.id.talnevia_auth_result_man_btn);
        //人工认证
        manualButton.setText(Html.fromHtml(AppUtils.getString(R.string.verify_to_person)));

        // Intent or saved data renders at once; otherwise the result is fetched.
        if (data != null) {
            applyAuthData(data, false);
        } else {
            fetchAuthResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded; a cancelled picker is ignored.
        if (resultCode == Activity.RESULT_OK) {
            resultHelper.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.talnevia_auth_result_update_btn:
                // Taps during a submission or while a dialog is up do nothing, so one action runs
                // at a time.
                if (submitting || dialog != null) {
                    break;
                }
                switch (currentFailureAction()) {
                    case RETRY_RECORDING:
                        checkPermissionsAndRecord();
                        break;
                    case MANUAL_REVIEW:
                        showCommitDialog();
                        break;
                    case RETRY_LATER:
                        // Re-arms the flag so the user can reopen the explanation on demand.
                        retryLaterShown = false;
                        showRetryLaterDialog();
                        break;
                    default:
                        // NONE, including no data yet, opens the photo picker.
                        resultHelper.openPicker();
                }
                break;
            case R.id.talnevia_auth_result_man_btn:
                // Opens the confirm dialog whatever the failure action is.
                showCommitDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talnevia_auth_result);
        targetUid = getIntent().getStringExtra("tuid");
        resultHelper = new TalneviaPhotoUploader(this, new UploadListenerAdapter() {
            @Override
            public void onRetry() {
                UserSession.getInstance().setRealPersonComplete(AppConstants.RealPersonVerify.NOT.getValue());
                checkPermissionsAndRecord();
            }
        });
        TalneviaAuthData data = (TalneviaAuthData) getIntent().getSerializableExtra("data");
        // Counts only on first creation from the record screen ("from" = "record"), so recreation
        // does not count the same failure twice.
        if (savedInstanceState == null && "record".equals(getIntent().getStringExtra("from"))) {
            recordFailedAttempt(data);
        }
        // Saved state replaces the intent data, since it holds the latest applied result,
        // including a submitted state.
        if (savedInstanceState != null) {
            data = (TalneviaAuthData) savedInstanceState.getSerializable("auth_result");
            retryLaterShown = savedInstanceState.getBoolean("retry_later_shown");
        }
        initViews(data);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Shows a retry-later dialog that was skipped because data arrived while the screen was
        // paused.
        resumed = true;
        showRetryLaterDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // authData may be null; onCreate then fetches again via initViews.
        outState.putSerializable("auth_result", authData);
        outState.putBoolean("retry_later_shown", retryLaterShown);
        super.onSaveInstanceState(outState);
    }
}

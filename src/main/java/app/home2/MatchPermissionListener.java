/*
 * Handles the result of the match button's camera and microphone check for HomeFindFragment. A
 * denial opens the library's default settings dialog, and a grant either asks the host for a
 * mission or opens the mission screen directly.
 */
package app.home2;

import com.yanzhenjie.permission.AndPermission;

import android.content.Intent;
import android.text.TextUtils;

import com.chat.moko.R;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.mission.activity.MissionApplyActivity;

import java.util.List;

import app.util.AppUtils;

class MatchPermissionListener implements AndPermissionCheck.AndPermissionCheckListener {
    /**
     * Host whose activity, talneVia and askMission are used once the permission result arrives.
     */
    final HomeFindFragment fragment;

    MatchPermissionListener(HomeFindFragment hostFragment) {
        this.fragment = hostFragment;
    }

    @Override
    public void onFailed(int requestCode, List deniedPermissions) {
        // Neither the request code nor the denied list is checked; any denial leads to the
        // settings dialog.
        AndPermission.defaultSettingDialog(this.fragment.getActivity()).show();
    }

    @Override
    public void onSucceed(int requestCode, List grantedPermissions) {
        // Sex 1 needs talneVia from loadMissionInfo, and while it is still empty a network-failure
        // toast is shown instead. Others open the mission screen directly, without the talnevia
        // extra.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            if (!TextUtils.isEmpty(this.fragment.talneVia)) {
                this.fragment.askMission();
            } else {
                AppUtils.showToast(R.string.fail_to_net);
            }
        } else {
            Intent intent = new Intent(this.fragment.getActivity(), MissionApplyActivity.class);
            this.fragment.startActivity(intent);
        }
    }
}

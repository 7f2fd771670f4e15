package app.dialog2;

import android.content.Intent;
import android.text.TextUtils;

import com.chat.moko.R;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import app.util.AppUtils;

/**
 * Handles the permission result for the match button, reading context and talnevia from the dialog
 * it was built with.
 */
class PermissionCallback implements AndPermissionCheck.AndPermissionCheckListener{
    final MissionStartDialog dialog;
    PermissionCallback(MissionStartDialog dialog){
        this.dialog=dialog;
    }
    @Override
    public void onFailed(int requestCode, List<String> grantPermissions) {
        AndPermission.defaultSettingDialog(dialog.context).show();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Users with sex 1 need a loaded talnevia before applying. Everyone else goes straight to
        // the apply screen without one.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            if(!TextUtils.isEmpty(dialog.talnevia)) {
                dialog.applyMission();
            }else{
                AppUtils.showToast(R.string.fail_to_net);
            }
        } else {
            Intent i=new Intent(dialog.context, MissionApplyActivity.class);
            dialog.context.startActivity(i);
        }
    }
}

package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.common.bean.UserLoginInfo;

/**
 * Names shown for IM accounts. The IM keeps no profiles, so a name is the remark the user set for
 * the account, else the account itself.
 */
public class UserInfoHelper {

    public static String getUserDisplayName(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String remark = UserLoginInfo.getInstance().getRemarkName(account);
        return TextUtils.isEmpty(remark) ? account : remark;
    }

    /** The title of a chat: the peer's display name for a 1:1 session, else the session id. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            return getUserDisplayName(id);
        }
        return id == null ? "" : id;
    }
}

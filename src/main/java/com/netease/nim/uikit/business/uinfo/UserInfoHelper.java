package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

/**
 * Names shown for IM accounts. The IM keeps no profiles, so a name is the remark the user set for
 * the account, else the nickname the backend's user space gave (loadNickname), else the account.
 */
public class UserInfoHelper {

    /** Nicknames by account, as /v1-1/user/space or a notice gave them ("" once asked, until a name comes). */
    private static final Map<String, String> nicknames = new HashMap<>();

    public static String getUserDisplayName(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String remark = UserLoginInfo.getInstance().getRemarkName(account);
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        String nickname = nicknames.get(account);
        return TextUtils.isEmpty(nickname) ? account : nickname;
    }

    /** The title of a chat: the peer's display name for a 1:1 session, else the session id. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            return getUserDisplayName(id);
        }
        return id == null ? "" : id;
    }

    /** Keeps a nickname the app was given with a notice (a call push names its caller). */
    public static void putNickname(String account, String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            nicknames.put(account, nickname);
        }
    }

    /**
     * Asks the backend once for the account's nickname (original_name of its user space); when it
     * comes, onLoaded runs on the main thread so the caller can show it.
     */
    public static void loadNickname(final String account, final Runnable onLoaded) {
        if (TextUtils.isEmpty(account) || nicknames.containsKey(account)) {
            return;
        }
        nicknames.put(account, "");
        HashMap params = AppUtils.newParams();
        params.put("touid", account);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/user/space"), new RequestParams(params),
                new BaseJsonHandler(ToUserRoomInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        nicknames.remove(account);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        ToUserRoomInfoResponse.ToUserRoom room = response.getResult() == 1
                                ? ((ToUserRoomInfoResponse) response).getData() : null;
                        if (room == null || TextUtils.isEmpty(room.getOriginal_name())) {
                            return;
                        }
                        nicknames.put(account, room.getOriginal_name());
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
    }
}

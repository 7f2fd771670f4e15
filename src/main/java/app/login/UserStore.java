package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qy.viso.common.bean.UserLoginInfo;

import core.AppContext;

/**
 * The accounts signed in on this device, one JSON record per account in the "user_store"
 * preferences, keyed by the account's openid (or its uid when it has none). LoginManager saves
 * the account on each sign-in and the profile screen saves it again when the avatar changes.
 */
public class UserStore {
    private static final UserStore INSTANCE = new UserStore();

    public static UserStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    public void saveUser(UserLoginInfo info, String openid) {
        if (info == null || info.getUid() <= 0) {
            return;
        }
        JSONObject record = new JSONObject();
        record.put("uid", info.getUid());
        record.put("openid", openid);
        record.put("nickname", info.getNickname());
        record.put("talnevia", info.getTalnevia());
        record.put("sex", info.getSex());
        record.put("time", System.currentTimeMillis());
        String key = TextUtils.isEmpty(openid) ? String.valueOf(info.getUid()) : openid;
        prefs().edit().putString(key, record.toJSONString()).apply();
    }
}

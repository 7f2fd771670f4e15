/*
 * Process-wide singleton that caches the init pay config and the signed-in user's own room info,
 * plus static helpers for per-key boolean preference flags. Until the config or room has been set,
 * the getters fall back to defaults: getConfig returns an empty bean, and isVerifyLimitEnabled,
 * isFemale and isRealPersonVerified return false. Room info is accepted only when its uid matches
 * the logged-in user's.
 */
package com.qy.viso.common.constant;

import com.qy.viso.MOKOApplication;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;

import app.util.PrefUtils;

public class UserSession {
    PayProportionResponse.PayBean payProportion;
    private ToUserRoomInfoResponse.ToUserRoom toUserRoom;

    private UserSession() {
        init();
    }

    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static boolean readFlag(String key) {
        return PrefUtils.getBoolean(MOKOApplication.getInstance(), key, false);
    }

    public static boolean isSecretLevelTipsShown(String userId) {
        // The key is per user: user id "123" gives "secret_level_tips_show_pre_123", so each
        // account sees the tip once.
        String flag = "secret_level_tips_show_pre_" + userId;
        return readFlag(flag);
    }

    /**
     * Only ever writes true; this class has no call that clears a flag.
     */
    public static void saveFlag(String key) {
        PrefUtils.putBoolean(MOKOApplication.getInstance(), key, true);
    }

    public static void markSecretLevelTipsShown(String userId) {
        String flag = "secret_level_tips_show_pre_" + userId;
        UserSession.saveFlag(flag);
    }

    public PayProportionResponse.PayBean getPayProportion() {
        return payProportion;
    }

    public ToUserRoomInfoResponse.ToUserRoom getToUserRoom() {
        return toUserRoom;
    }

    public void init() {
        try {
            getPayProportion();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean isFemale() {
        if (toUserRoom == null) {
            return false;
        }
        return toUserRoom.getSex() == AppConstants.Sex.FEMALE.getValue();
    }

    public boolean isRealPersonVerified() {
        if (toUserRoom == null) {
            return false;
        }
        return toUserRoom.getRealpersoncomplete() == AppConstants.RealPersonVerify.YES.getValue();
    }

    /** The init config; until it has arrived, an empty one whose switches are all off. */
    public PayProportionResponse.PayBean getConfig() {
        PayProportionResponse.PayBean config = payProportion;
        // A fresh bean is built on each call when none is cached, so changes made to it are not
        // kept in the session.
        return config != null ? config : new PayProportionResponse.PayBean();
    }

    /** Whether the init config asks unverified users to pass the real-person check first. */
    public boolean isVerifyLimitEnabled() {
        // Only the value 1 turns the limit on; a missing config counts as off.
        return payProportion != null && payProportion.getVerifyLimit() == 1;
    }

    public void setPayProportion(PayProportionResponse.PayBean payProportion) {
        this.payProportion = payProportion;
    }

    public void updateToUserRoom(ToUserRoomInfoResponse.ToUserRoom room) {
        if (room == null) {
            return;
        }
        UserLoginInfo info = UserLoginInfo.getInstance();
        if (info == null) {
            return;
        }
        // Room info for any other uid is ignored, so toUserRoom always describes the signed-in
        // account.
        if (room.getUid() == info.getUid()) {
            toUserRoom = room;
        }
    }

    public void setRealPersonComplete(int complete) {
        if (toUserRoom == null) {
            return;
        }

        // This changes the cached room in place, so isRealPersonVerified reflects it at once; it
        // does nothing before a room is loaded.
        toUserRoom.setRealpersoncomplete(complete);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance lazily and thread-safely.
     */
    private static abstract class SingletonHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

}

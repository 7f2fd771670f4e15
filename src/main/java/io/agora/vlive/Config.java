package io.agora.vlive;

import android.content.SharedPreferences;

/**
 * Settings of the live module kept in its preferences: the signed-in user's profile (set through
 * AgoraContext.initUserProfile) and the camera and beauty choices that persist between rooms.
 */
public class Config {
    private static final String KEY_FRONT_CAMERA = "front-camera";
    private static final String KEY_BEAUTY = "beauty-enabled";

    private final SharedPreferences pref;
    private UserProfile userProfile;

    public Config(SharedPreferences pref) {
        this.pref = pref;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile profile) {
        this.userProfile = profile;
    }

    public boolean isFrontCamera() {
        return pref.getBoolean(KEY_FRONT_CAMERA, true);
    }

    public void setFrontCamera(boolean front) {
        pref.edit().putBoolean(KEY_FRONT_CAMERA, front).apply();
    }

    public boolean isBeautyEnabled() {
        return pref.getBoolean(KEY_BEAUTY, true);
    }

    public void setBeautyEnabled(boolean enabled) {
        pref.edit().putBoolean(KEY_BEAUTY, enabled).apply();
    }

    /** Who is using the live module: the id used for RTC/RTM, the name and the avatar. */
    public static class UserProfile {
        public String userId;
        public String userName;
        public String imageUrl;
        public String rtmToken;

        public UserProfile(String userId, String userName, String imageUrl) {
            this.userId = userId;
            this.userName = userName;
            this.imageUrl = imageUrl;
        }

        public int agoraUid() {
            try {
                return Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}

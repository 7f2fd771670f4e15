/*
 * Keeps one process-wide copy of the signed-in user's session and profile. It is loaded from the
 * preference file on the first getInstance and written back by save. The methods that change
 * friends, pinned chats or remark names, and two of the setters, call save themselves; the other
 * setters change memory only, so callers must call save to keep them. logout wipes the file and
 * reloads it, which leaves defaults in memory, so isLogin returns false. Preferences hold no maps,
 * so remark names are stored as a set of account-newline-name strings.
 */
package com.qy.viso.common.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import core.AppContext;
import prefs.SpUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user, kept in memory and in the preference file "user_login_info" so that it
 * survives a restart. A user counts as logged in while a uid and a token are stored.
 */
public class UserLoginInfo {

    private static final String FILE = "user_login_info";
    /**
     * Created and loaded once under the class lock in getInstance, so every later call returns the
     * same object.
     */
    private static UserLoginInfo instance;

    private int uid;
    private String token;
    private int sex;
    private String nickname;
    private String talnevia;
    private String email;
    private String appuser;
    private String cardType;
    private String isPhonePwd;
    private int bindphone;
    private String cancer_url;
    private String openid;
    private String lang;
    private String birthday;
    private boolean showSigninIcon;
    /** Accounts whose chats are pinned to the top of the message list. */
    private final Set<String> msgUp = new HashSet<>();
    /** Remark names the user gave to others, by their account. */
    private final Map<String, String> remarkNames = new HashMap<>();
    /** Accounts the user is friends with; their messages are not masked. */
    private final Set<String> friends = new HashSet<>();

    /** Uploads this user's location; made on first use. */
    private app.chat.UpdateLocationHelper updateLocationHelper;

    /**
     * Synchronized so that two threads calling at once for the first time still create only one
     * helper.
     */
    public synchronized app.chat.UpdateLocationHelper getUpdateLocationHelper() {
        if (updateLocationHelper == null) {
            updateLocationHelper = new app.chat.UpdateLocationHelper();
        }
        return updateLocationHelper;
    }

    public static synchronized UserLoginInfo getInstance() {
        if (instance == null) {
            instance = new UserLoginInfo();
            // load runs before the instance is returned, so no caller ever sees fields that have
            // not been read.
            instance.load();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Opens the private preference file on each call; using the application context keeps it
        // independent of any screen.
        return AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences sp = prefs();
        // Missing keys fall back to 0, null or false, which are also the values that logout leaves
        // behind.
        uid = sp.getInt("uid", 0);
        token = sp.getString("token", null);
        sex = sp.getInt("sex", 0);
        nickname = sp.getString("nickname", null);
        talnevia = sp.getString("talnevia", null);
        email = sp.getString("email", null);
        appuser = sp.getString("appuser", null);
        cardType = sp.getString("cardType", null);
        isPhonePwd = sp.getString("isPhonePwd", null);
        bindphone = sp.getInt("bindphone", 0);
        cancer_url = sp.getString("cancer_url", null);
        openid = sp.getString("openid", null);
        lang = sp.getString("lang", null);
        birthday = sp.getString("birthday", null);
        showSigninIcon = sp.getBoolean("showSigninIcon", false);
        msgUp.clear();
        // Copies the stored set into the field's own set, which can then be changed without
        // touching the set the preferences returned.
        msgUp.addAll(sp.getStringSet("msgUp", new HashSet<String>()));
        remarkNames.clear();
        for (String entry : sp.getStringSet("remarkNames", new HashSet<String>())) {
            // Splits each entry at its first newline: "1001\nCoach" gives key "1001" and name
            // "Coach". Later newlines stay in the name.
            int cut = entry.indexOf('\n');
            // cut must be above 0, so an entry with no newline, or with an empty account, is
            // dropped.
            if (cut > 0) {
                remarkNames.put(entry.substring(0, cut), entry.substring(cut + 1));
            }
        }
        friends.clear();
        friends.addAll(sp.getStringSet("friends", new HashSet<String>()));
    }

    /** Writes every field to the preference file. */
    public void save() {
        // Turns the map into account-newline-name strings, the form that load splits back apart.
        Set<String> remarks = new HashSet<>();
        for (Map.Entry<String, String> e : remarkNames.entrySet()) {
            remarks.add(e.getKey() + "\n" + e.getValue());
        }
        // apply writes in the background; the sets are passed as copies so that later edits to the
        // live sets can't change the pending write.
        prefs().edit()
                .putInt("uid", uid)
                .putString("token", token)
                .putInt("sex", sex)
                .putString("nickname", nickname)
                .putString("talnevia", talnevia)
                .putString("email", email)
                .putString("appuser", appuser)
                .putString("cardType", cardType)
                .putString("isPhonePwd", isPhonePwd)
                .putInt("bindphone", bindphone)
                .putString("cancer_url", cancer_url)
                .putString("openid", openid)
                .putString("lang", lang)
                .putString("birthday", birthday)
                .putBoolean("showSigninIcon", showSigninIcon)
                .putStringSet("msgUp", new HashSet<>(msgUp))
                .putStringSet("remarkNames", remarks)
                .putStringSet("friends", new HashSet<>(friends))
                .apply();
    }

    /** Stores a new session (log-in or sign-up) and writes it out. */
    public void saveLogin(int uid, String token, int sex) {
        // Only uid, token and sex change here; the other fields keep their earlier values until
        // they are set and saved.
        this.uid = uid;
        this.token = token;
        this.sex = sex;
        save();
    }

    /** Forgets the signed-in user (log out, or the server refused the session). */
    public void logout() {
        // Clearing the file and then reloading it resets every stored field in memory to its
        // default as well.
        prefs().edit().clear().apply();
        load();
    }

    public boolean isLogin() {
        // Both parts are needed: a uid of 0, or a null or empty token, counts as logged out.
        return uid > 0 && !TextUtils.isEmpty(token);
    }

    public boolean isSelf(int otherUid) {
        // false while logged out, even when otherUid is 0.
        return isLogin() && otherUid == uid;
    }

    /** Beans that carry the uid as text compare it here. */
    public boolean isSelf(String otherUid) {
        // Compares decimal text: uid 12 matches "12", but not "012" and not null.
        return isLogin() && String.valueOf(uid).equals(otherUid);
    }

    public boolean isFriend(String userId) {
        // A null id is never a friend.
        return userId != null && friends.contains(userId);
    }

    public void setFriends(List<String> accounts) {
        // Replaces the whole set; a null list leaves it empty.
        friends.clear();
        if (accounts != null) {
            friends.addAll(accounts);
        }
        save();
    }

    public void addMsgUp(String account) {
        // The set keeps one entry even when the same account is pinned twice.
        msgUp.add(account);
        save();
    }

    public void removeMsgUp(String account) {
        msgUp.remove(account);
        save();
    }

    /** Replaces the pinned chats with the server's list. */
    public void updateUp(List<String> accounts) {
        msgUp.clear();
        if (accounts != null) {
            msgUp.addAll(accounts);
        }
        save();
    }

    public void addRemarkName(String account, String remarkName) {
        // An empty or null name deletes the remark instead of storing blank text.
        if (TextUtils.isEmpty(remarkName)) {
            remarkNames.remove(account);
        } else {
            remarkNames.put(account, remarkName);
        }
        save();
    }

    public String getRemarkName(String account) {
        // null when the account has no remark.
        return remarkNames.get(account);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        // Plain setters like this one change memory only; call save to keep the value across
        // restarts.
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppuser() {
        return appuser;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getIsPhonePwd() {
        return isPhonePwd;
    }

    public void setIsPhonePwd(String isPhonePwd) {
        this.isPhonePwd = isPhonePwd;
    }

    public int getBindphone() {
        return bindphone;
    }

    public void setBindphone(int bindphone) {
        this.bindphone = bindphone;
    }

    public String getCancer_url() {
        return cancer_url;
    }

    public void setCancer_url(String cancer_url) {
        this.cancer_url = cancer_url;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        // Unlike most setters, this one and setShowSigninIcon write to the file at once.
        save();
    }

    /** Preferences of the signed-in user alone (one file per uid). */
    public SpUtils getSpUtils() {
        // The file name carries the uid, so each account gets its own file; while logged out the
        // name is "user_sp_0".
        return SpUtils.getInstance(AppContext.getContext(), "user_sp_" + uid);
    }

    public boolean isShowSigninIcon() {
        return showSigninIcon;
    }

    public void setShowSigninIcon(boolean showSigninIcon) {
        this.showSigninIcon = showSigninIcon;
        save();
    }
}

package com.qy.viso.common.bean.http.login;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of the log-in and registration paths (and of the profile updates during sign-up): the
 * signed-in account with its session token, IM account, and whether it is new or still has to
 * complete its profile.
 */
public class LoginResponse extends HttpBaseResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public static class LoginData {
        private int uid;
        private String token;
        private String openid;
        private int sex;
        private String nickname;
        private String talnevia;
        private String birthday;
        private String email;
        private int bindphone;
        private String isPhonePwd;
        private String im_account;
        private String im_token;
        /** 1 when this request created the account. */
        private int is_new;
        /** 0 profile complete, 1 profile to fill in, 2 skill tags to pick (as /check/finsih_userinfo). */
        private int unfinish;

        public int getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getOpenid() {
            return openid;
        }

        public int getSex() {
            return sex;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public int getBindphone() {
            return bindphone;
        }

        public String getIsPhonePwd() {
            return isPhonePwd;
        }

        public String getImAccount() {
            return im_account;
        }

        public String getImToken() {
            return im_token;
        }

        public boolean isNew() {
            return is_new == 1;
        }

        public int getUnfinish() {
            return unfinish;
        }
    }
}

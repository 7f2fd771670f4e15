/*
 * Backend stand-in paths of the start and sign-in jobs: the init config, verification codes,
 * log-in, sign-up and the profile form that follows sign-up. One method per path.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

final class StartApi {

    static final int NO_ACCOUNT = -1002;
    static final int WRONG_PASSWORD = -1003;
    static final int WRONG_CODE = -1004;
    static final int ACCOUNT_EXISTS = -1005;
    static final int BAD_INPUT = -1006;
    /** The help page about deleting an account (HelpActivity). */
    static final String CANCEL_HELP_URL = "https://h5.streamapp.example/h5/guide/cancel";

    private StartApi() {
    }

    static void register() {
        BackendServer.route("/cfg/initCfg", StartApi::initCfg);
        BackendServer.route("/passport/phone_code", StartApi::phoneCode);
        BackendServer.route("/passport/email_code", StartApi::emailCode);
        BackendServer.route("/passport/phone_login", StartApi::loginPhone);
        BackendServer.route("/passport/email_login", StartApi::loginEmail);
        BackendServer.route("/passport/phone_code_login", StartApi::loginPhoneCode);
        BackendServer.route("/passport/phone_reg", StartApi::registerPhone);
        BackendServer.route("/passport/email_reg", StartApi::registerEmail);
        BackendServer.route("/passport/update", StartApi::update);
        BackendServer.route("/passport/updateV2", StartApi::update);
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** The account fields, plus the token when a session was opened (LoginResponse.LoginData). */
    static JSONObject userData(Store.User u, String token, boolean isNew) {
        JSONObject d = new JSONObject(true);
        d.put("uid", u.uid);
        if (token != null) {
            d.put("token", token);
        }
        d.put("sex", u.sex);
        d.put("nickname", u.nickname);
        d.put("talnevia", u.talnevia);
        d.put("birthday", u.birthday);
        d.put("email", u.email);
        d.put("appuser", u.phone != null ? Store.phoneAccount(u.areaCode, u.phone) : null);
        d.put("isPhonePwd", u.phone != null && u.hasPassword() ? "1" : "0");
        d.put("bindphone", u.phone != null ? 1 : 0);
        d.put("isNew", isNew);
        // 1 sends the app to the profile form until a sex is set.
        d.put("unfinish", u.sex == 0 ? 1 : 0);
        d.put("cancer_url", CANCEL_HELP_URL);
        if (token != null) {
            // The IM stand-in signs in with the uid as account and the session token.
            d.put("imAccount", String.valueOf(u.uid));
            d.put("imToken", token);
        }
        return d;
    }

    /** Per-user configuration read at start (PayProportionResponse.PayBean). */
    static JSONObject initCfg(BackendServer.Request r) {
        Store s = store();
        JSONObject d = new JSONObject(true);
        d.put("missionTickSecond", s.missionTickSecond);
        d.put("missionCost", s.missionCost);
        JSONObject party = new JSONObject(true);
        party.put("isOpen", s.partyOpen ? 1 : 0);
        party.put("msg", s.partyOpen ? "" : "Party rooms are closed");
        d.put("partyConf", party);
        JSONObject chargeQa = new JSONObject(true);
        chargeQa.put("chat_free_two", String.valueOf(s.freeChatMessages));
        d.put("charge_qa", chargeQa);
        if (!s.splashAdImage.isEmpty()) {
            JSONObject adx = new JSONObject(true);
            adx.put("img", ImagesApi.url(s.splashAdImage));
            adx.put("uri_type", s.splashAdUriType);
            adx.put("uri_param", s.splashAdUriParam);
            d.put("adx", adx);
        }
        if (r.user != null) {
            d.put("gold", r.user.coins);
            d.put("videoCouponNum", r.user.videoCoupons);
            d.put("illegal", r.user.illegal);
        }
        return ok(d);
    }

    static JSONObject phoneCode(BackendServer.Request r) {
        String phone = r.get("phone");
        String area = r.get("area_code");
        // code_type 11 (account deletion) goes to the signed-in user's bound phone
        if ("11".equals(r.get("code_type")) && r.user != null && r.user.phone != null) {
            phone = r.user.phone;
            area = r.user.areaCode;
        }
        if (phone.isEmpty() || area.isEmpty()) {
            return error(BAD_INPUT, "Enter your phone number");
        }
        String account = Store.phoneAccount(area, phone);
        // code_type 1 is a sign-up code: the number must not be taken yet.
        if ("1".equals(r.get("code_type")) && store().find(account) != null) {
            return error(ACCOUNT_EXISTS, "This phone number is already registered");
        }
        store().issueCode(account);
        return ok(null);
    }

    static JSONObject emailCode(BackendServer.Request r) {
        String email = r.get("email").toLowerCase();
        if (!email.contains("@")) {
            return error(BAD_INPUT, "Enter a valid email");
        }
        // code_type 2 is a password-reset code: the address must belong to an account.
        boolean reset = "2".equals(r.get("code_type"));
        if (reset && store().find(email) == null) {
            return error(NO_ACCOUNT, "Account does not exist");
        }
        if (!reset && store().find(email) != null) {
            return error(ACCOUNT_EXISTS, "This email is already registered");
        }
        store().issueCode(email);
        return ok(null);
    }

    private static JSONObject loginWithPassword(String account, String password) {
        Store.User u = store().find(account);
        if (u == null) {
            return error(NO_ACCOUNT, "Account does not exist");
        }
        if (!store().checkPassword(u, password)) {
            return error(WRONG_PASSWORD, "Incorrect account or password");
        }
        return ok(userData(u, store().openSession(u), false));
    }

    static JSONObject loginPhone(BackendServer.Request r) {
        return loginWithPassword(Store.phoneAccount(r.get("area_code"), r.get("phone")), r.get("password"));
    }

    static JSONObject loginEmail(BackendServer.Request r) {
        return loginWithPassword(r.get("email").toLowerCase(), r.get("password"));
    }

    /** Phone plus SMS code: logs in, or signs up a number not seen before. */
    static JSONObject loginPhoneCode(BackendServer.Request r) {
        String account = Store.phoneAccount(r.get("area_code"), r.get("phone"));
        if (!store().useCode(account, r.get("code"))) {
            return error(WRONG_CODE, "Incorrect verification code");
        }
        Store.User u = store().find(account);
        boolean isNew = u == null;
        if (isNew) {
            u = store().create(account, null);
            u.phone = r.get("phone");
            u.areaCode = r.get("area_code");
        }
        return ok(userData(u, store().openSession(u), isNew));
    }

    static JSONObject registerPhone(BackendServer.Request r) {
        String account = Store.phoneAccount(r.get("area_code"), r.get("phone"));
        if (r.get("password").length() < 6) {
            return error(BAD_INPUT, "The password needs at least 6 characters");
        }
        if (store().find(account) != null) {
            return error(ACCOUNT_EXISTS, "This phone number is already registered");
        }
        if (!store().useCode(account, r.get("code"))) {
            return error(WRONG_CODE, "Incorrect verification code");
        }
        Store.User u = store().create(account, r.get("password"));
        u.phone = r.get("phone");
        u.areaCode = r.get("area_code");
        return ok(userData(u, store().openSession(u), true));
    }

    static JSONObject registerEmail(BackendServer.Request r) {
        String email = r.get("email").toLowerCase();
        if (r.get("password").length() < 6) {
            return error(BAD_INPUT, "The password needs at least 6 characters");
        }
        if (store().find(email) != null) {
            return error(ACCOUNT_EXISTS, "This email is already registered");
        }
        if (!store().useCode(email, r.get("code"))) {
            return error(WRONG_CODE, "Incorrect verification code");
        }
        Store.User u = store().create(email, r.get("password"));
        u.email = email;
        return ok(userData(u, store().openSession(u), true));
    }

    /** The profile form after sign-up: sex, the inviter, and (full form) nickname and birthday. */
    static JSONObject update(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return error(Store.SESSION_EXPIRED, "Your login has expired, please log in again");
        }
        int sex = r.getInt("sex", 0);
        if (sex != 1 && sex != 2) {
            return error(BAD_INPUT, "Choose your gender");
        }
        u.sex = sex;
        if (!r.get("nickname").isEmpty()) {
            u.nickname = r.get("nickname");
        }
        if (!r.get("birthday").isEmpty()) {
            u.birthday = r.get("birthday");
        }
        // fromuid: the inviter's uid the app read from the clipboard; the first one given is kept
        Store.User inviter = store().user(r.getInt("fromuid", 0));
        if (u.inviter == 0 && inviter != null && inviter != u) {
            u.inviter = inviter.uid;
        }
        return ok(userData(u, null, false));
    }
}

/*
 * Backend stand-in paths of the sign-in jobs beyond log-in itself: the calling codes phone
 * sign-in accepts, password reset by SMS or email code, binding a phone or an email, setting and
 * changing the password, the skill tags picked at sign-up, the users recommended to follow by
 * those tags, and following them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

final class SignUpApi {

    static final int TOO_MANY_SKILLS = -1101;
    static final int NO_SKILL = -1102;
    static final int RECOMMEND_LIMIT = 9;
    static final int MAX_SKILLS = 3;

    /** The skill tags users pick from, by id. */
    static final Map<Integer, String> SKILLS = new LinkedHashMap<>();

    static {
        String[] names = {"Singing", "Dancing", "Gaming", "Cooking", "Travel", "Fitness", "Movies", "Music",
                "Reading", "Photography", "Chatting", "Pets"};
        for (int i = 0; i < names.length; i++) {
            SKILLS.put(i + 1, names[i]);
        }
    }

    private SignUpApi() {
    }

    static void register() {
        BackendServer.route("/passport/area_code_list", SignUpApi::areaCodeList);
        BackendServer.route("/passport/forget_password", SignUpApi::forgetPassword);
        BackendServer.route("/passport/forget_email_password", SignUpApi::forgetEmailPassword);
        BackendServer.route("/passport/bind_phone", SignUpApi::bindPhone);
        BackendServer.route("/passport/email_code_v2", SignUpApi::bindEmailCode);
        BackendServer.route("/passport/bindEmail", SignUpApi::bindEmail);
        BackendServer.route("/account/addPhonePwd", SignUpApi::addPhonePassword);
        BackendServer.route("/account/edit_password", SignUpApi::editPassword);
        BackendServer.route("/u/skill/cfg", SignUpApi::skillCfg);
        BackendServer.route("/u/skill/set", SignUpApi::skillSet);
        BackendServer.route("/v1-1/match/skill", SignUpApi::matchSkill);
        BackendServer.route("/live/fans/batchFollow", SignUpApi::batchFollow);
    }

    private static Store store() {
        return BackendServer.store();
    }

    private static JSONObject expired() {
        return error(Store.SESSION_EXPIRED, "Your login has expired, please log in again");
    }

    static JSONObject areaCodeList(BackendServer.Request r) {
        return ok(store().allowedAreaCodes.clone());
    }

    private static JSONObject resetPassword(String account, String code, String password) {
        Store.User u = store().find(account);
        if (u == null) {
            return error(StartApi.NO_ACCOUNT, "Account does not exist");
        }
        if (password.length() < 6) {
            return error(StartApi.BAD_INPUT, "The password needs at least 6 characters");
        }
        if (!store().useCode(account, code)) {
            return error(StartApi.WRONG_CODE, "Incorrect verification code");
        }
        store().setPassword(u, password);
        JSONObject reply = ok(null);
        reply.put("msg", "Your password has been reset");
        return reply;
    }

    static JSONObject forgetPassword(BackendServer.Request r) {
        return resetPassword(Store.phoneAccount(r.get("area_code"), r.get("phone")), r.get("code"), r.get("password"));
    }

    static JSONObject forgetEmailPassword(BackendServer.Request r) {
        return resetPassword(r.get("email").toLowerCase(), r.get("code"), r.get("password"));
    }

    /** Binds a phone (with an SMS code) to the signed-in account, which may then log in by it. */
    static JSONObject bindPhone(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        String account = Store.phoneAccount(r.get("area_code"), r.get("phone"));
        if (store().find(account) != null) {
            return error(StartApi.ACCOUNT_EXISTS, "This phone number is already registered");
        }
        if (!store().useCode(account, r.get("code"))) {
            return error(StartApi.WRONG_CODE, "Incorrect verification code");
        }
        u.phone = r.get("phone");
        u.areaCode = r.get("area_code");
        if (!r.get("password").isEmpty()) {
            store().setPassword(u, r.get("password"));
        }
        store().addAccount(account, u);
        JSONObject reply = ok(null);
        reply.put("msg", "Phone number bound");
        return reply;
    }

    /** A code for an email the signed-in user wants to bind; the address must be free. */
    static JSONObject bindEmailCode(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String email = r.get("email").toLowerCase();
        if (!email.contains("@")) {
            return error(StartApi.BAD_INPUT, "Enter a valid email");
        }
        if (store().find(email) != null) {
            return error(StartApi.ACCOUNT_EXISTS, "This email is already registered");
        }
        store().issueCode(email);
        return ok(null);
    }

    /** Binds an email (with its code) and a password to the signed-in account. */
    static JSONObject bindEmail(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        String email = r.get("email").toLowerCase();
        if (store().find(email) != null) {
            return error(StartApi.ACCOUNT_EXISTS, "This email is already registered");
        }
        if (r.get("password").length() < 6) {
            return error(StartApi.BAD_INPUT, "The password needs at least 6 characters");
        }
        if (!store().useCode(email, r.get("code"))) {
            return error(StartApi.WRONG_CODE, "Incorrect verification code");
        }
        u.email = email;
        store().setPassword(u, r.get("password"));
        store().addAccount(email, u);
        return ok(null);
    }

    /** A first password for an account that signed up by SMS code. */
    static JSONObject addPhonePassword(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        String password = r.get("password");
        if (password.length() < 6) {
            return error(StartApi.BAD_INPUT, "The password needs at least 6 characters");
        }
        if (!password.equals(r.get("confirmPassword"))) {
            return error(StartApi.BAD_INPUT, "The two passwords differ");
        }
        store().setPassword(u, password);
        return ok(null);
    }

    /** Changes the password: the old one must match and the new one be given twice alike. */
    static JSONObject editPassword(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        if (!store().checkPassword(u, r.get("old_password"))) {
            return error(StartApi.WRONG_PASSWORD, "Incorrect password");
        }
        String password = r.get("new_password1");
        if (password.length() < 6) {
            return error(StartApi.BAD_INPUT, "The password needs at least 6 characters");
        }
        if (!password.equals(r.get("new_password2"))) {
            return error(StartApi.BAD_INPUT, "The two passwords differ");
        }
        store().setPassword(u, password);
        JSONObject reply = ok(null);
        reply.put("msg", "Password changed, please log in again");
        return reply;
    }

    /** Every tag (SkillLabelResponse: sid, name), marked when the user has picked it. */
    static JSONObject skillCfg(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> e : SKILLS.entrySet()) {
            JSONObject skill = new JSONObject(true);
            skill.put("sid", e.getKey());
            skill.put("name", e.getValue());
            skill.put("select", r.user.skills.contains(e.getKey()));
            list.add(skill);
        }
        return ok(list);
    }

    /** "skills" is a comma list of one to three tag ids; it replaces the user's tags. */
    static JSONObject skillSet(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Integer> picked = new ArrayList<>();
        for (String part : r.get("skills").split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int sid;
            try {
                sid = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return error(StartApi.BAD_INPUT, "Unknown skill " + part.trim());
            }
            if (!SKILLS.containsKey(sid)) {
                return error(StartApi.BAD_INPUT, "Unknown skill " + sid);
            }
            if (!picked.contains(sid)) {
                picked.add(sid);
            }
        }
        if (picked.isEmpty()) {
            return error(NO_SKILL, "Choose at least one");
        }
        if (picked.size() > MAX_SKILLS) {
            return error(TOO_MANY_SKILLS, "Choose at most three");
        }
        synchronized (r.user) {
            r.user.skills.clear();
            r.user.skills.addAll(picked);
        }
        return ok(null);
    }

    private static int sharedSkills(Store.User a, Store.User b) {
        int n = 0;
        for (Integer sid : a.skills) {
            if (b.skills.contains(sid)) {
                n++;
            }
        }
        return n;
    }

    /** Whole years since a "yyyy/MM/dd" (or "yyyy-MM-dd") birthday, 0 when unknown. */
    static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return 0;
        }
        try {
            LocalDate born = LocalDate.parse(birthday.replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            return Period.between(born, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Women the user does not follow yet (SkillGirlResponse: uid, nickname, talnevia, skill, age),
     * those sharing the most of the user's tags first.
     */
    static JSONObject matchSkill(BackendServer.Request r) {
        final Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        List<Store.User> candidates = new ArrayList<>();
        for (Store.User u : store().allUsers()) {
            if (u.uid != me.uid && u.sex == 2 && !me.follows.contains(u.uid)) {
                candidates.add(u);
            }
        }
        Collections.sort(candidates, (a, b) -> {
            int bySkills = Integer.compare(sharedSkills(me, b), sharedSkills(me, a));
            return bySkills != 0 ? bySkills : Integer.compare(a.uid, b.uid);
        });
        JSONArray list = new JSONArray();
        for (Store.User u : candidates.subList(0, Math.min(RECOMMEND_LIMIT, candidates.size()))) {
            StringBuilder skills = new StringBuilder();
            for (Integer sid : u.skills) {
                if (skills.length() > 0) {
                    skills.append(" ");
                }
                skills.append(SKILLS.get(sid));
            }
            JSONObject girl = new JSONObject(true);
            girl.put("uid", u.uid);
            girl.put("nickname", u.nickname);
            girl.put("talnevia", u.talnevia);
            girl.put("skill", skills.toString());
            girl.put("age", age(u.birthday));
            list.add(girl);
        }
        return ok(list);
    }

    /** "uids" is a comma list; each existing account other than the user's own is followed. */
    static JSONObject batchFollow(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        int followed = 0;
        for (String part : r.get("uids").split(",")) {
            try {
                Store.User target = store().user(Integer.parseInt(part.trim()));
                if (target != null && target.uid != me.uid && me.follows.add(target.uid)) {
                    followed++;
                }
            } catch (NumberFormatException ignored) {
                // not a uid: skipped
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("count", followed);
        data.put("total", me.follows.size());
        return ok(data);
    }
}

/*
 * Backend stand-in paths of the profile and settings jobs: another user's space, unfollowing (the
 * follow itself is PostsApi's), the per-contact settings that carry the follow state, and the signed-in user's profile fields.
 * One method per path.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class MeApi {

    static final int NO_USER = -2001;

    /** Uid to the self-introduction the user wrote. */
    private static final Map<Integer, String> INTROS = new ConcurrentHashMap<>();
    /** Uid to its greeting templates (MassBean.DataDTO fields), oldest first. */
    private static final Map<Integer, java.util.List<JSONObject>> TEMPLATES = new ConcurrentHashMap<>();
    private static int nextTemplateId = 1;
    /** Uid to its push and privacy settings: /pushsetting/set type to status. */
    private static final Map<Integer, Map<Integer, Integer>> PUSH_SETTINGS = new ConcurrentHashMap<>();

    private MeApi() {
    }

    static void register() {
        BackendServer.route("/v1-1/user/space", MeApi::space);
        BackendServer.route("/social/im/setting", MeApi::imSetting);
        BackendServer.route("/live/fans/cancel_follow", MeApi::cancelFollow);
        BackendServer.route("/pushsetting/set", MeApi::pushSet);
        BackendServer.route("/account/update_intro", MeApi::updateIntro);
        BackendServer.route("/message/tmpList", MeApi::templates);
        BackendServer.route("/message/addTmp", MeApi::addTemplate);
        BackendServer.route("/message/delTmp", MeApi::deleteTemplate);
    }

    private static Store store() {
        return BackendServer.store();
    }

    public static boolean follows(int uid, int target) {
        Store.User u = store().user(uid);
        synchronized (PostsApi.class) {
            return u != null && u.follows.contains(target);
        }
    }

    private static int fansOf(int uid) {
        int n = 0;
        synchronized (PostsApi.class) {
            for (Store.User u : store().allUsers()) {
                if (u.follows.contains(uid)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Whole years since a yyyy-MM-dd birthday, or null when none or unreadable. */
    static Integer age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return null;
        }
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The shown fields of a user (ToUserRoomInfoResponse.ToUserRoom). */
    static JSONObject room(Store.User u) {
        JSONObject d = new JSONObject(true);
        d.put("uid", u.uid);
        d.put("nickname", u.nickname);
        d.put("original_name", u.nickname);
        d.put("sex", u.sex);
        d.put("birthday", u.birthday);
        d.put("age", age(u.birthday));
        d.put("talnevia", u.talnevia);
        d.put("intro", INTROS.get(u.uid));
        synchronized (PostsApi.class) {
            d.put("followCount", String.valueOf(u.follows.size()));
        }
        d.put("fansCount", String.valueOf(fansOf(u.uid)));
        d.put("gold", String.valueOf(u.coins));
        return d;
    }

    static JSONObject space(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User u = store().user(r.getInt("touid", 0));
        if (u == null) {
            return error(NO_USER, "User does not exist");
        }
        return ok(room(u));
    }

    /** Per-contact settings of the signed-in user towards tuid (ImSettingsResponse.Data). */
    static JSONObject imSetting(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        int to = r.getInt("tuid", 0);
        if (store().user(to) == null) {
            return error(NO_USER, "User does not exist");
        }
        JSONObject d = new JSONObject(true);
        d.put("isfollow", follows(r.user.uid, to) ? 1 : 0);
        return ok(d);
    }

    static JSONObject cancelFollow(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        // Following itself is PostsApi's /live/fans/follow, which guards the sets with its lock.
        synchronized (PostsApi.class) {
            r.user.follows.remove(r.getInt("follow_uid", 0));
        }
        return ok(null);
    }

    /** The status a user last set for a /pushsetting/set type, or null when never set. */
    public static Integer pushSetting(int uid, int type) {
        Map<Integer, Integer> m = PUSH_SETTINGS.get(uid);
        return m == null ? null : m.get(type);
    }

    /**
     * Types: 1 message preview, 2 strangers, 3 close friends, 4 chat do-not-disturb, 5 voice-only
     * calls, 10 hidden location; status 0 or 1.
     */
    static JSONObject pushSet(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        int type = r.getInt("type", -1);
        int status = r.getInt("status", -1);
        if (!(type >= 1 && type <= 5 || type == 10) || (status != 0 && status != 1)) {
            return error(StartApi.BAD_INPUT, "Unknown setting");
        }
        PUSH_SETTINGS.computeIfAbsent(r.user.uid, k -> new ConcurrentHashMap<>()).put(type, status);
        return ok(null);
    }

    static JSONObject updateIntro(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String intro = r.get("intro");
        if (intro.isEmpty() || intro.length() > 200) {
            return error(StartApi.BAD_INPUT, "The introduction needs 1 to 200 characters");
        }
        INTROS.put(r.user.uid, intro);
        return ok(null);
    }

    private static java.util.List<JSONObject> templatesOf(int uid) {
        return TEMPLATES.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static JSONObject templates(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        return ok(new com.alibaba.fastjson.JSONArray(new java.util.ArrayList<Object>(templatesOf(r.user.uid))));
    }

    /** A new text template; it waits for review, which the stand-in has nobody to do. */
    static JSONObject addTemplate(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String text = r.get("tmp");
        if (!"1".equals(r.get("type")) || text.isEmpty() || text.length() > 100) {
            return error(StartApi.BAD_INPUT, "A greeting needs 1 to 100 characters");
        }
        JSONObject t = new JSONObject(true);
        synchronized (MeApi.class) {
            t.put("id", String.valueOf(nextTemplateId++));
        }
        t.put("type", "1");
        t.put("tmp", text);
        t.put("audit", "In review");
        templatesOf(r.user.uid).add(t);
        return ok(null);
    }

    static JSONObject deleteTemplate(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String id = r.get("id");
        if (!templatesOf(r.user.uid).removeIf(t -> id.equals(t.getString("id")))) {
            return error(StartApi.BAD_INPUT, "No such greeting");
        }
        return ok(null);
    }
}

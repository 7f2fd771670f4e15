/*
 * Backend stand-in path of the install-referrer report (app/dialog3/InstallReferrerReporter): the
 * signed-in user's latest report is kept, by uid.
 */
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class ReferrerApi {
    private static final Map<Integer, Map<String, String>> REPORTS = new ConcurrentHashMap<>();

    private ReferrerApi() {
    }

    static void register() {
        BackendServer.route("/install/referrer", ReferrerApi::report);
    }

    /** The latest report of the user, or null when none came. */
    public static Map<String, String> reportOf(int uid) {
        return REPORTS.get(uid);
    }

    static com.alibaba.fastjson.JSONObject report(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        if (r.get("status").isEmpty()) {
            return error(StartApi.BAD_INPUT, "Missing referrer status");
        }
        REPORTS.put(r.user.uid, new HashMap<>(r.params));
        return ok(null);
    }
}

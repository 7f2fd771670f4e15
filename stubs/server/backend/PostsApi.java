/*
 * Backend stand-in paths of the posts jobs: the post list and feed, publishing, detail, delete,
 * likes and the likes list, unlocking paid pictures, blocking and following a poster, gifts to a
 * post (its owner also gets a post-gift message in the IM), the follow and fans lists and the
 * black list. The posts live here in memory (newest first), with their likes, unlocks, and the
 * comments and gifts shown under them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

final class PostsApi {

    static final int PAGE_SIZE = 10;
    static final int NO_POST = -3001;
    static final int NOT_ALLOWED = -3002;
    static final int BAD_INPUT = -3003;
    static final int NO_COINS = -3004;
    /** Visibility values the publish screen sends: 0 close friends, 1 myself, 2 everyone. */
    static final int VISIBLE_FRIENDS = 0;
    static final int VISIBLE_SELF = 1;

    static final class Post {
        final int id;
        final int uid;
        final String type;
        final String content;
        final List<String> imgs = new ArrayList<>();
        final String video;
        final int gold;
        final int visible;
        final long time;
        /** Likers in the order they liked, each with the time of the like. */
        final Map<Integer, Long> likes = new java.util.LinkedHashMap<>();
        /** Users who paid to see the pictures. */
        final Set<Integer> unlocked = new HashSet<>();
        /** Gifts sent to the post. */
        int gifts;
        /** Comments and gifts in the order they came (DynamicComment rows). */
        final List<JSONObject> comments = new ArrayList<>();

        Post(int id, int uid, String type, String content, String video, int gold, int visible) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.content = content;
            this.video = video;
            this.gold = gold;
            this.visible = visible;
            this.time = System.currentTimeMillis();
        }
    }

    /** Newest first. */
    private static final List<Post> POSTS = new ArrayList<>();
    /** uid → uids whose posts that user blocked. */
    private static final Map<Integer, Set<Integer>> BLOCKS = new HashMap<>();
    /** uid → uids on that user's black list (no chat, calls or gifts from them). */
    private static final Map<Integer, Set<Integer>> BLACK = new HashMap<>();
    /** uid → time the user last read the likes list. */
    private static final Map<Integer, Long> LIKES_READ = new HashMap<>();
    /** uid → the read time before that last reading: the earlier phase ends there. */
    private static final Map<Integer, Long> LIKES_READ_BEFORE = new HashMap<>();
    private static int nextId = 1;

    private PostsApi() {
    }

    static void register() {
        BackendServer.route("/feed/dynamic/flist", PostsApi::circleList);
        BackendServer.route("/feed/dynamic/recommend", PostsApi::recommend);
        BackendServer.route("/feed/dynamic/add", PostsApi::add);
        BackendServer.route("/feed/dynamic/detail", PostsApi::detail);
        BackendServer.route("/feed/dynamic/delete", PostsApi::delete);
        BackendServer.route("/feed/dynamic/see", PostsApi::see);
        BackendServer.route("/feed/social/zan", PostsApi::like);
        BackendServer.route("/feed/social/unzan", PostsApi::unlike);
        BackendServer.route("/feed/social/zanlist", PostsApi::likeList);
        BackendServer.route("/feed/users/message", PostsApi::likeNews);
        BackendServer.route("/feed/users/black", PostsApi::block);
        BackendServer.route("/live/fans/follow", PostsApi::follow);
        BackendServer.route("/v1-1/match/comunity", PostsApi::community);
        BackendServer.route("/feed/social/sendgift", PostsApi::sendGift);
        BackendServer.route("/live/fans/follow_list", PostsApi::followList);
        BackendServer.route("/live/fans/fans_list", PostsApi::fansList);
        BackendServer.route("/user/list_black", PostsApi::blackList);
        BackendServer.route("/user/add_black", PostsApi::addBlack);
        BackendServer.route("/user/remove_black", PostsApi::removeBlack);
        BackendServer.route("/feed/users/blackrm", PostsApi::unblock);
    }

    /** Sends giftnum of giftid to the poster of dynamic_id, from this user's coins. */
    static synchronized JSONObject sendGift(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        Object[] gift = CallApi.gift(r.get("giftid"));
        if (p == null || gift == null) {
            return error(NO_POST, "No such post or gift");
        }
        Store.User poster = store().user(p.uid);
        if (poster == null || poster.uid == r.user.uid) {
            return error(NOT_ALLOWED, "You cannot send a gift to your own post");
        }
        int count = Math.max(r.getInt("giftnum", 1), 1);
        JSONObject reply = CallApi.giveGift(r.user, poster, gift, count);
        if (reply.getIntValue("result") == 1) {
            p.gifts++;
            // The owner finds the gift in the chat with the giver, under the post it was given on.
            JSONObject data = CallApi.giftMessage(gift, count);
            data.put("dynamic", postJson(p, poster));
            CallApi.imMessage(r.user.uid, poster.uid, "[Gift] " + gift[1] + " x" + count, CallApi.MSG_POST_GIFT, data);
            JSONObject c = commentRow(r.user, "gift");
            c.put("giftid", String.valueOf(gift[0]));
            c.put("giftname", gift[1]);
            c.put("giftnum", String.valueOf(count));
            p.comments.add(c);
        }
        return reply;
    }

    /** Adds the text comment (sent to the poster as a chat message and charged by /social/im/im_kf) under the post. */
    static synchronized void comment(Store.User from, String dynamicId, String content) {
        Post p = find(dynamicId);
        if (p != null) {
            JSONObject c = commentRow(from, "comment");
            c.put("content", content);
            p.comments.add(c);
        }
    }

    /** A DynamicComment row by the user: name, avatar, sex, level and time. */
    private static JSONObject commentRow(Store.User from, String type) {
        JSONObject c = new JSONObject(true);
        c.put("type", type);
        c.put("uid", String.valueOf(from.uid));
        c.put("uname", from.nickname);
        c.put("talnevia", from.talnevia);
        c.put("sex", from.sex);
        c.put("level", level(from));
        c.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        return c;
    }

    /** The level shown beside a user: the wealth level of a man, the charm level of a woman. */
    private static String level(Store.User u) {
        return u.sex == 1 ? CallApi.wealthLevel(u.uid) : CallApi.charmLevel(u.uid);
    }

    /** A user row of the follow, fans and black lists. */
    private static JSONObject userRow(Store.User u, Store.User viewer) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("talnevia", u.talnevia);
        o.put("sex", u.sex);
        o.put("age", MainApi.age(u.birthday));
        o.put("isfans", viewer.follows.contains(u.uid) ? 1 : 0);
        o.put("online", store().isOnline(u) ? 1 : 0);
        return o;
    }

    private static JSONArray userPage(List<Store.User> users, int page, Store.User viewer) {
        JSONArray list = new JSONArray();
        int from = Math.max(page - 1, 0) * 20;
        for (int i = from; i < Math.min(users.size(), from + 20); i++) {
            list.add(userRow(users.get(i), viewer));
        }
        return list;
    }

    /** The users this user follows, the latest first. */
    static synchronized JSONObject followList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Store.User> users = new ArrayList<>();
        for (Integer uid : r.user.follows) {
            Store.User u = store().user(uid);
            if (u != null) {
                users.add(0, u);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("follow_list", userPage(users, r.getInt("page", 1), r.user));
        return ok(d);
    }

    /** The users who follow this user. */
    static synchronized JSONObject fansList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : store().allUsers()) {
            if (u.follows.contains(r.user.uid)) {
                users.add(u);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("fans_list", userPage(users, r.getInt("page", 1), r.user));
        return ok(d);
    }

    static synchronized JSONObject blackList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Store.User> users = new ArrayList<>();
        for (Integer uid : BLACK.getOrDefault(r.user.uid, new HashSet<>())) {
            Store.User u = store().user(uid);
            if (u != null) {
                users.add(u);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("blacklist", userPage(users, 1, r.user));
        return ok(d);
    }

    /** Puts touid on this user's black list. */
    static synchronized JSONObject addBlack(BackendServer.Request r) {
        return addTo(BLACK, r, r.getInt("touid", -1));
    }

    static synchronized JSONObject removeBlack(BackendServer.Request r) {
        return removeFrom(BLACK, r, r.getInt("touid", -1));
    }

    /** Shows tuid's posts to this user again. */
    static synchronized JSONObject unblock(BackendServer.Request r) {
        return removeFrom(BLOCKS, r, r.getInt("tuid", -1));
    }

    private static JSONObject removeFrom(Map<Integer, Set<Integer>> lists, BackendServer.Request r, int uid) {
        if (r.user == null) {
            return expired();
        }
        Set<Integer> blocked = lists.get(r.user.uid);
        if (blocked == null || !blocked.remove(uid)) {
            return error(BAD_INPUT, "This user is not on your list");
        }
        return ok(null);
    }

    /** Whether uid blocked target's posts (feed) or put target on the black list. */
    static synchronized boolean isBlocked(int uid, int target, boolean blackList) {
        Set<Integer> set = (blackList ? BLACK : BLOCKS).get(uid);
        return set != null && set.contains(target);
    }

    private static Store store() {
        return BackendServer.store();
    }

    private static JSONObject expired() {
        return error(Store.SESSION_EXPIRED, "Your login has expired, please log in again");
    }

    private static Post find(String id) {
        for (Post p : POSTS) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Whether the viewer may see the post: own posts always, blocked posters never. */
    private static boolean visibleTo(Post p, Store.User viewer) {
        if (p.uid == viewer.uid) {
            return true;
        }
        Set<Integer> blocked = BLOCKS.get(viewer.uid);
        if (blocked != null && blocked.contains(p.uid)) {
            return false;
        }
        if (p.visible == VISIBLE_SELF) {
            return false;
        }
        if (p.visible == VISIBLE_FRIENDS) {
            // Close friends: the poster and the viewer follow each other.
            Store.User poster = store().user(p.uid);
            return poster != null && poster.follows.contains(viewer.uid) && viewer.follows.contains(p.uid);
        }
        return true;
    }

    /** The post as the app's Dynamic bean reads it, seen by the viewer. */
    static JSONObject postJson(Post p, Store.User viewer) {
        Store.User poster = store().user(p.uid);
        JSONObject d = new JSONObject(true);
        d.put("dynamic_id", String.valueOf(p.id));
        d.put("uid", String.valueOf(p.uid));
        if (poster != null) {
            d.put("uname", poster.nickname);
            d.put("talnevia", poster.talnevia);
            d.put("sex", poster.sex);
            d.put("age", String.valueOf(MainApi.age(poster.birthday)));
            d.put("online", store().isOnline(poster) ? 1 : 0);
            d.put("level", level(poster));
        }
        d.put("type", p.type);
        d.put("content", p.content);
        JSONArray imgs = new JSONArray();
        for (String url : p.imgs) {
            JSONObject img = new JSONObject(true);
            img.put("url", url);
            img.put("url2", url);
            imgs.add(img);
        }
        d.put("imgs", imgs);
        if (p.video != null) {
            JSONObject video = new JSONObject(true);
            video.put("url", p.video);
            video.put("post", p.video);
            d.put("video", video);
        }
        d.put("gold", String.valueOf(p.gold));
        d.put("paynum", String.valueOf(p.unlocked.size()));
        boolean shown = p.gold <= 0 || p.uid == viewer.uid || p.unlocked.contains(viewer.uid);
        d.put("is_show", shown ? 1 : 0);
        if (!shown) {
            d.put("show_msg", "Pay " + p.gold + " coins to see the pictures");
        }
        d.put("visible", p.visible);
        d.put("zannum", p.likes.size());
        d.put("zanflg", p.likes.containsKey(viewer.uid) ? 1 : 0);
        d.put("noticeflg", viewer.follows.contains(p.uid) ? 1 : 0);
        d.put("giftnum", p.gifts);
        d.put("commentnum", p.comments.size());
        return d;
    }

    /** One page of the posts, in the list shape (islast, list). */
    private static JSONObject page(List<Post> posts, int page, Store.User viewer) {
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < posts.size() && i < from + PAGE_SIZE; i++) {
            list.add(postJson(posts.get(i), viewer));
        }
        JSONObject data = new JSONObject(true);
        data.put("islast", from + PAGE_SIZE >= posts.size() ? 1 : 0);
        data.put("list", list);
        return ok(data);
    }

    /**
     * The post list in two phases: type 0 is the user's circle (own posts and those of followed
     * users), type 1 the other posts the user may see.
     */
    static synchronized JSONObject circleList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        boolean circle = r.getInt("type", 0) == 0;
        List<Post> out = new ArrayList<>();
        for (Post p : POSTS) {
            boolean inCircle = p.uid == r.user.uid || r.user.follows.contains(p.uid);
            if (inCircle == circle && visibleTo(p, r.user)) {
                out.add(p);
            }
        }
        return page(out, r.getInt("page", 1), r.user);
    }

    /** The feed tab: every post the user may see, newest first. */
    static synchronized JSONObject recommend(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Post> out = new ArrayList<>();
        for (Post p : POSTS) {
            if (visibleTo(p, r.user)) {
                out.add(p);
            }
        }
        return page(out, r.getInt("page", 1), r.user);
    }

    /**
     * Creates a post: type pic with "|"-joined imgs (and an optional gold price), or a video; upload
     * keys become image host URLs.
     */
    static synchronized JSONObject add(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String type = r.get("type").isEmpty() ? "pic" : r.get("type");
        String content = r.get("content");
        String video = "video".equals(type) ? r.get("video") : null;
        if ("video".equals(type) && video.isEmpty()) {
            return error(BAD_INPUT, "Choose a video");
        }
        int gold = r.getInt("gold", 0);
        if (gold < 0) {
            return error(BAD_INPUT, "Enter a valid price");
        }
        Post p = new Post(nextId++, r.user.uid, type, content, video == null ? null : ImagesApi.url(video), gold,
                r.getInt("visible", 2));
        if ("pic".equals(type) && !r.get("imgs").isEmpty()) {
            for (String url : r.get("imgs").split("\\|")) {
                if (!url.trim().isEmpty()) {
                    p.imgs.add(ImagesApi.url(url.trim()));
                }
            }
        }
        if (content.isEmpty() && p.imgs.isEmpty() && video == null) {
            return error(BAD_INPUT, "Write something or add a picture");
        }
        POSTS.add(0, p);
        return ok(postJson(p, r.user));
    }

    static synchronized JSONObject detail(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        if (p == null || !visibleTo(p, r.user)) {
            return error(NO_POST, "This moment has been deleted");
        }
        JSONObject d = postJson(p, r.user);
        d.put("comments", new JSONArray(new ArrayList<Object>(p.comments)));
        return ok(d);
    }

    static synchronized JSONObject delete(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        if (p == null) {
            return error(NO_POST, "This moment has been deleted");
        }
        if (p.uid != r.user.uid) {
            return error(NOT_ALLOWED, "You can only delete your own moments");
        }
        POSTS.remove(p);
        return ok(null);
    }

    /** Unlocks a paid post's pictures: the price moves from the viewer's coins to the poster's. */
    static synchronized JSONObject see(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        if (p == null || !visibleTo(p, r.user)) {
            return error(NO_POST, "This moment has been deleted");
        }
        if (p.gold > 0 && p.uid != r.user.uid && !p.unlocked.contains(r.user.uid)) {
            if (r.user.coins < p.gold) {
                return error(NO_COINS, "Not enough coins");
            }
            r.user.coins -= p.gold;
            Store.User poster = store().user(p.uid);
            if (poster != null) {
                poster.coins += p.gold;
            }
            p.unlocked.add(r.user.uid);
        }
        return ok(null);
    }

    static synchronized JSONObject like(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        if (p == null || !visibleTo(p, r.user)) {
            return error(NO_POST, "This moment has been deleted");
        }
        if (p.uid == r.user.uid) {
            return error(NOT_ALLOWED, "You cannot like your own moment");
        }
        if (p.likes.containsKey(r.user.uid)) {
            return error(NOT_ALLOWED, "You already liked this moment");
        }
        p.likes.put(r.user.uid, System.currentTimeMillis());
        return ok(null);
    }

    static synchronized JSONObject unlike(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Post p = find(r.get("dynamic_id"));
        if (p == null) {
            return error(NO_POST, "This moment has been deleted");
        }
        if (p.likes.remove(r.user.uid) == null) {
            return error(NOT_ALLOWED, "You have not liked this moment");
        }
        return ok(null);
    }

    /**
     * Who liked the user's posts, newest first, in two phases: without type the likes since the
     * list was last read, with type 1 the earlier ones. Reading the first page marks all read.
     */
    static synchronized JSONObject likeList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        long read = LIKES_READ.containsKey(r.user.uid) ? LIKES_READ.get(r.user.uid) : 0L;
        boolean earlier = r.getInt("type", 0) == 1;
        if (earlier && LIKES_READ_BEFORE.containsKey(r.user.uid)) {
            read = LIKES_READ_BEFORE.get(r.user.uid);
        }
        List<JSONObject> all = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (Post p : POSTS) {
            if (p.uid != r.user.uid) {
                continue;
            }
            for (Map.Entry<Integer, Long> e : p.likes.entrySet()) {
                if ((e.getValue() <= read) != earlier) {
                    continue;
                }
                Store.User liker = store().user(e.getKey());
                JSONObject m = postJson(p, r.user);
                if (liker != null) {
                    m.put("uname", liker.nickname);
                    m.put("talnevia", liker.talnevia);
                    m.put("sex", liker.sex);
                }
                m.put("time", fmt.format(new Date(e.getValue())));
                int at = 0;
                while (at < times.size() && times.get(at) >= e.getValue()) {
                    at++;
                }
                times.add(at, e.getValue());
                all.add(at, m);
            }
        }
        int page = r.getInt("page", 1);
        if (!earlier && page <= 1) {
            LIKES_READ_BEFORE.put(r.user.uid, read);
            LIKES_READ.put(r.user.uid, System.currentTimeMillis());
        }
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            list.add(all.get(i));
        }
        JSONObject data = new JSONObject(true);
        data.put("islast", from + PAGE_SIZE >= all.size() ? 1 : 0);
        data.put("list", list);
        return ok(data);
    }

    /** isnew 1 while a like came in after the likes list was last read, with the last liker's avatar. */
    static synchronized JSONObject likeNews(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        long read = LIKES_READ.containsKey(r.user.uid) ? LIKES_READ.get(r.user.uid) : 0L;
        long latest = 0;
        Integer latestUid = null;
        for (Post p : POSTS) {
            if (p.uid != r.user.uid) {
                continue;
            }
            for (Map.Entry<Integer, Long> e : p.likes.entrySet()) {
                if (e.getValue() > read && e.getValue() >= latest) {
                    latest = e.getValue();
                    latestUid = e.getKey();
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("isnew", latestUid != null ? 1 : 0);
        Store.User liker = latestUid == null ? null : store().user(latestUid);
        data.put("talnevia", liker == null ? "" : liker.talnevia);
        return ok(data);
    }

    /** Blocks the user tuid: their posts no longer reach the blocker. */
    static synchronized JSONObject block(BackendServer.Request r) {
        return addTo(BLOCKS, r, r.getInt("tuid", -1));
    }

    /** Adds uid to the user's set in lists (the feed blocks or the black list). */
    private static JSONObject addTo(Map<Integer, Set<Integer>> lists, BackendServer.Request r, int uid) {
        if (r.user == null) {
            return expired();
        }
        Store.User target = store().user(uid);
        if (target == null || target.uid == r.user.uid) {
            return error(BAD_INPUT, "No such user");
        }
        Set<Integer> blocked = lists.get(r.user.uid);
        if (blocked == null) {
            blocked = new LinkedHashSet<>();
            lists.put(r.user.uid, blocked);
        }
        blocked.add(target.uid);
        return ok(null);
    }

    static synchronized JSONObject follow(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Store.User target = store().user(r.getInt("follow_uid", -1));
        if (target == null || target.uid == r.user.uid) {
            return error(BAD_INPUT, "No such user");
        }
        r.user.follows.add(target.uid);
        return ok(null);
    }

    /**
     * The feed's recommended community row: posters the user does not follow yet, the most recent
     * poster first (RecommendUser: uid, nickname, talnevia, sex, age, online).
     */
    static synchronized JSONObject community(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Set<Integer> seen = new LinkedHashSet<>();
        for (Post p : POSTS) {
            if (p.uid != r.user.uid && !r.user.follows.contains(p.uid) && visibleTo(p, r.user)) {
                seen.add(p.uid);
            }
        }
        List<Integer> uids = new ArrayList<>(seen);
        int from = Math.max(r.getInt("page", 1) - 1, 0) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < uids.size() && i < from + PAGE_SIZE; i++) {
            Store.User u = store().user(uids.get(i));
            JSONObject o = new JSONObject(true);
            o.put("uid", String.valueOf(u.uid));
            o.put("nickname", u.nickname);
            o.put("talnevia", u.talnevia);
            o.put("sex", u.sex);
            o.put("age", String.valueOf(MainApi.age(u.birthday)));
            o.put("online", store().isOnline(u) ? 1 : 0);
            list.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("islast", from + PAGE_SIZE >= uids.size() ? 1 : 0);
        data.put("list", list);
        return ok(data);
    }
}

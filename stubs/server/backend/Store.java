/*
 * In-memory data of the backend stand-in (see BackendServer): accounts, sessions and the
 * verification codes it has sent. Everything lives as long as the JVM.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** Result the app treats as an ended session (it logs the user out). */
    public static final int SESSION_EXPIRED = -16011;

    public static final class User {
        public final int uid;
        /** Login name: "+area phone" or the email address. */
        public final String account;
        String passwordHash;
        public String phone;
        public String areaCode;
        public String email;
        public int sex;
        public String nickname;
        public String birthday;
        public String talnevia;
        public int coins;
        public int videoCoupons;
        public int illegal;
        public String lang;
        /** Uid of the user whose invite code this account signed up with, or 0. */
        public int inviter;
        /** Skill tag ids picked at sign-up (/u/skill/set), in the order given. */
        public final java.util.List<Integer> skills = new java.util.ArrayList<>();
        /** Uids this user follows. */
        public final java.util.Set<Integer> follows = new java.util.LinkedHashSet<>();

        User(int uid, String account) {
            this.uid = uid;
            this.account = account;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;

    /** Seconds between mission ticks and coins one mission costs, as the config path reports. */
    public int missionTickSecond = 60;
    public int missionCost = 20;
    /** Coins a new account starts with. */
    public int signUpCoins = 0;
    public boolean partyOpen = true;
    /**
     * The splash ad initCfg hands out (adx): its picture on the image host and where a tap leads
     * (a jump key of the main screen); no ad while the picture is empty.
     */
    public String splashAdImage = "splash_ad.png";
    public String splashAdUriType = "recommend";
    public String splashAdUriParam = "";
    /** How many opening chat messages to a new contact cost nothing (initCfg charge_qa.chat_free_two). */
    public int freeChatMessages = 2;
    /** Calling codes phone sign-in accepts (/passport/area_code_list). */
    public int[] allowedAreaCodes = {1, 44, 60, 62, 63, 65, 66, 81, 82, 84, 86, 91, 852, 853, 886};

    public static String phoneAccount(String areaCode, String phone) {
        return "+" + areaCode.replace("+", "") + " " + phone;
    }

    public synchronized User find(String account) {
        return byAccount.get(account);
    }

    /** Whether the account has a session open (it counts as online). */
    public synchronized boolean isOnline(User u) {
        return sessions.containsValue(u.uid);
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    /** Every account, in sign-up order. */
    public synchronized java.util.List<User> allUsers() {
        java.util.List<User> all = new java.util.ArrayList<>(users.values());
        all.sort((a, b) -> Integer.compare(a.uid, b.uid));
        return all;
    }

    public synchronized User create(String account, String password) {
        User u = new User(nextUid++, account);
        if (password != null) {
            u.passwordHash = hash(password);
        }
        u.coins = signUpCoins;
        users.put(u.uid, u);
        byAccount.put(account, u);
        return u;
    }

    /** Lets the user also sign in under a second login name (a bound phone or email). */
    public synchronized void addAccount(String account, User u) {
        byAccount.put(account, u);
    }

    /** Drops the account: its login names and its sessions. */
    public synchronized void delete(User u) {
        users.remove(u.uid);
        byAccount.values().removeIf(v -> v == u);
        sessions.values().removeIf(v -> v == u.uid);
    }

    public synchronized boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(hash(password));
    }

    public synchronized void setPassword(User u, String password) {
        u.passwordHash = hash(password);
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String openSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.uid);
        return token;
    }

    /** The user whose session the uid/token pair names, or null. */
    public synchronized User userForSession(String uid, String token) {
        if (uid == null || token == null) {
            return null;
        }
        Integer owner = sessions.get(token);
        if (owner == null || !String.valueOf(owner).equals(uid.trim())) {
            return null;
        }
        return users.get(owner);
    }

    /** Makes a 6-digit code for the phone or email (the stand-in's "send") and returns it. */
    public synchronized String issueCode(String target) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(target, code);
        System.out.println("backend stand-in: code for " + target + " is " + code);
        return code;
    }

    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    /** True once per issued code: a matching code is used up. */
    public synchronized boolean useCode(String target, String code) {
        String expected = codes.get(target);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

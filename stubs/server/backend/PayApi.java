/*
 * Backend stand-in paths of the pay jobs: the coin price list and coin packages, the wallet, the
 * server order of a store purchase (/pay/create), its lookup, the purchase verification and the
 * coin credit (once per order), error reports, bean exchange, the recharge history, and the VIP
 * plans with their exchange for coins or their store order (credited as the exchange grants them; the
 * billing stand-in leaves a subscription unpaid), the wallet's gold agents and web recharge offer, and
 * the wallet records of these coin and bean movements with the bean income by day and month.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class PayApi {

    static final int NO_ORDER = -3001;
    static final int ORDER_MISMATCH = -3002;
    static final int LOW_BALANCE = -3003;

    /** A product of the store catalogue: what it gives and what it costs (in US cents). */
    static final class Product {
        final String id;
        final String name;
        final int coins;
        final int cents;
        final boolean pkg;

        Product(String id, String name, int coins, int cents, boolean pkg) {
            this.id = id;
            this.name = name;
            this.coins = coins;
            this.cents = cents;
            this.pkg = pkg;
        }
    }

    /** One server order: made by /pay/create, paid when the store purchase is credited. */
    public static final class Order {
        public final String chargeNo;
        public final int uid;
        public final String productId;
        public final long created = System.currentTimeMillis();
        public String transactionNo = "";
        public boolean paid;

        Order(String chargeNo, int uid, String productId) {
            this.chargeNo = chargeNo;
            this.uid = uid;
            this.productId = productId;
        }
    }

    private static final Map<String, Product> CATALOGUE = new LinkedHashMap<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final List<String> ERRORS = new ArrayList<>();
    private static final AtomicLong NEXT_ORDER = new AtomicLong();
    /** Beans earned per user; exchanged to coins at BEANS_PER_COIN. */
    private static final Map<Integer, Long> BEANS = new LinkedHashMap<>();
    private static final int BEANS_PER_COIN = 10;

    static {
        add(new Product("vicq.topup.01", "60 coins", 60, 99, false));
        add(new Product("vicq.topup.02", "300 coins", 300, 499, false));
        add(new Product("vicq.topup.03", "600 coins", 600, 999, false));
        add(new Product("vicq.topup.04", "1800 coins", 1800, 2999, false));
        add(new Product("vicq.giftbag.03", "Starter package", 500, 499, true));
        add(new Product("vicq.giftbag.04", "Big package", 2200, 1999, true));
    }

    private PayApi() {
    }

    private static void add(Product p) {
        CATALOGUE.put(p.id, p);
    }

    static void register() {
        BackendServer.route("/pay/price_list_v2", PayApi::priceList);
        BackendServer.route("/u/pb/getlist", PayApi::packageList);
        BackendServer.route("/user/wallet", PayApi::wallet);
        BackendServer.route("/pay/create", PayApi::create);
        BackendServer.route("/pay/get_charge", PayApi::getCharge);
        BackendServer.route("/callback/save_transaction_no", PayApi::saveTransactionNo);
        BackendServer.route("/callback/google_iap", PayApi::credit);
        BackendServer.route("/message/payerrmsg", PayApi::errorReport);
        BackendServer.route("/wallet/exchange", PayApi::exchange);
        BackendServer.route("/account/paydata_list", PayApi::history);
        BackendServer.route("/pay/vip_sub_price_list", PayApi::vipPrices);
        BackendServer.route("/pay/vip_sub_price_list_v3", PayApi::vipPrices);
        BackendServer.route("/user/exchargeVip", PayApi::exchangeVip);
        BackendServer.route("/user/wallet_record", PayApi::walletRecord);
        BackendServer.route("/user/totalcash", PayApi::totalCash);
        BackendServer.route("/user/mycash", PayApi::myCash);
        BackendServer.route("/account/convert_list", PayApi::conversions);
        BackendServer.route("/dialog/goldAgent", PayApi::goldAgents);
        BackendServer.route("/dialog/isOpenWebSite", PayApi::webSiteOffer);
    }

    /** Users who sell coins for chat (gold agents), in the order they were made agents. */
    private static final java.util.Set<Integer> GOLD_AGENTS = new java.util.LinkedHashSet<>();

    public static synchronized void addGoldAgent(int uid) {
        GOLD_AGENTS.add(uid);
    }

    /** The wallet's gold agents (uid, nickname); no VIP banner image is kept here. */
    static synchronized JSONObject goldAgents(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONArray agents = new JSONArray();
        for (int uid : GOLD_AGENTS) {
            Store.User u = BackendServer.store().user(uid);
            if (u != null && u.uid != r.user.uid) {
                JSONObject o = new JSONObject(true);
                o.put("uid", String.valueOf(u.uid));
                o.put("nickname", u.nickname);
                agents.add(o);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("goldAgent", agents);
        d.put("vipBanner", "");
        return ok(d);
    }

    /** Offers recharge on the website (isPopup 1) to a user with a store order left unpaid. */
    static synchronized JSONObject webSiteOffer(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        boolean unpaid = false;
        for (Order o : ordersOf(r.user.uid)) {
            unpaid |= !o.paid;
        }
        JSONObject d = new JSONObject(true);
        d.put("isPopup", unpaid ? 1 : 0);
        d.put("desc", unpaid ? "Payment not finished? You can also recharge on our website." : "");
        d.put("pics", "");
        d.put("url", GamesApi.H5_HOST + "recharge");
        return ok(d);
    }

    /** The orders of a user, oldest first. */
    public static synchronized List<Order> ordersOf(int uid) {
        List<Order> out = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (o.uid == uid) {
                out.add(o);
            }
        }
        return out;
    }

    /** Gives the user beans (what gifts earn), for the exchange path. */
    public static synchronized void addBeans(int uid, long beans) {
        BEANS.put(uid, beansOf(uid) + beans);
        record(uid, 0, (int) beans, "Gift income", false);
    }

    static synchronized long beansOf(int uid) {
        Long b = BEANS.get(uid);
        return b == null ? 0L : b;
    }

    static JSONObject priceList(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONArray list = new JSONArray();
        for (Product p : CATALOGUE.values()) {
            if (!p.pkg) {
                JSONObject o = new JSONObject(true);
                o.put("product_id", p.id);
                o.put("reference_name", String.valueOf(p.coins));
                o.put("price", price(p));
                list.add(o);
            }
        }
        return ok(list);
    }

    static JSONObject packageList(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONArray list = new JSONArray();
        for (Product p : CATALOGUE.values()) {
            if (p.pkg) {
                JSONObject o = new JSONObject(true);
                o.put("product_id", p.id);
                o.put("title", p.name);
                o.put("price", price(p));
                JSONArray detail = new JSONArray();
                JSONObject coins = new JSONObject(true);
                coins.put("info", p.coins + " coins");
                coins.put("pic", "");
                detail.add(coins);
                o.put("detail", detail);
                list.add(o);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return ok(data);
    }

    /** A coin product, or a VIP plan's store product (it gives no coins). */
    private static Product product(String id) {
        Product p = CATALOGUE.get(id);
        VipPlan plan = vipPlan(id);
        return p != null || plan == null ? p : new Product(plan.productId, plan.title, 0, plan.cents, false);
    }

    private static VipPlan vipPlan(String productId) {
        for (VipPlan plan : VIP_PLANS) {
            if (plan.productId.equals(productId)) {
                return plan;
            }
        }
        return null;
    }

    private static String price(Product p) {
        return String.format(java.util.Locale.US, "$%d.%02d", p.cents / 100, p.cents % 100);
    }

    static JSONObject wallet(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONObject d = new JSONObject(true);
        synchronized (PayApi.class) {
            d.put("coin", r.user.coins);
            d.put("bean", beansOf(r.user.uid));
        }
        d.put("gold", "0");
        d.put("isHideSilver", "0");
        // Coins one bean is worth.
        d.put("rate", 1.0f / BEANS_PER_COIN);
        d.put("word", BEANS_PER_COIN + " beans make 1 coin");
        return ok(d);
    }

    static synchronized JSONObject create(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Product p = product(r.get("product_id"));
        if (p == null) {
            return error(StartApi.BAD_INPUT, "Unknown product");
        }
        if (!"google_iap".equals(r.get("channel"))) {
            return error(StartApi.BAD_INPUT, "Unknown pay channel");
        }
        // 22 digits, as the app checks: the time to the second and an 8-digit sequence.
        String chargeNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date())
                + String.format(java.util.Locale.US, "%08d", NEXT_ORDER.incrementAndGet() % 100000000L);
        Order o = new Order(chargeNo, r.user.uid, p.id);
        ORDERS.put(o.chargeNo, o);
        JSONObject d = new JSONObject(true);
        d.put("charge_no", o.chargeNo);
        return ok(d);
    }

    static synchronized JSONObject getCharge(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Order o = ORDERS.get(r.get("charge_no"));
        if (o == null || o.uid != r.user.uid) {
            return error(NO_ORDER, "No such order");
        }
        JSONObject d = new JSONObject(true);
        d.put("uid", o.uid);
        d.put("body", o.productId);
        d.put("charge_no", o.chargeNo);
        d.put("transaction_no", o.transactionNo);
        d.put("channel", "google_iap");
        return ok(d);
    }

    /**
     * The order a purchase report names: its JSON carries the store's order id, the product and,
     * in developerPayload, the charge number. The purchase must be for the order's product and
     * user, and an order keeps the first store order id it was bound to.
     */
    private static Order orderOfPurchase(BackendServer.Request r) {
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(r.get("inapp_purchase_data"));
        } catch (RuntimeException e) {
            return null;
        }
        if (purchase == null || purchase.getIntValue("purchaseState") != 0) {
            return null;
        }
        String payload = purchase.getString("developerPayload");
        String chargeNo = "";
        if (payload != null) {
            try {
                JSONObject p = JSON.parseObject(payload);
                chargeNo = p == null ? "" : p.getString("charge_no");
            } catch (RuntimeException e) {
                return null;
            }
        }
        Order o = ORDERS.get(chargeNo);
        if (o == null || o.uid != r.user.uid || !o.productId.equals(purchase.getString("productId"))) {
            return null;
        }
        String transactionNo = purchase.getString("orderId");
        if (transactionNo == null || transactionNo.isEmpty()
                || (!o.transactionNo.isEmpty() && !o.transactionNo.equals(transactionNo))) {
            return null;
        }
        o.transactionNo = transactionNo;
        return o;
    }

    static synchronized JSONObject saveTransactionNo(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        return orderOfPurchase(r) == null ? error(ORDER_MISMATCH, "Purchase does not match an order") : ok(null);
    }

    /** Credits the order's coins the first time; a repeat report answers the same without credit. */
    static synchronized JSONObject credit(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Order o = orderOfPurchase(r);
        if (o == null) {
            return error(ORDER_MISMATCH, "Purchase does not match an order");
        }
        Product p = product(o.productId);
        if (!o.paid) {
            o.paid = true;
            VipPlan plan = vipPlan(o.productId);
            if (plan != null) {
                grantVip(r.user.uid, plan);
            }
            r.user.coins += p.coins;
            record(r.user.uid, p.coins, 0, "Recharge: " + p.name, true);
        }
        JSONObject d = new JSONObject(true);
        d.put("coin", String.valueOf(p.coins));
        d.put("product_id", p.id);
        return ok(d);
    }

    static synchronized JSONObject errorReport(BackendServer.Request r) {
        ERRORS.add(r.get("uid") + " " + r.get("orderid") + " " + r.get("reason"));
        return ok(null);
    }

    /** The error reports received, oldest first. */
    public static synchronized List<String> errorReports() {
        return new ArrayList<>(ERRORS);
    }

    static synchronized JSONObject exchange(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        long beans;
        try {
            beans = Long.parseLong(r.get("bean"));
        } catch (NumberFormatException e) {
            return error(StartApi.BAD_INPUT, "Enter a number of beans");
        }
        if (beans < BEANS_PER_COIN) {
            return error(StartApi.BAD_INPUT, "Too few beans");
        }
        if (beans > beansOf(r.user.uid)) {
            return error(LOW_BALANCE, "Not enough beans");
        }
        long coins = beans / BEANS_PER_COIN;
        long used = coins * BEANS_PER_COIN;
        BEANS.put(r.user.uid, beansOf(r.user.uid) - used);
        r.user.coins += (int) coins;
        record(r.user.uid, (int) coins, (int) -used, "Beans exchanged for coins", false);
        JSONObject d = new JSONObject(true);
        d.put("_mycoin", r.user.coins);
        d.put("_mybean", String.valueOf(beansOf(r.user.uid)));
        return ok(d);
    }

    /** Paid orders of the user, newest first, page by page (page from 1, 20 a page). */
    static synchronized JSONObject history(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        List<Order> paid = new ArrayList<>();
        for (Order o : ordersOf(r.user.uid)) {
            if (o.paid) {
                paid.add(0, o);
            }
        }
        int page = Math.max(1, r.getInt("page", 1));
        int size = Math.max(1, r.getInt("size", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < paid.size() && i < page * size; i++) {
            Order o = paid.get(i);
            Product p = product(o.productId);
            JSONObject row = new JSONObject(true);
            row.put("charge_no", o.chargeNo);
            row.put("title", p.name);
            row.put("coin", p.coins);
            row.put("money", price(p));
            row.put("addtime", o.created / 1000L);
            list.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return ok(data);
    }

    /** A VIP plan: its type key, store product, length, shown price (US cents) and coin price. */
    static final class VipPlan {
        final String type;
        final String productId;
        final String title;
        final int days;
        final int cents;
        final int coins;

        VipPlan(String type, String productId, String title, int days, int cents, int coins) {
            this.type = type;
            this.productId = productId;
            this.title = title;
            this.days = days;
            this.cents = cents;
            this.coins = coins;
        }
    }

    private static final VipPlan[] VIP_PLANS = {
            new VipPlan("1", "vicq.vip.01", "1 month VIP", 30, 999, 600),
            new VipPlan("2", "vicq.vip.03", "3 months VIP", 90, 2499, 1500),
            new VipPlan("3", "vicq.vip.12", "12 months VIP", 365, 7999, 5000),
    };
    /** Uid to the VIP membership: the plan type held and the day it ends. */
    private static final Map<Integer, String[]> VIP = new LinkedHashMap<>();

    /** The user's VIP plan type and end date, or null when none or expired. */
    static synchronized String[] vipOf(int uid) {
        String[] v = VIP.get(uid);
        if (v != null && java.time.LocalDate.parse(v[1]).isBefore(java.time.LocalDate.now())) {
            VIP.remove(uid);
            return null;
        }
        return v;
    }

    /** The plans and the user's membership: vip_type "0" for none, else the held plan's type. */
    static JSONObject vipPrices(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String[] vip = vipOf(r.user.uid);
        JSONArray plans = new JSONArray();
        JSONArray banners = new JSONArray();
        for (VipPlan p : VIP_PLANS) {
            JSONObject o = new JSONObject(true);
            o.put("type", p.type);
            o.put("product_id", p.productId);
            o.put("title", p.title);
            o.put("price", String.format(java.util.Locale.US, "$%.2f", p.cents / 100.0));
            o.put("priceAmount", p.cents / 100.0);
            o.put("priceAmountMicros", p.cents * 10000L);
            o.put("priceCurrencyCode", "USD");
            o.put("unit", p.days + " days");
            o.put("desc", "Or " + p.coins + " coins");
            o.put("btnMsg", vip == null ? "Subscribe" : "Renew");
            JSONArray rights = new JSONArray();
            JSONObject right = new JSONObject(true);
            right.put("icon", "");
            right.put("title", "VIP badge");
            right.put("sub_title", "Shown on your profile for " + p.days + " days");
            rights.add(right);
            o.put("detail_list", rights);
            plans.add(o);
            JSONObject banner = new JSONObject(true);
            banner.put("text", p.title + ": " + o.getString("price") + " or " + p.coins + " coins");
            banners.add(banner);
        }
        JSONObject d = new JSONObject(true);
        d.put("price_list", plans);
        d.put("vip_detail_list", banners);
        d.put("sub_url", GamesApi.H5_HOST + "terms/subscription");
        d.put("service_url", GamesApi.H5_HOST + "terms/service");
        if (vip == null) {
            d.put("vip_type", "0");
            d.put("vip_days", "0");
            d.put("vip_desc", "Become VIP to stand out");
        } else {
            d.put("vip_type", vip[0]);
            d.put("vip_days", String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(
                    java.time.LocalDate.now(), java.time.LocalDate.parse(vip[1]))));
            d.put("vip_desc", "VIP until " + vip[1]);
        }
        return ok(d);
    }

    /** Buys the plan of "type" with coins: the days add to a running membership of the same plan. */
    static JSONObject exchangeVip(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        VipPlan plan = null;
        for (VipPlan p : VIP_PLANS) {
            if (p.type.equals(r.get("type"))) {
                plan = p;
            }
        }
        if (plan == null) {
            return error(StartApi.BAD_INPUT, "Unknown VIP plan");
        }
        synchronized (PayApi.class) {
            if (r.user.coins < plan.coins) {
                return error(LOW_BALANCE, "Not enough coins");
            }
            r.user.coins -= plan.coins;
            record(r.user.uid, -plan.coins, 0, plan.title, false);
            grantVip(r.user.uid, plan);
        }
        return vipPrices(r);
    }

    /** The plan's days add to a running membership of the same plan, else start today. */
    private static synchronized void grantVip(int uid, VipPlan plan) {
        String[] vip = vipOf(uid);
        java.time.LocalDate from = vip != null && vip[0].equals(plan.type)
                ? java.time.LocalDate.parse(vip[1]) : java.time.LocalDate.now();
        VIP.put(uid, new String[]{plan.type, from.plusDays(plan.days).toString()});
    }

    /** One movement of a wallet: coins and beans added (negative when spent), why, and when. */
    private static final class Entry {
        final int uid;
        final int coin;
        final int bean;
        final String msg;
        final boolean recharge;
        final java.time.LocalDateTime time = java.time.LocalDateTime.now();

        Entry(int uid, int coin, int bean, String msg, boolean recharge) {
            this.uid = uid;
            this.coin = coin;
            this.bean = bean;
            this.msg = msg;
            this.recharge = recharge;
        }
    }

    private static final List<Entry> LEDGER = new ArrayList<>();
    private static final int RECORDS_PER_PAGE = 20;

    private static synchronized void record(int uid, int coin, int bean, String msg, boolean recharge) {
        LEDGER.add(new Entry(uid, coin, bean, msg, recharge));
    }

    /** Rows of one page (page from 1) of the list, newest first. */
    private static JSONArray page(List<JSONObject> rows, int page) {
        JSONArray out = new JSONArray();
        int from = (Math.max(page, 1) - 1) * RECORDS_PER_PAGE;
        for (int i = from; i < rows.size() && i < from + RECORDS_PER_PAGE; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** type all, get (coins in), cost (coins out) or pay (recharges); RecordDetails rows. */
    static synchronized JSONObject walletRecord(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String type = r.get("type");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = LEDGER.size() - 1; i >= 0; i--) {
            Entry e = LEDGER.get(i);
            boolean shown = "get".equals(type) ? e.coin > 0 : "cost".equals(type) ? e.coin < 0
                    : "pay".equals(type) ? e.recharge : true;
            if (e.uid != r.user.uid || e.coin == 0 || !shown) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("msg", e.msg);
            o.put("timeline", e.time.withNano(0).toString().replace('T', ' '));
            o.put("coin", e.coin);
            o.put("coin_type", 1);
            rows.add(o);
        }
        return ok(page(rows, r.getInt("page", 1)));
    }

    /** Income by day, newest first: the beans and gold the user's wallet gained or gave that day. */
    static synchronized JSONObject totalCash(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Map<String, int[]> days = new LinkedHashMap<>();
        for (int i = LEDGER.size() - 1; i >= 0; i--) {
            Entry e = LEDGER.get(i);
            if (e.uid == r.user.uid && e.bean != 0) {
                days.computeIfAbsent(e.time.toLocalDate().toString(), k -> new int[1])[0] += e.bean;
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> d : days.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("ymd", d.getKey());
            o.put("bean", d.getValue()[0]);
            o.put("gold", 0);
            rows.add(o);
        }
        return ok(page(rows, r.getInt("page", 1)));
    }

    /** Beans earned (gift income) today, yesterday and this month; gold is not earned here. */
    static synchronized JSONObject myCash(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        java.time.LocalDate today = java.time.LocalDate.now();
        int[] income = new int[3];
        for (Entry e : LEDGER) {
            if (e.uid != r.user.uid || e.bean <= 0) {
                continue;
            }
            java.time.LocalDate day = e.time.toLocalDate();
            if (day.equals(today)) {
                income[0] += e.bean;
            } else if (day.equals(today.minusDays(1))) {
                income[1] += e.bean;
            }
            if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                income[2] += e.bean;
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("yuan", 0);
        String[] names = {"today", "yesterday", "month"};
        for (int i = 0; i < names.length; i++) {
            d.put(names[i], String.valueOf(income[i]));
            d.put(names[i] + "_bean", String.valueOf(income[i]));
            d.put(names[i] + "_gold", "0");
        }
        return ok(d);
    }

    /** The user's gift-bean conversions (done at once, state 1), newest first, with the beans used. */
    static synchronized JSONObject conversions(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = LEDGER.size() - 1; i >= 0; i--) {
            Entry e = LEDGER.get(i);
            if (e.uid == r.user.uid && e.bean < 0) {
                JSONObject o = new JSONObject(true);
                o.put("datetime", e.time.withNano(0).toString().replace('T', ' '));
                o.put("money", String.valueOf(-e.bean));
                o.put("mode", "Coins (" + e.coin + ")");
                o.put("state", 1);
                rows.add(o);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("list", page(rows, r.getInt("page", 1)));
        return ok(d);
    }
}

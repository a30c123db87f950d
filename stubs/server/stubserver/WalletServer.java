// A replacement for the app's backend API (network/RetroRequests), in memory, for runs and tests here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Form-encoded POST at "/endpoint", JSON answers as ServerRequests reads them; GET /img/*.png: a generated icon.
 *  Alone: java stubs/server/stubserver/WalletServer.java [port] [newest version] (default 8742, 127.0.0.1; 1.0);
 *  tests: start(port) / stop(). */
public class WalletServer {
    public static final int DAY_BONUS = 20, INVITE_BONUS = 200, RATE_US_REWARD = 50, PAGE_SIZE = 10;
    /** Statuses ServerRequests.handleServerError knows. */
    static final int BAD_CODE = 2, BAD_SESSION = 4, BAD_INPUT = 60, NO_CREDITS = 191;
    /** Credit history types as ServerRequests.getCreditHistory maps them. */
    static final int H_OWN_OFFER = 17, H_DAY_BONUS = 18, H_MANUAL = 19, H_CODE_USED = 20, H_CODE_OWNER = 21;
    /** RewardsManager.RewardsId name -> {cost from RewardsManager's lists, history type}. */
    static final Map<String, int[]> REWARDS = Map.ofEntries(
            Map.entry("PAYPAL_2", new int[]{2000, 34}), Map.entry("PAYPAL_5", new int[]{5000, 1}),
            Map.entry("PAYPAL_10", new int[]{10000, 2}), Map.entry("PAYPAL_25", new int[]{25000, 3}),
            Map.entry("PAYPAL_50", new int[]{50000, 4}), Map.entry("PAYPAL_100", new int[]{75000, 35}),
            Map.entry("FB_FOLLOWERS_100", new int[]{500, 5}), Map.entry("FB_LIKES_100", new int[]{500, 6}),
            Map.entry("TW_FOLLOWERS_100", new int[]{500, 7}), Map.entry("IG_FOLLOWERS_100", new int[]{500, 8}),
            Map.entry("IG_LIKES_100", new int[]{500, 9}), Map.entry("STEAM_WALLET", new int[]{7000, 24}),
            Map.entry("BITCOIN", new int[]{7500, 25}), Map.entry("G2A_GIFT", new int[]{7500, 26}),
            Map.entry("XBOX_ONE", new int[]{7500, 27}), Map.entry("MONTH_XBOX_LIVE", new int[]{7500, 28}),
            Map.entry("GOOGLE_PLAY", new int[]{7500, 29}), Map.entry("ITUNES", new int[]{7500, 30}),
            Map.entry("AMAZON", new int[]{7500, 31}), Map.entry("PLAYSTATION_STORE", new int[]{7000, 32}),
            Map.entry("PS_MEMBERSHIP", new int[]{7000, 33}));
    static final Set<String> AUTHENTICATED = Set.of("get_settings", "set_settings", "set_click_counter",
            "own_offer_callback", "get_own_offers", "set_stars", "set_invitation_code", "get_credits_history",
            "tracking_country", "get_text", "redeem", "online_callback");

    static final class User {
        final String id, code, invite, name;
        String paypal = "", redeemEmail = "";
        int credits, referrals, totalReward;
        boolean usedCode, stars;
        LocalDate bonusDay;
        final Map<Integer, Integer> paidStages = new HashMap<>(); // clicked offer id -> stages paid so far
        User(String id, String code, String invite, String name) { this.id = id; this.code = code; this.invite = invite; this.name = name; }
    }

    /** The own offers. type 1 pays its credits once (install), type 2 twice (install, then again after the app's wait period). */
    record Offer(int id, int type, int credits, int count, String pkg, String title, String description, String alert) {}
    static final List<Offer> OFFERS = List.of(
            new Offer(1, 1, 100, 500, "com.example.offerapp1", "Puzzle Garden",
                    "Install Puzzle Garden and open it.", "Open the app once after installing it to get your credits."),
            new Offer(2, 2, 150, 300, "com.example.offerapp2", "Step Counter Pro",
                    "Install Step Counter Pro and keep it.", "Credits come twice: on install and again if the app is still installed later."),
            new Offer(3, 1, 60, 200, "com.example.offerapp3", "Recipe Box",
                    "Install Recipe Box and open it.", "Open the app once after installing it to get your credits."));

    /** status 1 (pending, a redeemed reward in process) is shown as processing by CreditHistoryAdapter, 0 as completed. at: unique ms, the paging cursor. */
    record Entry(String user, int amount, int status, int type, boolean reward, long at) {}

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>(), byLogin = new HashMap<>(), byInvite = new HashMap<>();
    private final List<Entry> history = new ArrayList<>();
    private final Map<String, Integer> sponsors = new LinkedHashMap<>();
    private final Map<Integer, Integer> countLeft = new HashMap<>(); // offer id -> installs still paid for
    private int nextId = 1000;
    private long lastAt;
    private String newestVersion = "1.0"; // the manifest's versionName: a current app needs no update

    private WalletServer(int port) throws IOException {
        for (int i = 1; i <= 12; i++) sponsors.put(String.valueOf(i), 1);
        for (Offer o : OFFERS) countLeft.put(o.id(), o.count());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public static WalletServer start(int port) throws IOException {
        WalletServer server = new WalletServer(port);
        server.http.start();
        return server;
    }

    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Switches an offer wall ("1".."12" in get_settings' sponsors) on or off. */
    public synchronized void setSponsor(int id, boolean on) { sponsors.put(String.valueOf(id), on ? 1 : 0); }

    /** The newest app version: get_settings answers need_update 1 to an app whose current_app_version is older. */
    public synchronized void setNewestVersion(String version) { newestVersion = version; }

    public static void main(String[] args) throws IOException {
        WalletServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8742);
        if (args.length > 1) server.setNewestVersion(args[1]);
        System.out.println("WalletServer (stand-in for the app's backend) listening on " + server.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.hashCode()));
                return;
            }
            String answer = null;
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean proxy = ex.getRequestHeaders().containsKey("Via") || ex.getRequestHeaders().containsKey("X-Forwarded-For");
                answer = answer(path.substring(1), form, proxy);
            }
            if (answer == null) send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String answer(String name, Map<String, String> f, boolean proxy) {
        if (name.equals("check_proxy_before_reg")) return ok(map("proxy", proxy ? 1 : 0));
        if (name.equals("user_registration")) return register(f.get("type"), f.get("social_access_token"));
        if (!AUTHENTICATED.contains(name)) return null;
        User u = users.get(f.get("id"));
        if (u == null || !u.code.equals(f.get("verifying_code")))
            return error(BAD_SESSION, "Your session is no longer valid. Please log in again.");
        return switch (name) {
            case "get_settings" -> settings(u, f.get("current_app_version"));
            case "set_settings" -> setSettings(u, f.get("paypal_acc"), f.get("redeem_email"));
            case "set_invitation_code" -> useInvitation(u, f.get("invitation_code"));
            case "get_own_offers" -> ownOffers();
            case "set_click_counter" -> click(u, offer(f.get("offer_id")));
            case "own_offer_callback" -> payOffer(u, offer(f.get("offer_id")));
            case "set_stars" -> rateUs(u);
            case "redeem" -> redeem(u, f.get("type"), f.get("content"));
            case "get_credits_history" -> history(u, number(f.get("timestamp")), f.get("history_type"));
            case "get_text" -> ok(map("text", "1".equals(f.get("type")) ? faq() : terms()));
            case "tracking_country" -> ok(map("proxy", proxy ? 1 : 0));
            default -> ok(map()); // online_callback
        };
    }

    private String register(String type, String token) {
        if (!("1".equals(type) || "2".equals(type)) || token == null || token.isBlank())
            return error(BAD_INPUT, "A login type (1 Facebook, 2 Google) and a social_access_token are needed.");
        User u = byLogin.get(type + ":" + token);
        if (u == null) {
            String id = String.valueOf(++nextId), invite;
            do invite = randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6); while (byInvite.containsKey(invite));
            u = new User(id, randomString("0123456789abcdef", 32), invite, ("1".equals(type) ? "Facebook" : "Google") + " user " + id);
            users.put(id, u);
            byLogin.put(type + ":" + token, u);
            byInvite.put(invite, u);
        }
        return ok(map("id", u.id, "verifying_code", u.code));
    }

    private String settings(User u, String appVersion) {
        boolean dayBonus = !LocalDate.now().equals(u.bonusDay);
        if (dayBonus) { u.bonusDay = LocalDate.now(); earn(u, DAY_BONUS, H_DAY_BONUS); } // the app shows it and subtracts 20
        return ok(map("total_credits", u.credits, "invitation_code", u.invite, "paypal_acc", u.paypal,
                "user_name", u.name, "user_email", "", "user_photo_url", baseUrl() + "img/user" + u.id + ".png",
                "redeem_email", u.redeemEmail, "used_invitation_code", u.usedCode, "set_stars", u.stars ? 1 : 0,
                "fraud_check", 0, "social_reward", 1, "gift_card_reward", 1, "referrals", u.referrals,
                "total_reward", u.totalReward, "day_bonus", dayBonus, "sponsors", new LinkedHashMap<>(sponsors),
                "need_update", older(appVersion, newestVersion) ? 1 : 0));
    }

    /** Dotted numbers compared part by part, a missing or unreadable part counting as 0: "1.9" is older than "1.10". */
    static boolean older(String version, String than) {
        String[] a = String.valueOf(version).split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private String setSettings(User u, String paypal, String redeemEmail) {
        if (paypal == null && redeemEmail == null) return error(BAD_INPUT, "Send paypal_acc or redeem_email.");
        if (paypal != null) u.paypal = paypal.trim();
        if (redeemEmail != null) u.redeemEmail = redeemEmail.trim();
        return ok(map("paypal_acc", u.paypal, "redeem_email", u.redeemEmail));
    }

    private String useInvitation(User u, String code) {
        User owner = code == null ? null : byInvite.get(code.trim().toUpperCase(Locale.ROOT));
        if (u.usedCode || owner == null || owner == u) return error(BAD_CODE, "Invalid invitation code.");
        u.usedCode = true;
        owner.referrals++;
        earn(u, INVITE_BONUS, H_CODE_USED);
        earn(owner, INVITE_BONUS, H_CODE_OWNER);
        return ok(map("total_credits", u.credits));
    }

    private String ownOffers() {
        List<Object> list = new ArrayList<>();
        for (Offer o : OFFERS) {
            if (countLeft.get(o.id()) <= 0) continue;
            list.add(map("offer_id", o.id(), "img_url", baseUrl() + "img/offer" + o.id() + ".png",
                    "apk_url", "https://play.google.com/store/apps/details?id=" + o.pkg(), "title", o.title(),
                    "count_left", countLeft.get(o.id()), "credits", o.credits(), "description", o.description(),
                    "description_alert", o.alert(), "package", o.pkg(), "type", o.type()));
        }
        return json(map("status", 0, "data", list));
    }

    private String click(User u, Offer o) {
        if (o == null) return error(BAD_INPUT, "Unknown offer.");
        u.paidStages.putIfAbsent(o.id(), 0);
        return ok(map("offer_id", o.id()));
    }

    private String payOffer(User u, Offer o) {
        Integer paid = o == null ? null : u.paidStages.get(o.id());
        if (paid == null) return error(BAD_INPUT, "This offer was not started.");
        if (paid >= o.type()) return error(BAD_INPUT, "This offer was already paid."); // stages = type
        u.paidStages.put(o.id(), paid + 1);
        if (paid == 0) countLeft.merge(o.id(), -1, Integer::sum);
        earn(u, o.credits(), H_OWN_OFFER);
        return ok(map("total_credits", u.credits, "reward_amount", o.credits()));
    }

    private String rateUs(User u) {
        int reward = u.stars ? 0 : RATE_US_REWARD;
        if (!u.stars) { u.stars = true; earn(u, reward, H_MANUAL); } // once per user; later calls pay 0
        return ok(map("total_credits", u.credits, "reward_amount", reward));
    }

    private String redeem(User u, String type, String content) {
        int[] reward = type == null ? null : REWARDS.get(type);
        if (reward == null || content == null || content.isBlank()) return error(BAD_INPUT, "Unknown reward or no account given.");
        if (u.credits < reward[0]) return error(NO_CREDITS, "Not enough credits.");
        u.credits -= reward[0];
        u.totalReward += reward[0];
        history.add(new Entry(u.id, reward[0], 1, reward[1], true, nextAt()));
        return ok(map("total_credits", u.credits));
    }

    /** Newest first, PAGE_SIZE a page. Cursor 0 (the app's first page): from the newest, else entries older than it.
     *  last_timestamp: the page's last entry's time in ms (exact even within one second), -1 after the last page. */
    private String history(User u, long cursor, String historyType) {
        List<Object> page = new ArrayList<>();
        long last = -1, pageEnd = 0;
        for (int i = history.size() - 1; i >= 0; i--) {
            Entry e = history.get(i);
            if (!e.user.equals(u.id) || (cursor > 0 && e.at >= cursor)) continue;
            if ("1".equals(historyType) && !e.reward || "2".equals(historyType) && e.reward) continue;
            if (page.size() == PAGE_SIZE) { last = pageEnd; break; } // more left: next page starts below pageEnd
            page.add(map("amount", e.amount, "status", e.status, "timestamp", e.at / 1000, "type", e.type));
            pageEnd = e.at;
        }
        return json(map("status", 0, "data", page, "last_timestamp", last));
    }

    private String faq() {
        int cheapest = REWARDS.values().stream().mapToInt(r -> r[0]).min().orElse(0);
        return "<h3>FAQ</h3><ol><li><b>How do I earn credits?</b> Try the apps under Offers; each offer shows what it pays.</li>"
                + "<li><b>Daily bonus?</b> " + DAY_BONUS + " credits on your first visit each day.</li>"
                + "<li><b>Invitation codes?</b> You and the friend whose code you enter both get " + INVITE_BONUS + " credits.</li>"
                + "<li><b>When can I redeem?</b> Rewards start at " + cheapest + " credits.</li></ol>";
    }

    private String terms() {
        return "<h3>Terms</h3><ul><li>One account per person and device.</li>"
                + "<li>Credits from offers are paid only for apps installed through the app, once per offer stage.</li>"
                + "<li>Redeemed rewards are processed by hand and may take a few days.</li>"
                + "<li>Accounts using proxies or fraud lose their credits.</li></ul>";
    }

    private void earn(User u, int amount, int type) {
        u.credits += amount;
        history.add(new Entry(u.id, amount, 0, type, false, nextAt()));
    }
    private long nextAt() { return lastAt = Math.max(System.currentTimeMillis(), lastAt + 1); }

    private Offer offer(String id) {
        return OFFERS.stream().filter(o -> String.valueOf(o.id()).equals(id)).findFirst().orElse(null);
    }

    private String randomString(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private static long number(String s) { try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; } }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---- JSON, written by hand ----
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(Map<String, Object> data) { return json(map("status", 0, "data", data)); }
    private static String error(int status, String message) { return json(map("status", status, "errorMessage", message)); }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringJoiner j;
        if (v instanceof Map<?, ?> m) {
            j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(quote(k.toString()) + ":" + json(x)));
        } else if (v instanceof List<?> l) {
            j = new StringJoiner(",", "[", "]");
            l.forEach(x -> j.add(json(x)));
        } else return quote(v.toString());
        return j.toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    // ---- a 96x96 one-colour PNG, colour from the seed ----
    static byte[] png(int seed) throws IOException {
        int size = 96;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array()); out.write(t); out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

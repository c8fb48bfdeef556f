/*
 * Stand-in for the app's own backend (api.example, app.example and server.example), written from the
 * app's calls in Helpers/API.java and its callers: the sign-in landing /site/inst that sets the session
 * cookies, users and guests, likes, the liked posts on the map, events, the shop, referrals, statistics
 * and push ids. Answers are JSON arrays of objects, as the app's Gson callbacks and Parsers read them.
 * State lives in memory, seeded from data/backend.json and the posts of data/instagram.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend implements HttpHandler {
    public static class User {
        public int id;
        public String login, image, token;
        public int visit, status_ads, status_time_ago, count_refs, count_coins;
        /** The user who referred this one, once counted. */
        public Integer refFather;
    }

    /** A liked Instagram post on the map, added by its first liker. */
    public static class Mark {
        public int id, type, created, id_add_user;
        public String id_post_inst, image, body, link_inst, login_author_inst, avatar_author_inst;
        public double lat, lng;
        public final Set<Integer> likers = new LinkedHashSet<>();

        /** From zoom 13 - lvl on: a post with one like shows from zoom 11, each like three zoom steps further out. */
        int lvl() {
            return Math.min(13, 3 * likers.size() - 1);
        }
    }

    public static class Event {
        public int id, owner, start;
        public String text;
        public double lat, lng;
        public final Set<Integer> subs = new LinkedHashSet<>();
    }

    public static class Session {
        public final int user;
        public final String identity;

        Session(int user, String identity) {
            this.user = user;
            this.identity = identity;
        }
    }

    private final Gson gson = new Gson();
    /** Users by id; guests have negative ids. */
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Sessions by their PHPSESSID cookie; the _identity cookie must match. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Liked posts by Instagram post id. */
    public final Map<String, Mark> marks = new LinkedHashMap<>();
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    /** Bodies posted to /stat/ses, /stat/liveApp and /stat/installs, by the last path part. */
    public final Map<String, List<Map<String, String>>> stats = new HashMap<>();
    /** The last /notif/setgcm body (gcm, timezone) by user id. */
    public final Map<Integer, Map<String, String>> gcm = new HashMap<>();
    /** The store's record of paid purchases, purchase token -> sku; empty, as the store stand-in takes no payment. */
    public final Map<String, String> paidPurchases = new HashMap<>();
    /** Purchase tokens already credited. */
    public final Set<String> credited = new HashSet<>();
    public int priceOne, priceTwo;
    /** Coins per store sku. */
    public final Map<String, Integer> coins = new HashMap<>();
    private final String appAccount;
    private String appToken;
    private int lastUser, lastGuest, lastMark, lastEvent;

    public Backend() throws IOException {
        JsonObject data = read("backend.json");
        priceOne = data.get("price_one").getAsInt();
        priceTwo = data.get("price_two").getAsInt();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("coins").entrySet()) {
            coins.put(e.getKey(), e.getValue().getAsInt());
        }
        appAccount = data.get("app_account").getAsString();
        Map<String, JsonObject> accounts = new HashMap<>();
        for (JsonElement a : read("instagram.json").getAsJsonArray("accounts")) {
            accounts.put(a.getAsJsonObject().get("username").getAsString(), a.getAsJsonObject());
        }
        Map<String, Integer> ids = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = signUp(u.get("login").getAsString(), Instagram.IMG + accounts.get(u.get("login").getAsString()).get("profile_picture").getAsString());
            user.count_coins = u.get("count_coins").getAsInt();
            user.status_ads = u.has("status_ads") ? u.get("status_ads").getAsInt() : 0;
            user.status_time_ago = u.has("status_time_ago") ? u.get("status_time_ago").getAsInt() : 0;
            ids.put(user.login, user.id);
        }
        Map<String, JsonObject> media = new HashMap<>();
        for (JsonObject m : new Instagram().media) {
            media.put(m.get("id").getAsString(), m);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            for (JsonElement like : e.getAsJsonObject().getAsJsonArray("likes")) {
                JsonObject m = media.get(like.getAsString());
                Map<String, String> post = new HashMap<>();
                post.put("id_post_inst", like.getAsString());
                post.put("image", m.getAsJsonObject("images").getAsJsonObject("standard_resolution").get("url").getAsString());
                post.put("lat", m.getAsJsonObject("location").get("latitude").getAsString());
                post.put("lng", m.getAsJsonObject("location").get("longitude").getAsString());
                post.put("body", m.get("caption").isJsonNull() ? "-" : m.getAsJsonObject("caption").get("text").getAsString());
                post.put("created", m.get("created_time").getAsString());
                post.put("link_inst", m.get("link").getAsString());
                post.put("login_author_inst", m.getAsJsonObject("user").get("username").getAsString());
                post.put("avatar_author_inst", m.getAsJsonObject("user").get("profile_picture").getAsString());
                like(users.get(ids.get(e.getAsJsonObject().get("login").getAsString())), post);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            Event event = new Event();
            event.id = ++lastEvent;
            event.owner = ids.get(o.get("owner").getAsString());
            event.text = o.get("text").getAsString();
            event.lat = o.get("lat").getAsDouble();
            event.lng = o.get("lng").getAsDouble();
            event.start = (int) (now + o.get("start_hours").getAsLong() * 3600);
            for (JsonElement s : o.getAsJsonArray("subs")) {
                event.subs.add(ids.get(s.getAsString()));
            }
            events.put(event.id, event);
        }
    }

    private static JsonObject read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(Server.DATA, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private User signUp(String login, String image) {
        User user = new User();
        user.id = ++lastUser;
        user.login = login;
        user.image = image;
        users.put(user.id, user);
        return user;
    }

    /** Toggles the user's like of a post; true if it is liked now. */
    private boolean like(User user, Map<String, String> post) {
        Mark mark = marks.get(post.get("id_post_inst"));
        if (mark == null) {
            mark = new Mark();
            mark.id = ++lastMark;
            mark.id_add_user = user.id;
            mark.id_post_inst = post.get("id_post_inst");
            mark.image = post.get("image");
            mark.body = post.get("body");
            mark.link_inst = post.get("link_inst");
            mark.login_author_inst = post.get("login_author_inst");
            mark.avatar_author_inst = post.get("avatar_author_inst");
            mark.lat = Double.parseDouble(post.get("lat"));
            mark.lng = Double.parseDouble(post.get("lng"));
            mark.created = Integer.parseInt(post.get("created"));
            marks.put(mark.id_post_inst, mark);
        }
        if (mark.likers.remove(user.id)) {
            if (mark.likers.isEmpty()) {
                marks.remove(mark.id_post_inst);
            }
            return false;
        }
        mark.likers.add(user.id);
        return true;
    }

    public int countLikes(User user) {
        int n = 0;
        for (Mark mark : marks.values()) {
            n += mark.likers.contains(user.id) ? 1 : 0;
        }
        return n;
    }

    /** The PHPSESSID of the request's cookies if it names a session whose _identity cookie matches, or null. */
    String session(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        Session session = sessions.get(cookies.get("PHPSESSID"));
        return session == null || !session.identity.equals(cookies.get("_identity")) ? null : cookies.get("PHPSESSID");
    }

    private Map<String, Object> profile(User user) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", user.id);
        p.put("login", user.login);
        p.put("image", user.image);
        p.put("token", user.token);
        p.put("visit", user.visit);
        p.put("status_ads", user.status_ads);
        p.put("status_time_ago", user.status_time_ago);
        p.put("count_likes", countLikes(user));
        p.put("count_refs", user.count_refs);
        p.put("count_coins", user.count_coins);
        return p;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void answer(HttpExchange exchange, int code, Object... objects) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Object o : objects) {
            list.add(o);
        }
        Http.json(exchange, code, gson.toJson(list));
    }

    private static Integer number(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = Http.query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement body = new JsonParser().parse(new String(Http.body(exchange), StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    in.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
            }
        }
        String sid = session(exchange);
        User me = sid == null ? null : users.get(sessions.get(sid).user);
        String id = in.containsKey("id_notif") ? in.get("id_notif") : in.get("id");
        Event event = id == null ? null : events.get(number(id));
        switch (path) {
            case "/site/inst":
                if (String.valueOf(exchange.getRequestHeaders().getFirst("Host")).startsWith("app.example")) {
                    // the web front hands the sign-in code on to the API host, where the session cookies belong
                    Http.redirect(exchange, "http://api.example" + exchange.getRequestURI());
                    return;
                }
                JsonObject grant = in.get("code") == null ? null : instagram().accessToken(in.get("code"));
                if (grant == null) {
                    Http.send(exchange, 400, "text/html; charset=utf-8", "<html><body>Sign-in failed</body></html>");
                    return;
                }
                JsonObject account = grant.getAsJsonObject("user");
                String login = account.get("username").getAsString();
                User user = null;
                for (User u : users.values()) {
                    user = u.id > 0 && u.login.equals(login) ? u : user;
                }
                if (user == null) {
                    user = signUp(login, null);
                }
                user.image = account.get("profile_picture").getAsString();
                user.token = grant.get("access_token").getAsString();
                String newSid = Instagram.random();
                String identity = Instagram.random();
                sessions.put(newSid, new Session(user.id, identity));
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + newSid + "; path=/");
                exchange.getResponseHeaders().add("Set-Cookie", "_identity=" + identity + "; path=/");
                Http.send(exchange, 200, "text/html; charset=utf-8", "<html><body>Signed in as " + login + "</body></html>");
                return;
            case "/user/guest":
                User guest = id == null ? null : users.get(number(id));
                if (guest == null || guest.id > 0) {
                    guest = new User();
                    guest.id = -++lastGuest;
                    guest.login = "guest";
                    guest.image = Instagram.IMG + "avatar-guest.png";
                    if (appToken == null) {
                        appToken = instagram().grant(appAccount);
                    }
                    guest.token = appToken;
                    users.put(guest.id, guest);
                }
                answer(exchange, 200, profile(guest));
                return;
            case "/user/byId":
                User other = users.get(number(in.get("id_now_user")));
                if (other == null || other.id < 0) {
                    answer(exchange, 404);
                } else {
                    answer(exchange, 200, map("id", other.id, "login", other.login, "image", other.image, "count_likes", countLikes(other)));
                }
                return;
            case "/site/logout":
                sessions.remove(sid);
                answer(exchange, 200, map("exit", 1));
                return;
            case "/map":
                double lat = Double.parseDouble(in.get("lat"));
                double lng = Double.parseDouble(in.get("lng"));
                int zoom = Integer.parseInt(in.get("zoom"));
                // the posts of a level the zoom shows, in about one and a half screen widths around the camera
                double span = 540.0 / (1 << Math.max(0, Math.min(zoom, 21)));
                Integer byUser = number(in.get("byUser"));
                List<Object> posts = new ArrayList<>();
                for (Mark m : marks.values()) {
                    double dLng = Math.abs(((m.lng - lng) % 360 + 540) % 360 - 180);
                    if (m.lvl() >= 13 - zoom && Math.abs(m.lat - lat) <= span && dLng <= span && (byUser == null || m.likers.contains(byUser))) {
                        posts.add(map("id", m.id, "id_post_inst", m.id_post_inst, "type", m.type, "count_likes", m.likers.size(), "lvl", m.lvl(),
                                "like_now_user", me != null && m.likers.contains(me.id) ? 1 : 0, "login_add_user", users.get(m.id_add_user).login,
                                "body", m.body, "image", m.image, "lat", m.lat, "lng", m.lng, "id_add_user", m.id_add_user, "link_inst", m.link_inst,
                                "login_author_inst", m.login_author_inst, "avatar_author_inst", m.avatar_author_inst, "created", m.created));
                    }
                }
                Http.json(exchange, 200, gson.toJson(posts));
                return;
            case "/stat/ses":
            case "/stat/liveApp":
            case "/stat/installs":
                String name = path.substring("/stat/".length());
                if (!stats.containsKey(name)) {
                    stats.put(name, new ArrayList<Map<String, String>>());
                }
                stats.get(name).add(in);
                answer(exchange, 200, map("status", 1));
                return;
            case "/notif/setgcm":
                Integer holder = me != null ? Integer.valueOf(me.id) : number(in.get("id"));
                if (holder == null || !users.containsKey(holder)) {
                    answer(exchange, 403);
                } else {
                    gcm.put(holder, in);
                    answer(exchange, 200, map("status", 1));
                }
                return;
            default:
                break;
        }
        // the rest is for signed-in users only
        if (me == null) {
            answer(exchange, 403);
            return;
        }
        switch (path) {
            case "/user":
                me.visit++;
                answer(exchange, 200, profile(me));
                break;
            case "/doLike":
                boolean liked = like(me, in);
                Mark mark = marks.get(in.get("id_post_inst"));
                answer(exchange, 200, map("req", liked ? "addLike" : "deleteLike", "count_likes", mark == null ? 0 : mark.likers.size()));
                break;
            case "/eventNotif":
                List<Event> list = new ArrayList<>(events.values());
                list.sort((a, b) -> Integer.compare(a.start, b.start));
                List<Object> rows = new ArrayList<>();
                for (Event e : list) {
                    // 0 the user's own event, 1 one the user follows, 2 any other
                    int type = e.owner == me.id ? 0 : e.subs.contains(me.id) ? 1 : 2;
                    rows.add(map("id", e.id, "type", type, "lat", e.lat, "lng", e.lng, "text", e.text, "start", e.start, "count_subs", e.subs.size()));
                }
                Http.json(exchange, 200, gson.toJson(rows));
                break;
            case "/eventNotif/addNew":
                // an id names the event to edit; none (or 0) adds one
                if (number(id) != null && number(id) != 0 && (event == null || event.owner != me.id)) {
                    answer(exchange, 200, map("status", 0));
                    break;
                }
                if (event == null) {
                    event = new Event();
                    event.id = ++lastEvent;
                    event.owner = me.id;
                    events.put(event.id, event);
                }
                event.text = in.get("text");
                event.lat = Double.parseDouble(in.get("lat"));
                event.lng = Double.parseDouble(in.get("lng"));
                event.start = Integer.parseInt(in.get("start"));
                answer(exchange, 200, map("status", 1, "id", event.id));
                break;
            case "/eventNotif/delete":
                boolean own = event != null && event.owner == me.id;
                if (own) {
                    events.remove(event.id);
                }
                answer(exchange, 200, map("status", own ? 1 : 0));
                break;
            case "/eventNotif/subs":
                if (event == null) {
                    answer(exchange, 404);
                    break;
                }
                boolean subscribed = event.subs.add(me.id) || !event.subs.remove(me.id);
                answer(exchange, 200, map("subs", subscribed ? 1 : 0, "count_subs", event.subs.size()));
                break;
            case "/donat/shop":
                answer(exchange, 200, map("balance", me.count_coins, "price_one", priceOne, "price_two", priceTwo));
                break;
            case "/donat/buy":
                // 1 unlocks the time-ago slider, 2 turns the ads off
                int price = "1".equals(in.get("type")) ? priceOne : "2".equals(in.get("type")) ? priceTwo : -1;
                if (price < 0 || me.count_coins < price) {
                    answer(exchange, 200, map("status", 0, "balance", me.count_coins));
                    break;
                }
                me.count_coins -= price;
                if ("1".equals(in.get("type"))) {
                    me.status_time_ago = 1;
                } else {
                    me.status_ads = 1;
                }
                answer(exchange, 200, map("status", 1, "balance", me.count_coins));
                break;
            case "/donat/market":
                String token = in.get("token");
                boolean verified = token != null && in.get("sku") != null && in.get("sku").equals(paidPurchases.get(token))
                        && coins.containsKey(in.get("sku")) && credited.add(token);
                if (verified) {
                    me.count_coins += coins.get(in.get("sku"));
                }
                answer(exchange, 200, map("status", verified ? 1 : 0, "balance", me.count_coins));
                break;
            case "/ref":
                User father = users.get(number(in.get("id_shared_user")));
                boolean counted = father != null && father.id > 0 && father != me && me.refFather == null;
                if (counted) {
                    father.count_refs++;
                    me.refFather = father.id;
                }
                answer(exchange, 200, map("status", counted ? 1 : 0));
                break;
            default:
                answer(exchange, 404);
                break;
        }
    }

    private static Instagram instagram() {
        return Server.handler("api.instagram.com");
    }
}

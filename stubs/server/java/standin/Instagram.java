/*
 * Stand-in for Instagram (api.instagram.com and instagram.com), written from the app's calls: the
 * sign-in page /oauth/authorize, which gives the redirect_uri a code for the account signed in to the
 * browser; the code's exchange for an access token (called by Backend in process); /v1/media/search over
 * the posts of data/instagram.json; the placeholder pictures of data/img; the profile and post pages
 * the app's links open. Codes and tokens live in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Instagram implements HttpHandler {
    static final String IMG = "https://api.instagram.com/img/";
    /** Posts are dated back from this moment by their age_minutes. */
    static final long NOW = System.currentTimeMillis() / 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The accounts by username, in the form the API gives a user. */
    final Map<String, JsonObject> accounts = new HashMap<>();
    /** The posts in the API's media form, newest first. */
    public final List<JsonObject> media = new ArrayList<>();
    /** The account the sign-in page signs in, as if it were signed in to the browser. */
    public volatile String account = "traveller";
    /** How many /v1/media/search requests have come. */
    public volatile int searches;
    /** Codes given to redirect_uri, not yet exchanged: code -> username. */
    public final Map<String, String> codes = new HashMap<>();
    /** Access tokens given out: token -> username. */
    public final Map<String, String> tokens = new HashMap<>();

    public Instagram() throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File(Server.DATA, "instagram.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject user = a.getAsJsonObject();
            user.addProperty("profile_picture", IMG + user.get("profile_picture").getAsString());
            accounts.put(user.get("username").getAsString(), user);
        }
        for (JsonElement p : data.getAsJsonArray("posts")) {
            JsonObject post = p.getAsJsonObject();
            long created = NOW - post.get("age_minutes").getAsLong() * 60;
            JsonObject m = new JsonObject();
            m.addProperty("id", post.get("id").getAsString());
            m.addProperty("type", post.get("type").getAsString());
            m.add("tags", post.get("tags"));
            JsonObject location = new JsonObject();
            location.add("latitude", post.get("lat"));
            location.add("longitude", post.get("lng"));
            location.add("name", post.get("place"));
            m.add("location", location);
            m.addProperty("link", "https://instagram.com/p/" + post.get("code").getAsString() + "/");
            JsonElement caption = JsonNull.INSTANCE;
            if (!post.get("caption").isJsonNull()) {
                JsonObject c = new JsonObject();
                c.add("text", post.get("caption"));
                c.addProperty("created_time", created);
                caption = c;
            }
            m.add("caption", caption);
            JsonObject image = new JsonObject();
            image.addProperty("url", IMG + post.get("image").getAsString());
            image.addProperty("width", 160);
            image.addProperty("height", 160);
            JsonObject images = new JsonObject();
            images.add("thumbnail", image);
            images.add("standard_resolution", image);
            m.add("images", images);
            m.addProperty("created_time", created);
            m.add("user", accounts.get(post.get("user").getAsString()));
            media.add(m);
        }
        media.sort((a, b) -> Long.compare(b.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
    }

    static String random() {
        return new BigInteger(130, RANDOM).toString(32);
    }

    /** A new access token for an account, as the API grants one to an app. */
    public synchronized String grant(String username) {
        String token = accounts.get(username).get("id").getAsString() + "." + random();
        tokens.put(token, username);
        return token;
    }

    /** The code's exchange (once) for an access token and its account, as /oauth/access_token answers it; null if unknown. */
    public synchronized JsonObject accessToken(String code) {
        String username = codes.remove(code);
        if (username == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", grant(username));
        answer.add("user", accounts.get(username));
        return answer;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = Http.query(exchange);
        if (path.startsWith("/img/")) {
            File file = new File(Server.DATA, "img/" + new File(path).getName());
            if (file.isFile()) {
                Http.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                Http.send(exchange, 404, "text/plain", "not found");
            }
        } else if (path.startsWith("/oauth/authorize")) {
            String redirect = q.get("redirect_uri");
            if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
                Http.json(exchange, 400, "{\"code\":400,\"error_type\":\"OAuthException\",\"error_message\":"
                        + "\"You must include a valid client_id, response_type, and redirect_uri parameters\"}");
                return;
            }
            String code = random();
            codes.put(code, account);
            Http.redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        } else if (path.equals("/v1/media/search")) {
            searches++;
            if (!tokens.containsKey(q.get("access_token"))) {
                Http.json(exchange, 400, "{\"meta\":{\"error_type\":\"OAuthAccessTokenException\",\"code\":400,"
                        + "\"error_message\":\"The access_token provided is invalid.\"}}");
                return;
            }
            double lat = Double.parseDouble(q.get("lat"));
            double lng = Double.parseDouble(q.get("lng"));
            double distance = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : 1000;
            long max = q.containsKey("max_timestamp") ? Long.parseLong(q.get("max_timestamp")) : Long.MAX_VALUE;
            JsonArray data = new JsonArray();
            for (JsonObject m : media) {
                JsonObject at = m.getAsJsonObject("location");
                if (m.get("created_time").getAsLong() <= max
                        && meters(lat, lng, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()) <= distance) {
                    data.add(m);
                }
            }
            JsonObject answer = new JsonObject();
            JsonObject meta = new JsonObject();
            meta.addProperty("code", 200);
            answer.add("meta", meta);
            answer.add("data", data);
            Http.json(exchange, 200, answer.toString());
        } else {
            // instagram.com: /p/CODE/ is a post's page, /USERNAME a profile's
            String name = path.replaceAll("^/(p/)?|/$", "");
            String title = null;
            String picture = null;
            for (JsonObject m : media) {
                if (m.get("link").getAsString().endsWith("/p/" + name + "/")) {
                    title = m.get("caption").isJsonNull() ? "" : m.getAsJsonObject("caption").get("text").getAsString();
                    picture = m.getAsJsonObject("images").getAsJsonObject("standard_resolution").get("url").getAsString();
                }
            }
            if (accounts.containsKey(name)) {
                title = accounts.get(name).get("full_name").getAsString() + " (@" + name + ")";
                picture = accounts.get(name).get("profile_picture").getAsString();
            }
            if (title == null) {
                Http.send(exchange, 404, "text/html; charset=utf-8", "<html><body>Page not found</body></html>");
            } else {
                Http.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><img src=\"" + picture + "\"><p>" + title.replace("<", "&lt;") + "</p></body></html>");
            }
        }
    }

    /** Distance on the globe in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}

/*
 * Part of the stand-in server (see Server): stands in for the myTarget ad server (ad.mytarget.example).
 * GET /mobile/<slot>/ answers the slot's ad from data/mytarget-slots.json as
 * {"session", "ttl", "banner": {"title", "text", "image"}}, or 204 (no ad) for an unknown slot;
 * GET /img/<slot>.png serves the slot's image. Every request path is kept in requests.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MyTargetAds implements HttpHandler {
    private static final Pattern AD = Pattern.compile("/mobile/(\\d+)/");
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)\\.png");

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final JsonObject slots;
    private final AtomicInteger sessions = new AtomicInteger();

    public MyTargetAds() throws IOException {
        byte[] data = Files.readAllBytes(new File(Server.DATA, "mytarget-slots.json").toPath());
        slots = new JsonParser().parse(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Matcher ad = AD.matcher(path);
        Matcher image = IMAGE.matcher(path);
        if (ad.matches()) {
            JsonObject slot = slots.getAsJsonObject(ad.group(1));
            if (slot == null) {
                Http.send(exchange, 204, "application/json", "");
                return;
            }
            JsonObject banner = new JsonObject();
            banner.addProperty("title", slot.get("title").getAsString());
            banner.addProperty("text", slot.get("text").getAsString());
            banner.addProperty("image", (exchange instanceof HttpsExchange ? "https" : "http")
                    + "://ad.mytarget.example/img/" + ad.group(1) + ".png");
            JsonObject answer = new JsonObject();
            answer.addProperty("session", ad.group(1) + "-" + sessions.incrementAndGet());
            answer.addProperty("ttl", slot.get("ttl").getAsInt());
            answer.add("banner", banner);
            Http.json(exchange, 200, answer.toString());
        } else if (image.matches() && slots.has(image.group(1))) {
            Http.send(exchange, 200, "image/png",
                    Base64.getDecoder().decode(slots.getAsJsonObject(image.group(1)).get("image").getAsString()));
        } else {
            Http.send(exchange, 404, "text/plain", "not found");
        }
    }
}

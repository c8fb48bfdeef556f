/*
 * Stands in for the ad mediation's credentials server (api.adnetwork.example, see Server): GET
 * /sdk/credentials, to the HTTP basic auth id:password of the app's key (the manifest's
 * adtoapp.sdk.key), answers the providers JSON of data/adnetwork-providers.json, which the SDK's
 * banner and interstitial parsers read; any other auth gets 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public final class AdNetwork implements HttpHandler {
    /** The key the manifest gives as adtoapp.sdk.key. */
    private static final String KEY = "instmap-app:instmap-secret";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/sdk/credentials")) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String auth = "Basic " + Base64.getEncoder().encodeToString(KEY.getBytes(StandardCharsets.UTF_8));
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"sdk\"");
            Http.send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        Http.json(exchange, 200, new String(Files.readAllBytes(new File(Server.DATA, "adnetwork-providers.json").toPath()), StandardCharsets.UTF_8));
    }
}

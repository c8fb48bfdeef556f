/*
 * Part of the stand-in server (see Server): stands in for Metrica's report endpoint
 * (report.metrica.example). POST /report takes a JSON report {"api_key", "sessions": [...],
 * "events": [...]}, keeps it in reports and answers 200 {"accepted": <number of events>};
 * a report that is not JSON or has no api_key gets 400.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MetricaReports implements HttpHandler {
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/report".equals(exchange.getRequestURI().getPath())) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        JsonObject report;
        try {
            report = new JsonParser().parse(new String(Http.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            report = null;
        }
        if (report == null || !report.has("api_key") || !report.has("events")) {
            Http.send(exchange, 400, "text/plain", "bad report");
            return;
        }
        reports.add(report);
        Http.json(exchange, 200, "{\"accepted\":" + report.getAsJsonArray("events").size() + "}");
    }
}

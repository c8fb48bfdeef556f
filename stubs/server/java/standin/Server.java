/*
 * Stand-in for every server the app and its SDKs reach (the app's backend, Instagram's API, the ad
 * mediation credentials server, the myTarget ad server, Metrica's report endpoint): one HTTP server on
 * 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443, each request routed by its Host header.
 * stubs/hosts points those names at this machine; tools/certificate.sh makes the https key.
 * State lives in memory; data files are read from stubs/server/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
    public static final File DATA = new File("stubs/server/data");
    /** The loopback address to listen on; the hosts file given to the JVM must point the names there. */
    private static final String IP = System.getProperty("standin.ip", "127.0.0.1");

    private static HttpServer http;
    private static HttpsServer https;
    private static final Map<String, HttpHandler> HOSTS = new HashMap<>();

    private Server() {
    }

    /** Starts both servers once; later calls keep the running ones and their state. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Backend backend = new Backend();
        HOSTS.put("api.example", backend);
        HOSTS.put("app.example", backend);
        HOSTS.put("server.example", backend);
        HOSTS.put("api.instagram.com", new Instagram());
        HOSTS.put("instagram.com", new Instagram());
        HOSTS.put("api.adnetwork.example", new AdNetwork());
        HOSTS.put("ad.mytarget.example", new MyTargetAds());
        HOSTS.put("report.metrica.example", new MetricaReports());

        HttpHandler router = Server::route;
        http = HttpServer.create(new InetSocketAddress(IP, 80), 50);
        http.createContext("/", router);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(IP, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", router);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
            HOSTS.clear();
        }
    }

    /** The handler serving a host name, so tests can look at its state. */
    @SuppressWarnings("unchecked")
    public static <T extends HttpHandler> T handler(String host) {
        return (T) HOSTS.get(host);
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : HOSTS.get(host.toLowerCase());
        try {
            if (handler == null) {
                Http.send(exchange, 404, "text/plain", "no such host");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The key made by tools/certificate.sh. Robolectric's Conscrypt provider breaks the JDK's TLS
     * server code, so it is taken out while the server's engine is first made.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File("target/net/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        Provider[] providers = Security.getProviders();
        int conscrypt = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                conscrypt = i;
                Security.removeProvider(providers[i].getName());
            }
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(factory.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (conscrypt >= 0) {
                Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
            }
        }
    }
}

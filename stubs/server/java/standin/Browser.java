/*
 * Stand-in for the network part of the WebView, which Robolectric does not load: fetches the page a
 * WebView was asked to load, follows redirects, and hands every cookie a response sets to the app's
 * CookieManager, as the WebView would. The page's own drawing is not done.
 */
package standin;

import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Browser {
    private Browser() {
    }

    /** Loads url and the redirects it leads to; returns the address of the last page. */
    public static String load(String url) throws IOException {
        for (int hops = 0; hops < 10; hops++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            int code = connection.getResponseCode();
            // by index: the header map would list repeated headers in reverse order
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if ("Set-Cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i))) {
                    CookieManager.getInstance().setCookie(url, connection.getHeaderField(i));
                }
            }
            String location = connection.getHeaderField("Location");
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                while (in != null && in.read() >= 0) {
                    // the page's body is not shown
                }
            }
            if (code / 100 != 3 || location == null) {
                return url;
            }
            url = new URL(new URL(url), location).toString();
        }
        throw new IOException("too many redirects");
    }
}

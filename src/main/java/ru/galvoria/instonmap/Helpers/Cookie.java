package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;

/**
 * The backend's session cookies as the sign-in page left them in the WebView's CookieManager.
 */
public class Cookie {
    static final String BACKEND = "http://api.example";

    /**
     * Name, value, name, value of the backend's first two cookies that have a value, or null when
     * there is no such pair (no session).
     */
    public static ArrayList<String> getCookie(Activity activity) {
        CookieSyncManager.createInstance(activity);
        String all = CookieManager.getInstance().getCookie(BACKEND);
        if (all == null) return null;
        ArrayList<String> cookie = new ArrayList<String>();
        for (String pair : all.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && !nameValue[1].isEmpty() && cookie.size() < 4) {
                cookie.add(nameValue[0]);
                cookie.add(nameValue[1]);
            }
        }
        return cookie.size() == 4 ? cookie : null;
    }

    /**
     * Empties and expires every cookie stored for the domain (a host, ".host" or a URL).
     */
    public static void clearCookies(Context context, String domain) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String all = cookieManager.getCookie(domain);
        if (all == null) return;
        for (String pair : all.split(";")) {
            cookieManager.setCookie(domain, pair.split("=")[0].trim() + "=; Max-Age=0");
        }
        CookieSyncManager.getInstance().sync();
    }
}

package ru.pelraro.android.mytarget.core.net;

/**
 * The ad server's address.
 */
public final class AdServer {
    /**
     * When set, this URL is used for every ad request instead of the one built from getBaseUrl() and the slot.
     */
    public static String customUrl;

    /** The base URL; the slot id and "/" are added to it. */
    public static String getBaseUrl() {
        return "https://ad.mytarget.example/mobile/";
    }
}

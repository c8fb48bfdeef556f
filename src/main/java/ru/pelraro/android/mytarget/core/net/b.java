package ru.pelraro.android.mytarget.core.net;

/**
 * The ad server's address.
 */
public final class b {
    /**
     * When set, this URL is used for every ad request instead of the one built from a() and the slot.
     */
    public static String a;

    /** The base URL; the slot id and "/" are added to it. */
    public static String a() {
        return "https://ad.mytarget.example/mobile/";
    }
}

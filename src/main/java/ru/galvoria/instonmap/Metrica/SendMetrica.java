/*
 * Reports named usage events to Yandex Metrica. Each public method passes its own fixed event name
 * to report, which attaches the stored user id as a one-key JSON attribute string.
 */
package ru.galvoria.instonmap.Metrica;

import android.app.Activity;

import com.yandex.metrica.YandexMetrica;

import ru.galvoria.instonmap.Helpers.Data;

/**
 * Named events to Yandex Metrica, each with the user id.
 */
public class SendMetrica {

    public static void clickStack(Activity activity) {
        report(activity, "clickStack");
    }

    public static void clickStackServ(Activity activity) {
        report(activity, "clickStackServ");
    }

    public static void clickLike(Activity activity) {
        report(activity, "clickLike");
    }

    public static void clickLikeServ(Activity activity) {
        report(activity, "clickLikeServ");
    }

    public static void streamPage(Activity activity) {
        report(activity, "streamPage");
    }

    public static void weLikedPage(Activity activity) {
        report(activity, "weLikedPage");
    }

    public static void youLikedPage(Activity activity) {
        report(activity, "youLikedPage");
    }

    public static void seeShop(Activity activity) {
        report(activity, "seeShop");
    }

    public static void clickEvent(Activity activity) {
        report(activity, "clickEvent");
    }

    /**
     * The id is read from storage on every call and not cached, so each event carries whichever id
     * is stored at the moment it is sent.
     */
    static void report(Activity activity, String name) {
        YandexMetrica.reportEvent(name, "{\"id\":\"" + Data.loadData(activity, "id") + "\"}");
    }
}

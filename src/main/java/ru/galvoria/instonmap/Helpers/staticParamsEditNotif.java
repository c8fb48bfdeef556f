/*
 * Static fields hold one notification's values process-wide, zero or null until set.
 */
package ru.galvoria.instonmap.Helpers;

public class staticParamsEditNotif {
    public static double lat;
    public static double lng;
    public static String text;
    public static int id;
    public static int start;
}

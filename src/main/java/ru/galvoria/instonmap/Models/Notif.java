package ru.galvoria.instonmap.Models;

/**
 * An event of the drawer (GET /eventNotif) as Parsers.getFromNotifs reads it.
 */
public class Notif {
    public int type;
    public int id;
    public double lat;
    public double lng;
    public String text;
    public int start;
    public int count_subs;
}

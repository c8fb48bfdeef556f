/*
 * Holds one Instagram post's fields and orders posts by created time, newest first, so sorting a
 * list puts the latest post at the front.
 */
package ru.galvoria.instonmap.Models;

import org.json.JSONArray;

/**
 * An Instagram post as Parsers.getFromInstPosts reads it. Posts order newest first.
 */
public class InstPost implements Comparable<InstPost> {
    public int id_count;
    public JSONArray tags;
    public String id;
    public double lat;
    public double lng;
    public String link;
    public String text;
    public String type;
    public String image;
    public String image_mini;
    public int created;
    public String user;
    public String user_image;
    public int like_now_user;

    @Override
    public int compareTo(InstPost another) {
        // This compares in reverse: if created is 200 and another's is 100, it returns -1, so the
        // post at 200 sorts first.
        return another.created < created ? -1 : (another.created == created ? 0 : 1);
    }
}

package ru.galvoria.instonmap.Models;

/**
 * A user as the backend's JSON gives it (GET /user, /user/guest, /user/byId); Gson fills the
 * fields by name.
 */
public class User {
    public int id;
    public String login;
    public String image;
    public String token;
    public int visit;
    public int status_ads;
    public int status_time_ago;
    public int count_likes;
    public int count_refs;
    public int count_coins;
}

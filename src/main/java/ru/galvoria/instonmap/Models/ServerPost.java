package ru.galvoria.instonmap.Models;

/**
 * A liked post from the backend (GET /map) as Parsers.getFromServerPosts reads it. Posts order
 * newest first.
 */
public class ServerPost implements Comparable<ServerPost> {
    public String id_inst;
    public int id_server;
    public int type;
    public int count_likes;
    public int lvl;
    public int like_now_user;
    public String login_add_user;
    public String body;
    public String image;
    public double lat;
    public double lng;
    public int id_add_user;
    public String link_inst;
    public String login_inst;
    public String avatar_inst;
    public int created;

    @Override
    public int compareTo(ServerPost another) {
        return another.created < created ? -1 : (another.created == created ? 0 : 1);
    }
}

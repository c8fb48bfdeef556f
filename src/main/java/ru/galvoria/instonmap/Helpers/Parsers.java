/*
 * Turns Retrofit Response bodies into app models. stringFromResponse reads the whole body into one
 * string, and each parser builds org.json objects from it. The single-result parsers expect a
 * top-level array and read only its first object. The list parsers fill the map the caller passes
 * in, add only keys not already present, and return that same map. A JSONException is printed and
 * swallowed, so callers get a default or partly filled result instead of an error.
 */
package ru.galvoria.instonmap.Helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

import ru.galvoria.instonmap.Models.InstPost;
import ru.galvoria.instonmap.Models.Notif;
import ru.galvoria.instonmap.Models.ServerPost;
import ru.galvoria.instonmap.Models.ShopInfo;

public class Parsers {

    /**
     * Lines are appended with their line breaks dropped, so a body of "[1,\n2]" becomes "[1,2]".
     * An IOException while opening or reading is printed, and whatever was read so far is
     * returned, possibly an empty string.
     */
    public static String stringFromResponse(Response response){
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;
            try {
                while ((line = reader.readLine()) != null) sb.append(line);
            } catch (IOException e) {e.printStackTrace();}
        } catch (IOException e) {e.printStackTrace();}
        return sb.toString();
    }

    /**
     * Returns true only when the first array element has "subs" equal to 1; any other number, an
     * empty array or unparsable text gives false.
     */
    public static boolean subs(Response response){
        String responseString = stringFromResponse(response);

        boolean subsOrUn = false;
        JSONObject jObject = null;
        try {
            JSONArray postArrayJson = new JSONArray(responseString);
            jObject = (JSONObject) postArrayJson.get(0);
            if (jObject.getInt("subs")==1) subsOrUn = true;
            else subsOrUn = false;
        } catch (JSONException e) { e.printStackTrace(); }

        return subsOrUn;
    }

    public static ShopInfo shopInfo(Response response){
        String responseString = stringFromResponse(response);

        JSONObject post = null;
        // The object is created before parsing, so a ShopInfo is returned even on failure. Parsing
        // stops at the first missing key: if "price_two" is absent, balance and price_one are set
        // and price_two keeps its initial value.
        ShopInfo shopInfoClass = new ShopInfo();
        try {
            JSONArray postArrayJson = new JSONArray(responseString);
            post = (JSONObject) postArrayJson.get(0);

            shopInfoClass.balance = post.getInt("balance");
            shopInfoClass.price_one = post.getInt("price_one");
            shopInfoClass.price_two = post.getInt("price_two");

        } catch (JSONException e) { e.printStackTrace(); }
        return shopInfoClass;
    }

    public static boolean buy(Response response){
        String responseString = stringFromResponse(response);
        JSONObject jObject = null;
        boolean buy = false;
        try {
            JSONArray postArrayJson = new JSONArray(responseString);
            jObject = (JSONObject) postArrayJson.get(0);
            // Only a "status" of exactly 1 counts as a successful purchase; anything else, or a
            // parse error, leaves buy false.
            if (jObject.getInt("status")==1) buy = true;
        } catch (JSONException e) { e.printStackTrace(); }

        return buy;
    }

    public static String doLike(Response response){
        String responseString = stringFromResponse(response);

        // Stays null when the body cannot be parsed or the first object has no "req" string, so
        // callers must handle null.
        String reqDoLike = null;
        JSONObject jObject = null;
        try {
            JSONArray postArrayJson = new JSONArray(responseString);
            jObject = (JSONObject) postArrayJson.get(0);
            reqDoLike = jObject.getString("req");
        } catch (JSONException e) { e.printStackTrace(); }
        return reqDoLike;
    }

    /**
     * Unlike the other parsers, this one expects a top-level object whose "data" array holds the
     * posts. A post is skipped when its id is already a key of instPostsArray or appears among the
     * values of seeInstPostsArray. The seen map is searched by value, which takes a scan of the
     * whole map.
     */
    public static LinkedHashMap<String, InstPost> getFromInstPosts(Response response, LinkedHashMap<String, InstPost> instPostsArray, LinkedHashMap<String, String> seeInstPostsArray){

        String responseString = stringFromResponse(response);

        InstPost instPostModel;
        JSONObject jObject = null;
        JSONObject post = null;
        JSONArray postArrayJson = null;

        try {
            jObject = new JSONObject(responseString);
            postArrayJson = jObject.getJSONArray("data");

            for (int i = 0; postArrayJson.length() > i; i++) {
                instPostModel = new InstPost();
                post = (JSONObject) postArrayJson.get(i);
                // The count is taken from the map size before insertion, so added posts are
                // numbered consecutively. With 4 entries the next added post gets 5 and the one
                // after gets 6. A skipped duplicate also gets a number, but it is discarded.
                instPostModel.id_count = instPostsArray.size()+1;
                instPostModel.tags = post.getJSONArray("tags");
                instPostModel.id = post.getString("id");
                instPostModel.lat = post.getJSONObject("location").getDouble("latitude");
                instPostModel.lng = post.getJSONObject("location").getDouble("longitude");
                instPostModel.link = post.getString("link");
                // A null caption becomes "-", so text is never null for posts that parse;
                // otherwise the caption text is trimmed.
                if (post.isNull("caption")) instPostModel.text = "-";
                else instPostModel.text = post.getJSONObject("caption").getString("text").trim();
                instPostModel.type = post.getString("type");
                instPostModel.image = post.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                instPostModel.image_mini = post.getJSONObject("images").getJSONObject("thumbnail").getString("url");
                instPostModel.created = post.getInt("created_time");
                instPostModel.user = post.getJSONObject("user").getString("username");
                instPostModel.user_image = post.getJSONObject("user").getString("profile_picture");
                // New posts start as not liked by the current user; the response carries no such
                // field.
                instPostModel.like_now_user = 0;

                boolean arr = instPostsArray.containsKey(instPostModel.id);
                boolean see = seeInstPostsArray.containsValue(instPostModel.id);
                // The first stored copy of a post wins; a later post with the same id never
                // replaces it.
                if (!arr && !see) {
                    instPostsArray.put(instPostModel.id, instPostModel);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
        return instPostsArray;
    }

    /**
     * Posts are keyed by their "id_post_inst" string, not by the numeric server "id". An entry
     * already in the map is kept, so data already in the map is not refreshed by a newer response.
     */
    public static LinkedHashMap<String, ServerPost> getFromServerPosts(Response response, LinkedHashMap<String, ServerPost> postsHashMap){
        String responseString = stringFromResponse(response);

        JSONArray postArrayJson = null;
        JSONObject post = null;
        ServerPost serverPostModel;

        try {
            postArrayJson = new JSONArray(responseString);
            for (int i = 0; postArrayJson.length() > i; i++) {
                serverPostModel = new ServerPost();
                post = (JSONObject) postArrayJson.get(i);
                serverPostModel.id_inst = post.getString("id_post_inst");
                serverPostModel.id_server = post.getInt("id");
                serverPostModel.type = post.getInt("type");
                serverPostModel.count_likes = post.getInt("count_likes");
                serverPostModel.lvl = post.getInt("lvl");
                serverPostModel.like_now_user = post.getInt("like_now_user");
                serverPostModel.login_add_user = post.getString("login_add_user");
                serverPostModel.body = post.getString("body");
                serverPostModel.image = post.getString("image");
                serverPostModel.lat = post.getDouble("lat");
                serverPostModel.lng = post.getDouble("lng");
                serverPostModel.id_add_user = post.getInt("id_add_user");
                serverPostModel.link_inst = post.getString("link_inst");
                serverPostModel.login_inst = post.getString("login_author_inst");
                serverPostModel.avatar_inst = post.getString("avatar_author_inst");
                serverPostModel.created = post.getInt("created");

                if (!postsHashMap.containsKey(serverPostModel.id_inst)) {
                    postsHashMap.put(serverPostModel.id_inst, serverPostModel);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }

        return postsHashMap;
    }

    /**
     * The map comes first here, the reverse of the other list parsers. Notifications are keyed by
     * their integer "id", and existing ids are left untouched.
     */
    public static LinkedHashMap<Integer, Notif> getFromNotifs(LinkedHashMap<Integer, Notif> notifHashMap, Response response){
        String responseString = stringFromResponse(response);

        Notif notifModel;
        JSONArray notifArrayJson = null;
        JSONObject notif = null;
        try {
            notifArrayJson= new JSONArray(responseString);
            for (int i = 0; notifArrayJson.length() > i; i++) {
                notifModel = new Notif();
                notif = (JSONObject) notifArrayJson.get(i);
                notifModel.type = notif.getInt("type");
                notifModel.id = notif.getInt("id");
                notifModel.lat = notif.getDouble("lat");
                notifModel.lng = notif.getDouble("lng");
                notifModel.text = notif.getString("text");
                notifModel.start = notif.getInt("start");
                notifModel.count_subs = notif.getInt("count_subs");
                if (!notifHashMap.containsKey(notifModel.id)) notifHashMap.put(notifModel.id, notifModel);
            }
        } catch (JSONException e) { e.printStackTrace(); }

        return notifHashMap;
    }

}

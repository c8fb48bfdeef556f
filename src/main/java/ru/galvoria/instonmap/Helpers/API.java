/*
 * Declares the server endpoints as a Retrofit interface. Every method returns void and delivers
 * its outcome asynchronously to the Callback. @QueryMap entries become URL query parameters, and
 * @Body maps are serialized by the adapter's converter as the request body. Paths are resolved
 * against the endpoint the RestAdapter is built with.
 */
package ru.galvoria.instonmap.Helpers;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

import ru.galvoria.instonmap.Models.Exit;
import ru.galvoria.instonmap.Models.User;

public interface API {
    @GET("/user/guest")
    void GETuserGuestController(@QueryMap HashMap<String, String> body, Callback<List<User>> callback);

    /**
     * Callback<Response> receives the raw HTTP response, so callers parse the body themselves.
     * Callbacks typed List<User> or List<Exit> get the body already converted.
     */
    @POST("/stat/ses")
    void sendSes(@Body HashMap<String,String> map, Callback<Response> callback);

    @POST("/donat/market")
    void sendBuyMarket(@Body HashMap<String,String> map, Callback<Response> callback);

    @GET("/donat/buy")
    void GETbuy(@QueryMap HashMap<String,String> map, Callback<Response> callback);

    @POST("/stat/liveApp")
    void sendLiveApp(@Body HashMap<String,String> map, Callback<Response> callback);

    @POST("/stat/installs")
    void sendInstalls(@Body HashMap<String,String> map, Callback<Response> callback);

    @POST("/notif/setgcm")
    void setGCM(@Body HashMap<String,String> map, Callback<Response> callback);

    /**
     * Takes no parameters; the server answers from the request alone.
     */
    @GET("/user")
    void GETuserController(Callback<List<User>> callback);

    @GET("/user/byId")
    void GETuserByIdController(@QueryMap HashMap<String,String> map, Callback<List<User>> callback);

    @GET("/site/logout")
    void GETlogoutController(Callback<List<Exit>> callback);

    @POST("/eventNotif/addNew")
    void sendNewNotif(@Body HashMap<String,String> map, Callback<Response> callback);

    @GET("/eventNotif")
    void GETnotifs(Callback<Response> callback);

    @GET("/eventNotif/subs")
    void GETsubsNotif(@QueryMap HashMap<String,String> map, Callback<Response> callback);

    @GET("/eventNotif/delete")
    void GETdeleteNotif(@QueryMap HashMap<String, String> body, Callback<Response> callback);



    /**
     * Map data comes back as a raw response and is parsed by the caller.
     */
    @GET("/map")
    void GETpostFromServer(@QueryMap HashMap<String,String> map, Callback<Response> callback);

    @GET("/donat/shop")
    void GETshopInfo(Callback<Response> callback);

    /**
     * Uses the same query-map form as the other GET calls, with its result also left unparsed.
     */
    @GET("/v1/media/search")
    void GETpostFromInsta(@QueryMap HashMap<String,String> map, Callback<Response> callback);

    @POST("/doLike")
    void doLike(@Body HashMap<String,String> map, Callback<Response> callback);

    @POST("/ref")
    void newRef(@Body HashMap<String,String> map, Callback<Response> callback);
}

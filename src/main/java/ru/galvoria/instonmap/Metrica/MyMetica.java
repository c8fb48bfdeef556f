package ru.galvoria.instonmap.Metrica;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Data;

/**
 * The app's own usage statistics. A session runs from StartM (or the first resume after the last
 * DestroyM) to DestroyM, counts what the user does and goes to the backend (POST /stat/ses) when it
 * ends. Every resume reports the app as alive (POST /stat/liveApp); the install is reported once,
 * as soon as the user id is known (POST /stat/installs).
 */
public class MyMetica {
    public static MyMetica m;

    Activity activity;
    long start;
    long pause;
    int byNotif, seeStream, seeLiked, likes, shares, streams, weLiked, emptyStacks;

    public static void StartM() {
        if (m == null) m = new MyMetica();
        if (m.start == 0) m.start = System.currentTimeMillis();
    }

    public void ResumeM(Activity activity) {
        this.activity = activity;
        if (start == 0) start = System.currentTimeMillis();
        send(0, new HashMap<String, String>());
        if (Data.loadData(activity, "installs").isEmpty() && !Data.loadData(activity, "id").isEmpty()) {
            send(1, new HashMap<String, String>());
        }
    }

    public void PauseM() {
        pause = System.currentTimeMillis();
    }

    /**
     * Sends the session and clears it; without a resumed activity, or with no session open,
     * nothing is sent.
     */
    public void DestroyM() {
        if (activity == null || start == 0) return;
        long end = pause > start ? pause : System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("time", String.valueOf((end - start) / 1000));
        map.put("by_notif", String.valueOf(byNotif));
        map.put("see_stream", String.valueOf(seeStream));
        map.put("see_liked", String.valueOf(seeLiked));
        map.put("likes", String.valueOf(likes));
        map.put("shares", String.valueOf(shares));
        map.put("stream", String.valueOf(streams));
        map.put("weliked", String.valueOf(weLiked));
        map.put("empty_stack", String.valueOf(emptyStacks));
        send(2, map);
        start = pause = 0;
        byNotif = seeStream = seeLiked = likes = shares = streams = weLiked = emptyStacks = 0;
    }

    /**
     * A card was shown: 0 in the stream, 1 among the liked posts.
     */
    public void seeCard(int format) {
        if (format == 0) seeStream++;
        else seeLiked++;
    }

    public void likeClick() {
        likes++;
    }

    public void shareClick() {
        shares++;
    }

    public void startStream() {
        streams++;
    }

    public void startWeLiked() {
        weLiked++;
    }

    public void emptyStack() {
        emptyStacks++;
    }

    public void setSesByNotif() {
        byNotif = 1;
    }

    /**
     * 0: live app, 1: install, 2: session; the user is known by the session cookie or, for a
     * guest, by the id.
     */
    void send(final int what, HashMap<String, String> map) {
        final ArrayList<String> cookie = Cookie.getCookie(activity);
        RestAdapter rest = new RestAdapter.Builder()
                .setEndpoint("https://api.example")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (cookie != null)
                            request.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                    }
                })
                .build();
        API api = rest.create(API.class);
        map.put("id", Data.loadData(activity, "id"));
        Callback<Response> callback = new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                if (what == 1) Data.saveData(activity, "installs", "1");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("MyMetica", String.valueOf(error.getMessage()));
            }
        };
        if (what == 0) api.sendLiveApp(map, callback);
        else if (what == 1) api.sendInstalls(map, callback);
        else api.sendSes(map, callback);
    }
}

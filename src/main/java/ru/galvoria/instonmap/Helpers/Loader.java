/*
 * Sends an asynchronous GET to the given URL with the stored session cookie and logs the reply
 * body under the tag "OKHTTP". The caller gets nothing back. When no cookie is stored, no request
 * is sent.
 */
package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

public class Loader {

    public void load(Activity activity, String URL) {
        final ArrayList<String> cookie = Cookie.getCookie(activity);

        if (cookie != null) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(URL)
                    .addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3))
                    .build();

            Call call = client.newCall(request);
            // enqueue runs the request and its callbacks on OkHttp's background threads, so these
            // callbacks must not touch views.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // у GET-запроса тела нет
                    Log.d("OKHTTP", String.valueOf(request.body()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Both branches log the body the same way, so a failed status is visible only
                    // through its body text.
                    if(response.isSuccessful()) {
                        Log.d("OKHTTP", response.body().string());
                    }
                    else
                        Log.d("OKHTTP", response.body().string());

                }
            });
        }
    }
}

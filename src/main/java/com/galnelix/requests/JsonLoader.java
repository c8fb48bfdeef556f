/*
 * Performs a one-shot GET. doInBackground reads the whole body into memory and parses it, and on
 * any failure it records a message in error and returns null. onPostExecute then picks the
 * callback by whether a result exists.
 */
package com.galnelix.requests;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object by a GET with HTTP basic auth (id:password) off the main thread and hands
 * it to the callback on the main thread; any failure, a non-200 answer included, goes to
 * onTaskError.
 */
public class JsonLoader extends AsyncTask<Void, Void, JSONObject> {

    private final IProviderAdCallback callback;
    private final String url;
    private final String id;
    private final String password;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs the two in that
     * order.
     */
    private String error;

    public JsonLoader(IProviderAdCallback callback, String url, String id, String password) {
        this.callback = callback;
        this.url = url;
        this.id = id;
        this.password = password;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Example: id "u" and password "p" give "u:p", sent as "Basic dTpw". NO_WRAP keeps the
            // header value on one line.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((id + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
            // A non-200 answer returns null with a message such as "HTTP 404", so the body is
            // never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + connection.getResponseCode();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the n bytes actually read.
            for (int n; (n = in.read(chunk)) > 0; ) {
                body.write(chunk, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws, and the catch turns that into an error
            // message.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            error = String.valueOf(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null result always means failure, because the success path returns a constructed
        // object.
        if (result != null) {
            callback.onTaskDone(result);
        } else {
            callback.onTaskError(error);
        }
    }
}

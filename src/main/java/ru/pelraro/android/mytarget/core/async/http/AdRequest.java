/*
 * Performs one ad fetch off the main thread. It builds a query string from the params, issues a
 * GET, and on a 200 answer parses the JSON, downloads the banner image and builds an AdResponse.
 * Each run first clears the previous response and error. Each path ends in an onComplete call:
 * true when the request is settled, false for a failed run.
 */
package ru.pelraro.android.mytarget.core.async.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.AdParams;
import ru.pelraro.android.mytarget.core.async.BaseRequest;
import ru.pelraro.android.mytarget.core.models.AdResponse;

/**
 * The ad request: a GET of the URL with the params. 200 brings an ad, 204 no ad (both settle the
 * request); any other answer or a network error is a failed run.
 */
public final class AdRequest extends BaseRequest {
    private final String url;
    private final AdParams adParams;
    private final HashMap<String, String> params;
    private final boolean cacheable;
    private AdResponse response;
    private String error;

    public AdRequest(String url, AdParams adParams, HashMap<String, String> params, boolean cacheable) {
        this.url = url;
        this.adParams = adParams;
        this.params = params;
        this.cacheable = cacheable;
    }

    /** The error of the last run, or null. */
    public final String getError() {
        return error;
    }

    /** The ad of the last run, or null. */
    public final AdResponse getAdResponse() {
        return response;
    }

    @Override
    public final void execute(Context context) {
        super.execute(context);
        response = null;
        error = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first param gets '?' and later ones '&'. Keys and values are URL-encoded as
                // UTF-8, so {slot=5, a b=c} becomes ?slot=5&a+b=c, in HashMap order. A null value
                // throws and ends as a failed run.
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            Tracer.d("ad request for slot " + adParams.getSlotId() + ": " + url + query);
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            // The cacheable flag from the constructor decides whether HTTP caches may serve this
            // GET.
            connection.setUseCaches(cacheable);
            int code = connection.getResponseCode();
            // A 204 sets an error text yet completes as settled, so the caller sees "no ad" rather
            // than a failed run.
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                error = "No ad";
                onComplete(true);
            } else if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP error " + code;
                onComplete(false);
            } else {
                JSONObject json = new JSONObject(new String(read(connection), "UTF-8"));
                // A missing banner object throws and lands in the catch. A missing image key gives
                // an empty string, which skips the download.
                String imageUrl = json.getJSONObject("banner").optString("image");
                Bitmap image = null;
                if (imageUrl.length() > 0) {
                    byte[] bytes = read((HttpURLConnection) new URL(imageUrl).openConnection());
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the ad
                    // with text only.
                    image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                response = new AdResponse(json, image);
                onComplete(true);
            }
        } catch (Exception e) {
            error = e.toString();
            onComplete(false);
        }
    }

    private static byte[] read(HttpURLConnection connection) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            // Reads until read returns 0 or -1, copying each chunk of up to 8192 bytes in full.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}

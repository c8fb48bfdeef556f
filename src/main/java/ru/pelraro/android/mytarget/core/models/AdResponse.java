package ru.pelraro.android.mytarget.core.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad parsed from the ad server's response:
 * {"session": "...", "ttl": seconds, "banner": {"title": "...", "text": "...", "image": "url"}}.
 */
public final class AdResponse {
    private final String session;
    private final String title;
    private final String text;
    private final Bitmap image;
    private final long expires;

    public AdResponse(JSONObject json, Bitmap image) throws JSONException {
        JSONObject banner = json.getJSONObject("banner");
        session = json.getString("session");
        expires = System.currentTimeMillis() + json.getLong("ttl") * 1000;
        title = banner.getString("title");
        text = banner.getString("text");
        this.image = image;
    }

    /** A plain view showing the ad's image and text. */
    public final View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (image != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(image);
            layout.addView(imageView);
        }
        TextView textView = new TextView(context);
        textView.setText(title + "\n" + text);
        layout.addView(textView);
        return layout;
    }

    /** The ad's session. */
    public final String getSession() {
        return session;
    }

    /** Whether the ad has expired. */
    public final boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }
}

package ru.galvoria.instonmap.Other;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The markers' info window: an empty view, so showInfoWindow only marks the selected marker and
 * the card stack shows the post.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
    Context context;

    public MapWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return new View(context);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

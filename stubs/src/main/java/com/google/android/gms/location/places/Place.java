/* Stand-in for Google Play services' Place: one place of the Places stand-in's list. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    final String id;
    private final String name;
    final String country;
    private final LatLng latLng;

    Place(String id, String name, String country, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}

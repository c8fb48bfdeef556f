/* Stand-in for Google Play services maps' MarkerOptions: what GoogleMap.addMarker makes a marker from. */
package com.google.android.gms.maps.model;

/**
 * Unlike the library's MarkerOptions, this stub has no getters such as getTitle; Marker reads
 * these fields directly.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;
    float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions infoWindowAnchor(float u, float v) { infoWindowAnchorU = u; infoWindowAnchorV = v; return this; }
}

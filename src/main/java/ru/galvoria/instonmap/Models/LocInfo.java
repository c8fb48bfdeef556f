package ru.galvoria.instonmap.Models;

/**
 * A map point with its zoom.
 */
public class LocInfo {
    public double lat;
    public double lng;
    public int zoom;

    public LocInfo setLocIndo(double lat, double lng, int zoom) {
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        return this;
    }

    /**
     * True while no point was set (0, 0).
     */
    public boolean isEmpty() {
        return lat == 0 && lng == 0;
    }
}

package ru.galvoria.instonmap.Helpers;

/**
 * The time zone of a point by its longitude alone: the nautical zone, 15 degrees wide.
 */
public class TimeZoneMapper {

    /**
     * A zone id TimeZone knows: "Etc/GMT" at 0, "Etc/GMT-3" for UTC+3 (the Etc ids carry the
     * opposite sign).
     */
    public static String latLngToTimezoneString(double lat, double lng) {
        int offset = (int) Math.round(lng / 15);
        if (offset == 0) return "Etc/GMT";
        return "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
    }
}

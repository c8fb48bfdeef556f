/*
 * An immutable event record. The public constructor stores the enum's id, and the copying
 * factories build new instances through the private int constructor. withType keeps the name and
 * value under a new type. forIdentity keeps the type and name and can replace the value with the
 * installed packages.
 */
package com.yandex.metrica.impl;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;

/**
 * One event as reported: its type id, name and JSON value.
 */
public class ReportEvent {
    private final int type;
    private final String name;
    private final String value;

    public ReportEvent(EventTypes.Type type, String name, String value) {
        this(type.getId(), name, value);
    }

    /**
     * Taking the raw id lets the copies reuse a stored type without mapping it back to the enum.
     */
    private ReportEvent(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static ReportEvent withType(ReportEvent event, EventTypes.Type type) {
        return new ReportEvent(type.getId(), event.name, event.value);
    }

    /**
     * With installedApps the value becomes the list of the packages installed on the device.
     */
    public static ReportEvent forIdentity(Context context, ReportEvent event, boolean installedApps) {
        String value = event.value;
        if (installedApps) {
            JSONArray apps = new JSONArray();
            // With flags 0 each PackageInfo carries only basic fields. The value becomes, for
            // example, ["a.b","c.d"].
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                apps.put(info.packageName);
            }
            value = apps.toString();
        }
        // Without installedApps the copy has the same type, name and value as event.
        return new ReportEvent(event.type, event.name, value);
    }
}

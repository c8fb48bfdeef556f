/* Stand-in for the Chartboost SDK's CBLocation: names of the places in the app where ads show. */
package com.chartboost.sdk;

public final class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}

/* Stand-in for Google Play services' Result: an API call's answer with its status. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

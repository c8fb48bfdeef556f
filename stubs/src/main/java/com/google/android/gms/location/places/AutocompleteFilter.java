/* Stand-in for Google Play services' AutocompleteFilter; the Places stand-in filters by name only. */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}

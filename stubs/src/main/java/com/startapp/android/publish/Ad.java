/* Stand-in for the StartApp SDK's Ad: an ad, ready once loaded. */
package com.startapp.android.publish;

public abstract class Ad {
    boolean ready;
}

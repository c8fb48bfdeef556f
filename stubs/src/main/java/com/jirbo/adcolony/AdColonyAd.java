/* Stand-in for the AdColony SDK's AdColonyAd: the outcome of a show attempt. */
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    boolean noFill;

    public boolean noFill() {
        return noFill;
    }
}

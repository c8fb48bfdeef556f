/*
 * Provider name constants that BannerAdsManager uses as keys into its parsed map and to pick which
 * provider to start.
 */
package com.galnelix.managers;

public interface BannerAdProviderList {

    String PROVIDER_ADMOB = "Google Admob";
    String PROVIDER_MYTARGET = "MyTarget";
    String PROVIDER_APPLOVIN = "Applovin";
    String PROVIDER_STARTAPP = "StartApp";    
    
}

/*
 * Declares the string names of eight interstitial ad providers; the Admob, MyTarget, Applovin and
 * StartApp values match the banner list's constants exactly.
 */
package com.galnelix.managers;

public interface InterstitialAdProviderList {

    String PROVIDER_ADMOB = "Google Admob";
    String PROVIDER_INMOBI = "InMobi";    
    String PROVIDER_ADCOLONY = "AdColony";    
    String PROVIDER_CHARTBOOST = "Chartboost";    
    String PROVIDER_UNITYADS = "UnityAds";
    String PROVIDER_MYTARGET = "MyTarget";
    String PROVIDER_APPLOVIN = "Applovin";    
    String PROVIDER_STARTAPP = "StartApp";    
    
}

/*
 * Keeps one process-wide banner rotation state in static fields: a parsed map from provider name
 * to AdProviderDTO, a list of the same DTOs, a current index and the chosen provider name.
 * createProviderPriorityLists fills this state from a JSON object and starts the provider at the
 * current index. nextProviderToShowAd then moves the index forward, wrapping to 0, and starts the
 * next provider. initializeProvider is the shared step that matches the chosen name against the
 * constants and calls that provider's initializer with the entry's credentials.
 * formActualCredentialsUrl separately builds a request URL from manifest meta-data, the package
 * name and the device id.
 */
package com.galnelix.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.galnelix.common.InitializationStatus;
import com.galnelix.dto.providers.AdProviderDTO;
import com.galnelix.json.parsers.JSONBannerAdProviderParser;
import com.galnelix.logger.AdsATALog;
import com.galnelix.providers.banners.BannerAdContainer;
import com.galnelix.providers.banners.ProviderAdMob;
import com.galnelix.providers.banners.ProviderAppLovin;
import com.galnelix.providers.banners.ProviderMyTarget;
import com.galnelix.providers.banners.ProviderStartApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAdsManager implements BannerAdProviderList {

    /**
     * Position in adProviderPriorityList of the provider now in use; being static, it outlives
     * each call and is shared by every caller of getInstance.
     */
    private static int adProviderIndex = 0;

    /**
     * Holds the same DTOs as adProviderEntitiesList, kept as a list so they can be walked by
     * index.
     */
    private static ArrayList<AdProviderDTO> adProviderPriorityList;
    /**
     * Keyed by provider name as returned by the parser; initializeProvider looks up the
     * BannerAdProviderList constants here.
     */
    private static HashMap<String,AdProviderDTO> adProviderEntitiesList;

    /**
     * Decides which single branch in initializeProvider runs; every branch calls equals on it, so
     * it must be set before that method is called.
     */
    private static String providerNameToDisplayAd;//name of the provider to be to preinitialized
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BannerAdsManager instance;

    public static BannerAdsManager getInstance() {
        // Reads the field once into a local, so the common path costs a single volatile read.
        BannerAdsManager localInstance = instance;
        
        if (localInstance == null) {
            synchronized (BannerAdsManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new BannerAdsManager();
                }
            }
        }
        
        return localInstance;
    }

    public ArrayList<AdProviderDTO> getAdProviderPriorityList() {
        return adProviderPriorityList;
    }

    public void setAdProviderPriorityList(ArrayList<AdProviderDTO> adProviderPriorityList) {
        // Although written through this, the target is the static field, so setting it on one
        // instance changes it for every caller.
        this.adProviderPriorityList = adProviderPriorityList;
    }

    public HashMap<String,AdProviderDTO> getAdProviderEntitiesList() {
        return adProviderEntitiesList;
    }

    public void setAdProviderEntitiesList(HashMap<String,AdProviderDTO> adProviderEntitiesList) {
        this.adProviderEntitiesList = adProviderEntitiesList;
    }

    public void setAdProviderIndex(int adProviderIndex) {
        this.adProviderIndex = adProviderIndex;
    }

    /**
     * Starts at most one provider: each block runs only when providerNameToDisplayAd equals its
     * constant, and StartApp, AdMob and MyTarget also need their entry in the map. Each block has
     * its own try, so an exception from one initializer is printed and the remaining blocks still
     * run. Example: with the name "MyTarget" and a MyTarget entry present, only initializeMyTarget
     * runs, given that entry's banner app id.
     */
    public static void initializeProvider(Context cntx, HashMap<String,AdProviderDTO> adProviderEntitiesList, BannerAdContainer bac) {
        
        AdProviderDTO dxadmob = adProviderEntitiesList.get(PROVIDER_ADMOB);
        AdProviderDTO dxstartapp = adProviderEntitiesList.get(PROVIDER_STARTAPP);
        AdProviderDTO dxmytarget = adProviderEntitiesList.get(PROVIDER_MYTARGET);

        try {
            if (dxstartapp != null) {
                if(providerNameToDisplayAd.equals(PROVIDER_STARTAPP)){
                    ProviderStartApp.initializeStartApp(
                        cntx,
                        dxstartapp.getProviderBannerAppId(),
                        dxstartapp.getProviderBannerAppKey(),
                        bac
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
        
        
        try {
            if (dxadmob != null) {
                if(providerNameToDisplayAd.equals(PROVIDER_ADMOB)){
                    ProviderAdMob.initializeAdMob(
                        cntx,
                        dxadmob.getProviderBannerAppId(),
                        bac
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }       
        
  
        try{
            // AppLovin is chosen by name alone, with no map entry needed, and receives no
            // credentials here.
            if(providerNameToDisplayAd.equals(PROVIDER_APPLOVIN)){
                ProviderAppLovin.initializeAppLovin(cntx, bac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }       
        
        
        try {
            if (dxmytarget != null) {
                if(providerNameToDisplayAd.equals(PROVIDER_MYTARGET)){
                    ProviderMyTarget.initializeMyTarget (
                        cntx,
                        dxmytarget.getProviderBannerAppId(),
                        bac
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments before checking. With 3 providers, a call at index 2 resets to 0 and initializes
     * the first provider again.
     */
    public void nextProviderToShowAd(Context cntx, BannerAdContainer bac) {
        adProviderIndex++;
        if(adProviderPriorityList.size() > adProviderIndex){
            providerNameToDisplayAd = adProviderPriorityList.get(adProviderIndex).getProviderName();
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: SWITCHED TO THE PROVIDER: " + providerNameToDisplayAd);
            
            initializeProvider(cntx, adProviderEntitiesList, bac);
        } else {
            adProviderIndex = 0;
            // Wrapping around needs a non-empty list, because get(0) on an empty list throws
            // IndexOutOfBoundsException and this method does not catch it.
            providerNameToDisplayAd = adProviderPriorityList.get(0).getProviderName();
            initializeProvider(cntx, adProviderEntitiesList, bac);
        }
    }
    
    /**
     * Parses the JSON into the entity map, rebuilds the list from it, picks the provider at
     * adProviderIndex, initializes it, and then marks the banner SDK and the overall SDK as
     * initialized. Only JSONException is caught; if parsing throws it, the flags stay unchanged
     * and no provider is started.
     */
    public void createProviderPriorityLists(JSONObject jObject, Activity context, BannerAdContainer bac) {
        try {

            JSONBannerAdProviderParser jp = JSONBannerAdProviderParser.getInstance();

            adProviderEntitiesList = jp.runJSONParser(jObject);

            adProviderPriorityList = new ArrayList<AdProviderDTO>();
            // The list takes the HashMap's iteration order, so index 0 is whichever entry the map
            // yields first; nothing here sorts it.
            adProviderPriorityList.addAll(adProviderEntitiesList.values());
            
            // Start again from the first provider once the banner SDK is up
            if(InitializationStatus.isBannerSDKInitialized) adProviderIndex = 0;

            // When the parser returns no providers, providerNameToDisplayAd keeps its earlier
            // value, and initializeProvider below still runs with it.
            if (adProviderPriorityList.size() != 0) {
                // On the first run adProviderIndex is 0 unless setAdProviderIndex changed it; an
                // index at or past the list size throws here, and only JSONException is caught.
                providerNameToDisplayAd = adProviderPriorityList.get(adProviderIndex).getProviderName();
                
                AdsATALog.i("==========\n#INSTANTIATING BANNER PROVIDER WITH THE HIGHEST eCPM...");   
            }

            initializeProvider(context, adProviderEntitiesList, bac);

            // Set after initialization, so a later call finds the flag true and restarts from
            // index 0 through the check above.
            InitializationStatus.isBannerSDKInitialized = true;
            InitializationStatus.isSDKInitialized = true;

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns "noUrl" when the package lookup fails. Otherwise it returns an https URL whose query
     * carries the platform, package name, ANDROID_ID, version and the adtoapp.sdk.type meta-data
     * value. The manifest meta-data must exist and include adtoapp.sdk.plugin, because both the
     * bundle and that string are dereferenced without checks.
     */
    public static String formActualCredentialsUrl(Context context) {
        
        String requestURL="noUrl";

        try {
            
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        
        String SDK_TYPE = bundle.getString("adtoapp.sdk.type");
        String SDK_PLUGIN = bundle.getString("adtoapp.sdk.plugin");
        
        String packageName = context.getApplicationContext().getPackageName();
        String android_id = Settings.Secure.getString(context.getContentResolver(),
               Settings.Secure.ANDROID_ID);
        
        // A plugin value of "none" leaves out the plugin parameter; any other value, for example
        // "unity", is appended after type as plugin=unity.
        if(SDK_PLUGIN.equals("none")){
            Uri.Builder uri = new Uri.Builder();

            uri.scheme("https")
                .authority("api.adnetwork.example")
                .appendPath("sdk")
                .appendPath("credentials")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("bundle", packageName)
                .appendQueryParameter("adid", android_id)
                .appendQueryParameter("version", "1.5")
                .appendQueryParameter("type", SDK_TYPE);

            requestURL = uri.build().toString();          
            
        }else{
            Uri.Builder uri = new Uri.Builder();
            
            uri.scheme("https")
                .authority("api.adnetwork.example")
                .appendPath("sdk")
                .appendPath("credentials")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("bundle", packageName)
                .appendQueryParameter("adid", android_id)
                .appendQueryParameter("version", "1.5")
                .appendQueryParameter("type", SDK_TYPE)
                .appendQueryParameter("plugin", SDK_PLUGIN);

            requestURL = uri.build().toString();              
            
            
        }
        
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }   
        
      
        return requestURL;
    } 


 
}

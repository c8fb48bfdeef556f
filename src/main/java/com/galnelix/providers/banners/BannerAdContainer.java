/*
 * A LinearLayout that starts banner setup as soon as it is constructed, using an API key read from
 * the app manifest meta-data. The key is split at a colon into two credentials, which JsonLoader
 * sends with a server URL built by BannerAdsManager. On success the response and key are cached
 * and passed to BannerAdsManager with this container as the banner host. On loader error the
 * cached params are parsed instead. With no network, InitializationStatus.isSDKInitialized is
 * cleared and only the key is stored.
 */
package com.galnelix.providers.banners;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.BannerAdsManager;
import com.galnelix.requests.JsonLoader;
import com.galnelix.requests.ProviderAdCallback;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdContainer extends LinearLayout {
    public BannerAdContainer(Context context) { super(context); createBanner(context); }
    public BannerAdContainer(Context context, AttributeSet attrs) { super(context, attrs); createBanner(context); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void createBanner(Context context) {

        try {
            // If the manifest declares no meta-data, ai.metaData is null, so the next line throws
            // NullPointerException, which is caught below.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String myApiKey = ai.metaData.getString("adtoapp.sdk.key");
            // The cast assumes the view is inflated with an Activity context; any other context
            // throws ClassCastException, logged below like the other failures.
            Activity activity = (Activity)context;
            // Passing true turns on AdsATALog output for every container built this way.
            initializeSDK(activity, myApiKey, true);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdToAppSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("AdToAppSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (ClassCastException e) {
            Log.e("AdToAppSDK", "Banner needs an Activity context: " + e.getMessage());
        }
    }

    /**
     * Runs entirely on the caller's thread up to execute(); the server answer arrives later
     * through the callback.
     */
    private void initializeSDK(final Activity activity, final String appKey) {
        AdToAppContext.setContext(activity);
        boolean networkStatus = Utilities.isNetworkConnected();

        if(networkStatus) {
            // Requires at least one colon in the key: "abc:def" gives userId "abc" and password
            // "def", and anything after a second colon is ignored. A key with no colon has no
            // second token, so next() throws NoSuchElementException. A null key makes the Scanner
            // constructor throw NullPointerException, which createBanner catches.
            Scanner scan = new Scanner(appKey);
            scan.useDelimiter(":"); // set a colon as a delimiter
            String userId = scan.next();
            String userPassword = scan.next();
            scan.close();
            AdsATALog.i("#ADTOAPPSDK BANNER INITIALIZATION STARTED...");
            // Captured because `this` inside the anonymous callback would refer to the callback,
            // not the container.
            final BannerAdContainer container = this;

            ProviderAdCallback callbackJsonLoader = new ProviderAdCallback() {

                @Override
                public void onTaskDone(JSONObject response) {
                    // Caching the response here is what gives onTaskError something to fall back
                    // on.
                    Utilities.saveStringLocalData("providerParams", response.toString());
                    Utilities.saveStringLocalData("appKey", appKey);
                    AdsATALog.i("#GETTING BANNER PROVIDER PARAMS FROM THE SERVER...");
                    BannerAdsManager.getInstance().createProviderPriorityLists(response, activity, container);
                }

                @Override
                public void onTaskError(String errorResult) {
                    AdsATALog.i("WARNING: NO CONNECTION TO THE SERVER. READING PARAMS FROM CACHE...");

                    try {
                        String jsonFromCache = Utilities.readStringLocalData("providerParams");
                        // Malformed cached text throws JSONException, which is only printed, so no
                        // provider lists are built.
                        JSONObject jObject = new JSONObject(jsonFromCache);
                        BannerAdsManager.getInstance().createProviderPriorityLists(jObject, activity, container);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            JsonLoader asyncTask = new JsonLoader(callbackJsonLoader, BannerAdsManager.formActualCredentialsUrl(activity.getApplicationContext()), userId, userPassword);
            asyncTask.execute();
        }
        else {
            // Offline: the key is saved, but no loader is started here.
            InitializationStatus.isSDKInitialized = false;
            Utilities.saveStringLocalData("appKey", appKey);
            AdsATALog.i("!!!WARNING: AdToAppSDK BANNERS ARE NOT INITIALIZED. NO INTERNET CONNECTION.");
        }
    }

    /**
     * Sets the static log flag before delegating, so it affects every later AdsATALog call.
     */
    private void initializeSDK(final Activity activity, final String appKey, Boolean logging) {
        AdsATALog.logEnabled = logging;
        initializeSDK(activity, appKey);
    }

}

/*
 * Chooses and shows interstitial ads from a set of ad network providers, using a provider
 * configuration parsed from JSON. createProviderPriorityLists parses the JSON into a name-keyed
 * map and splits the providers into an image list and a video list by name. Based on mAdType, it
 * then selects the current provider name or names and calls one of the initialize methods to start
 * the matching provider SDK. showInterstitial later dispatches on the ad type to a display method,
 * which calls showAd on the provider class whose name matches the selected name. The
 * next...ProviderToShowAd methods step a wrap-around index through a list and initialize the newly
 * selected provider. All of this state is static and shared behind a lazily created singleton, and
 * the selected names are set only by createProviderPriorityLists and the next methods.
 */
package com.galnelix.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.Utilities;
import com.galnelix.dto.providers.AdProviderDTO;
import com.galnelix.init.AdToApp;
import com.galnelix.json.parsers.JSONInterstitialAdProviderParser;
import com.galnelix.logger.AdsATALog;
import com.galnelix.providers.imageinterstitials.ProviderAdMob;
import com.galnelix.providers.imageinterstitials.ProviderAppLovin;
import com.galnelix.providers.imageinterstitials.ProviderChartBoost;
import com.galnelix.providers.imageinterstitials.ProviderMyTarget;
import com.galnelix.providers.imageinterstitials.ProviderStartApp;
import com.galnelix.providers.videointerstitials.ProviderAdColony;
import com.galnelix.providers.videointerstitials.ProviderInMobi;
import com.galnelix.providers.videointerstitials.ProviderUnityAds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose state lives entirely in static fields, so every caller that goes through
 * getInstance reads and changes the same lists, indexes and selected provider names.
 */
public final class InterstitialAdsManager implements InterstitialAdProviderList{

	/**
	 * @return the mAdType
	 */
	public static String getmAdType() {
		return mAdType;
	}

	/**
	 * @param mAdType the mAdType to set
	 */
	public static void setmAdType(String mAdType) {
		// The value is compared against "Image", "Video" and "All" by showInterstitial() and
		// createProviderPriorityLists. showInterstitial() calls mAdType.equals outside any try
		// block, so the type must be set before that method runs.
		InterstitialAdsManager.mAdType = mAdType;
	}

	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
	 * to threads that skip the lock.
	 */
	private static volatile InterstitialAdsManager instance;
	/**
	 * Holds every parsed provider in the map's iteration order, with no sorting applied; it is
	 * rebuilt on each call to createProviderPriorityLists.
	 */
	private static ArrayList<AdProviderDTO> adProviderAllPriorityList;
	/**
	 * Holds every provider whose name is not one of the three video names checked in
	 * createProviderPriorityLists.
	 */
	private static ArrayList<AdProviderDTO> adProviderImagePriorityList;
	/**
	 * Holds only the providers whose names match the three video names checked in
	 * createProviderPriorityLists.
	 */
	private static ArrayList<AdProviderDTO> adProviderVideoPriorityList;
	/**
	 * Keyed by the provider name strings that the initialize methods look up; it is replaced
	 * wholesale by the parser result.
	 */
	private static HashMap<String, AdProviderDTO> adProvidersDTOList;
	/**
	 * The currently selected video and image names drive both SDK initialization and showAd
	 * dispatch; the "All" name is recomputed on each showInterstitial() call.
	 */
	private static String providerNameToDisplayVideoAd;
	private static String providerNameToDisplayImageAd;
	private static String providerNameToDisplayAllAd;
	/**
	 * Positions in the image and video lists. They are advanced by the next methods and wrap to 0
	 * past the end; createProviderPriorityLists resets them only when the interstitial SDK flag is
	 * already set.
	 */
	private static int adImageProviderIndex = 0;
	private static int adVideoProviderIndex = 0;
	private static String mAdType;
	
	public static InterstitialAdsManager getInstance() {
		// Copying the field into a local means the common path, where the instance already exists,
		// reads the volatile field only once.
		InterstitialAdsManager localInstance = instance;
		if(localInstance == null) {
			synchronized (InterstitialAdsManager.class) {
				// The field is read again inside the lock, because another thread may have created
				// the instance between the first check and acquiring the lock.
				localInstance = instance;
				if(localInstance == null) {
					instance = localInstance =  new InterstitialAdsManager();
				}
			}
		}
	return localInstance;
	}
	
	/**
	 * Returns the shared static list itself, so changes made by a caller are seen by this class.
	 */
	public ArrayList<AdProviderDTO> getAdProviderPriorityList() {
		return adProviderAllPriorityList;
	}

	public void setAdProviderPriorityList(ArrayList<AdProviderDTO> adProviderPriorityList) {
		InterstitialAdsManager.adProviderAllPriorityList = adProviderPriorityList;
	}

	public HashMap<String, AdProviderDTO> getAdProviderEntitiesList() {
		return adProvidersDTOList;
	}

	public void setAdProviderEntitiesList(HashMap<String, AdProviderDTO> adProviderEntitiesList) {
		InterstitialAdsManager.adProvidersDTOList = adProviderEntitiesList;
	}
	
	/**
	 * Starts the SDK of each provider that has a map entry and whose name equals either the
	 * selected image name or the selected video name. Each provider has its own try block, so an
	 * exception from one provider is printed and the remaining providers are still attempted.
	 */
	public static void initializeAllProvider(Activity activity, HashMap<String, AdProviderDTO> adProviderEntitiesList) {

		AdProviderDTO adcolony = adProviderEntitiesList.get("AdColony");
		AdProviderDTO chartboost = adProviderEntitiesList.get("Chartboost");
		AdProviderDTO admob = adProviderEntitiesList.get("Google Admob");
		AdProviderDTO startapp = adProviderEntitiesList.get("StartApp");
		AdProviderDTO mytarget = adProviderEntitiesList.get("MyTarget");
		AdProviderDTO unityads = adProviderEntitiesList.get("UnityAds");
		AdProviderDTO inmobi = adProviderEntitiesList.get("InMobi");

		try {
			// Because && binds tighter than ||, the test reads as (entry present and the image
			// name matches) or (entry present and the video name matches). With no entry, neither
			// equals call runs.
			if (adcolony != null && providerNameToDisplayImageAd.equals("AdColony") || adcolony != null && providerNameToDisplayVideoAd.equals("AdColony")) {
					ProviderAdColony.initializeAdColony(
							activity,
							adcolony.getProviderInterstitialAppId(),
							adcolony.getProviderInterstitialAppKey());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		try {
			if (chartboost != null && providerNameToDisplayImageAd.equals("Chartboost") || chartboost != null && providerNameToDisplayVideoAd.equals("Chartboost")) {
					ProviderChartBoost.initializeChartBoost(
							activity,
							chartboost.getProviderInterstitialAppId(),
							chartboost.getProviderInterstitialAppKey());	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		try {
			if (startapp != null && providerNameToDisplayImageAd.equals("StartApp") || startapp != null && providerNameToDisplayVideoAd.equals("StartApp")) {
					ProviderStartApp.initializeStartApp(
							activity,
							startapp.getProviderInterstitialAppId(),
							startapp.getProviderInterstitialAppKey());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		try {
			if (admob != null && providerNameToDisplayImageAd.equals("Google Admob") || admob != null && providerNameToDisplayVideoAd.equals("Google Admob")) {
					ProviderAdMob.initializeAdMob(
							activity,
							admob.getProviderInterstitialAppId());
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		try {
			// No map entry is looked up for this provider; its initializer takes only the
			// activity, so it runs whenever either selected name matches.
			if (providerNameToDisplayImageAd.equals("Applovin") || providerNameToDisplayVideoAd.equals("Applovin")) {
					ProviderAppLovin.initializeAppLovin(
							activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			if (inmobi != null && providerNameToDisplayImageAd.equals("InMobi") || inmobi != null && providerNameToDisplayVideoAd.equals("InMobi")) {
					ProviderInMobi.initializeInMobi(
							activity,
							inmobi.getProviderInterstitialAppId());
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			if (mytarget != null && providerNameToDisplayImageAd.equals("MyTarget") || mytarget != null && providerNameToDisplayVideoAd.equals("MyTarget")) {
					ProviderMyTarget.initializeMyTarget(
							activity,
							mytarget.getProviderInterstitialAppId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			if (unityads != null && providerNameToDisplayImageAd.equals("UnityAds") || unityads != null && providerNameToDisplayVideoAd.equals("UnityAds")) {
					ProviderUnityAds.initializeUnityAds(
							activity,
							unityads.getProviderInterstitialAppId(),
							unityads.getProviderInterstitialAppKey());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		//END OF initializeAllProvider()METHOD
		}
	
	/**
	 * Considers only the three video provider names, and compares each one against the selected
	 * video name alone.
	 */
	public static void initializeVideoProvider(Activity activity, HashMap<String, AdProviderDTO> adProviderEntitiesList) {
		
		AdProviderDTO adcolony = adProviderEntitiesList.get("AdColony");
		AdProviderDTO unityads = adProviderEntitiesList.get("UnityAds");
		AdProviderDTO inmobi = adProviderEntitiesList.get("InMobi");
		

		if(adcolony != null) {
			try {
				if (providerNameToDisplayVideoAd.equals("AdColony")) {
					ProviderAdColony.initializeAdColony(
							activity,
							adcolony.getProviderInterstitialAppId(),
							adcolony.getProviderInterstitialAppKey());
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		try {
			if (providerNameToDisplayVideoAd.equals("InMobi")) {
				ProviderInMobi.initializeInMobi(
						activity,
						inmobi.getProviderInterstitialAppId());
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

		try {
			if (providerNameToDisplayVideoAd.equals("UnityAds")) {
				ProviderUnityAds.initializeUnityAds(
						activity,
						unityads.getProviderInterstitialAppId(),
						unityads.getProviderInterstitialAppKey());
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		//END OF initializeVideoProvider()METHOD
		}
	
	/**
	 * Considers the image provider names, each compared against the selected image name alone;
	 * each call sits in its own try block.
	 */
	public static void initializeImageProvider(Activity activity, HashMap<String, AdProviderDTO> adProviderEntitiesList) {

		AdProviderDTO chartboost = adProviderEntitiesList.get("Chartboost");
		AdProviderDTO admob = adProviderEntitiesList.get("Google Admob");
		AdProviderDTO startapp = adProviderEntitiesList.get("StartApp");
		AdProviderDTO mytarget = adProviderEntitiesList.get("MyTarget");

		if(chartboost != null) {
			try {
				if (providerNameToDisplayImageAd.equals("Chartboost")) {
						ProviderChartBoost.initializeChartBoost(
								activity,
								chartboost.getProviderInterstitialAppId(),
								chartboost.getProviderInterstitialAppKey());	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				if (startapp != null && providerNameToDisplayImageAd.equals("StartApp") ) {
						ProviderStartApp.initializeStartApp(
								activity,
								startapp.getProviderInterstitialAppId(),
								startapp.getProviderInterstitialAppKey());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

		try {
			if (admob != null && providerNameToDisplayImageAd.equals("Google Admob")) {
					ProviderAdMob.initializeAdMob(
							activity,
							admob.getProviderInterstitialAppId());
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		try {
			// As in initializeAllProvider, this provider needs no credentials from the map, only
			// the activity.
			if (providerNameToDisplayImageAd.equals("Applovin")) {
					ProviderAppLovin.initializeAppLovin(
							activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			if (providerNameToDisplayImageAd.equals("MyTarget")) {
					ProviderMyTarget.initializeMyTarget(
							activity,
							mytarget.getProviderInterstitialAppId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		//END OF initializeImageProvider()METHOD
		}
	
		
	/**
	 * When the device is online but the interstitial SDK flag is still false, the method first
	 * asks the SDK to initialize again with the stored mAdType. It then shows an ad through the
	 * display method chosen by mAdType.
	 */
	public void showInterstitial() {
		
		if (Utilities.isNetworkConnected() && InitializationStatus.isInterstitialSDKInitialized == false) {
			try {
					Utilities.readStringLocalData("appKey");
					AdToApp.getInstance()
							.initializeSDK(
									AdToAppContext.getActivity(),
									mAdType);
					} catch (Exception e) {
							e.printStackTrace();
					}		
			}
		
		if (mAdType.equals("Image")) {
			displayImageList();
			}
		
		if (mAdType.equals("Video")) {
			displayVideoList();
			}
			
		// "All" needs both lists to have been built by createProviderPriorityLists and to hold a
		// provider; otherwise nothing is shown.
		if (mAdType.equals("All") && adProviderVideoPriorityList != null && adProviderImagePriorityList != null
				&& adProviderVideoPriorityList.size() != 0 && adProviderImagePriorityList.size() != 0) {
			// Compares the weight strings of the current video and image providers as integers,
			// and the higher one wins, with ties going to the image provider. For example, a video
			// weight of "30" against an image weight of "25" selects the video provider's name. A
			// non-numeric weight makes parseInt throw a NumberFormatException, which is not caught
			// here.
			if (Integer.parseInt(adProviderVideoPriorityList.get(adVideoProviderIndex).getProviderWeight()) >
				Integer.parseInt(adProviderImagePriorityList.get(adImageProviderIndex).getProviderWeight())) {
				providerNameToDisplayAllAd = adProviderVideoPriorityList.get(adVideoProviderIndex).getProviderName();
				} else {
					providerNameToDisplayAllAd = adProviderImagePriorityList.get(adImageProviderIndex).getProviderName();
					}
			// Shows the ad from whichever provider won the weight comparison, dispatching across
			// both image and video provider classes.
			displayAllList();
			}
			
		//END OF showInterstitial() METHOD
		}
	 
	
	
	   /**
		 * Shows an interstitial of the given type ("Image" or "Video").
		 * @param adType The type of the advertisement to show.
		 */
	public void showInterstitial(String adType) {
			
		// The initialization still passes the stored mAdType; the adType argument only decides
		// which display method runs, and any value other than "Image" or "Video" shows nothing.
		if (Utilities.isNetworkConnected() && InitializationStatus.isInterstitialSDKInitialized == false) {
			try {
					Utilities.readStringLocalData("appKey");
					AdToApp.getInstance()
							.initializeSDK(
									AdToAppContext.getActivity(),
									mAdType);
					} catch (Exception e) {
							e.printStackTrace();
					}		
			}
			
		if (adType.equals("Image")) {
			displayImageList();
			}
				
		if (adType.equals("Video")) {
			displayVideoList();
			}
				
				//END OF showInterstitial() METHOD
		}
		 
	/**
	 * Calls showAd on the provider class whose name equals the selected video name; a name that
	 * matches no branch shows nothing. A single try block covers every branch, so any exception,
	 * including one from a null name, is printed and swallowed.
	 */
	private void displayVideoList() {

		try {
			if (providerNameToDisplayVideoAd.equals("AdColony")) {
				ProviderAdColony.showAd();
				}
			if (providerNameToDisplayVideoAd.equals("Google Admob")) {
				ProviderAdMob.showAd();
				}
			if (providerNameToDisplayVideoAd.equals("UnityAds")) {
				ProviderUnityAds.showAd();
				}
			if (providerNameToDisplayVideoAd.equals("InMobi")) {
				ProviderInMobi.showAd();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		//END OF displayVideoList() METHOD
		}
	
	/**
	 * Does the same dispatch as displayVideoList, but against the selected image name and the
	 * image provider classes.
	 */
	private void displayImageList() {
		
		try {
			
			if (providerNameToDisplayImageAd.equals("Chartboost")) {
				ProviderChartBoost.showAd();
				}
			if (providerNameToDisplayImageAd.equals("Google Admob")) {
				ProviderAdMob.showAd();
				}
			if (providerNameToDisplayImageAd.equals("StartApp")) {
				ProviderStartApp.showAd();
				}
			if (providerNameToDisplayImageAd.equals("Applovin")) {
				ProviderAppLovin.showAd();
				}
			if (providerNameToDisplayImageAd.equals("MyTarget")) {
				ProviderMyTarget.showAd();
				}
			if (providerNameToDisplayImageAd.equals("InMobi")) {
				ProviderInMobi.showAd();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		//END OF displayImageList() METHOD
		}
			
	/**
	 * Matches the name chosen by weight in showInterstitial() against every provider class, from
	 * both the image and the video groups.
	 */
	private void displayAllList() {
				
		try {
			
			if (providerNameToDisplayAllAd.equals("AdColony")) {
				ProviderAdColony.showAd();
				}
			if (providerNameToDisplayAllAd.equals("Chartboost")) {
				ProviderChartBoost.showAd();
				}
			if (providerNameToDisplayAllAd.equals("Google Admob")) {
				ProviderAdMob.showAd();
				}
			if (providerNameToDisplayAllAd.equals("StartApp")) {
				ProviderStartApp.showAd();
				}
			if (providerNameToDisplayAllAd.equals("Applovin")) {
				ProviderAppLovin.showAd();
				}
			if (providerNameToDisplayAllAd.equals("MyTarget")) {
				ProviderMyTarget.showAd();
				}
			if (providerNameToDisplayAllAd.equals("UnityAds")) {
				ProviderUnityAds.showAd();
				}
			if (providerNameToDisplayAllAd.equals("InMobi")) {
				ProviderInMobi.showAd();
				}
			
			
			} catch (Exception e) {
				e.printStackTrace();
			}
				//END OF displayAllList() METHOD
		}
			
	/**
	 * Moves the image selection one step forward and initializes that provider, wrapping to the
	 * start of the list. For example, with 3 providers and the index at 2, the index becomes 3,
	 * fails the size check, and is reset to 0 so the first provider is selected again. An empty
	 * list leaves the index and selection unchanged.
	 */
	public void nextImageProviderToShowAd(Activity activity) {
		
		/*
		 * Initialize next Image Ad provider 
		 */
		if (adProviderImagePriorityList.size() == 0) {
			return;
			}
		
		
		// increment provider Index 
		adImageProviderIndex = adImageProviderIndex + 1;
		
		
		// initializes the next Image Ad provider if there is one, otherwise the first one again
		if (adProviderImagePriorityList.size() > adImageProviderIndex) {
			providerNameToDisplayImageAd =  adProviderImagePriorityList.get(adImageProviderIndex).getProviderName();
			AdsATALog.i("#ADSMANAGER-INTERSTITIAL NOTIFICATION: SWITCHED TO THE PROVIDER: " + providerNameToDisplayImageAd);
			initializeImageProvider(activity,adProvidersDTOList);
			} else {	
					// On wrap-around the first provider is re-selected and initialized, but no
					// switch message is logged, unlike in the branch above.
					adImageProviderIndex = 0;	
					providerNameToDisplayImageAd = adProviderImagePriorityList.get(0).getProviderName();
					initializeImageProvider(activity,adProvidersDTOList);
					}
			//END OF nextImageProviderToShowAd(Activity activity) METHOD
		}
				
	
	/**
	 * Works like nextImageProviderToShowAd, but on the video list and index, and then initializes
	 * through initializeVideoProvider.
	 */
	public void nextVideoProviderToShowAd(Activity activity) {
				
		/*
		 * Initialize next Video Ad provider 
		 */
		
		if (adProviderVideoPriorityList.size() == 0) {
			return;
			}
		
		// increment provider Index 
		adVideoProviderIndex = adVideoProviderIndex + 1;
		
		// initializes the next Video Ad provider if there is one, otherwise the first one again
		if (adProviderVideoPriorityList.size() > adVideoProviderIndex) {
			providerNameToDisplayVideoAd =  adProviderVideoPriorityList.get(adVideoProviderIndex).getProviderName();
			AdsATALog.i("#ADSMANAGER-INTERSTITIAL NOTIFICATION: SWITCHED TO THE PROVIDER: " + providerNameToDisplayVideoAd);
			initializeVideoProvider(activity,adProvidersDTOList);
			} else {
						adVideoProviderIndex = 0;	
						providerNameToDisplayVideoAd = adProviderVideoPriorityList.get(0).getProviderName();
						initializeVideoProvider(activity,adProvidersDTOList);
						}
		//END OF nextVideoProviderToShowAd(Activity activity) METHOD
		}

	
	   /**
	    * Rebuilds all three lists from the parsed map on each call, then selects and initializes
	    * providers according to mAdType. When the matching list is empty, nothing is selected or
	    * initialized and the SDK flags stay unchanged.
	    */
	   public void createProviderPriorityLists(JSONObject json, Activity activity) {
		
		try {
			
			JSONInterstitialAdProviderParser jp = JSONInterstitialAdProviderParser.getInstance();
			
			// run parser to from the JSON object to List of Providers objects based on AdProviderDTO object
			 adProvidersDTOList = jp.runJSONParser(json);
			 
			 // creates All ads provider list. Unsorted. 
			 adProviderAllPriorityList = new ArrayList<AdProviderDTO>();
			 
			 // Add all providers from provider DTO list to All providers list  
			 adProviderAllPriorityList.addAll(adProvidersDTOList.values());
			 
			 // creates Video ads provider list. Unsorted.
			 adProviderVideoPriorityList = new ArrayList<AdProviderDTO>();
			 
			 // creates Images ads provider list. Unsorted. 
			 adProviderImagePriorityList = new ArrayList<AdProviderDTO>();
			 
			 // Checks all provider names. Put particular provider to Images ads provider list or Video ads provider list
			 for (int i = 0; i < adProvidersDTOList.size(); i++) {
				 // The loop is bounded by the map size, which equals the size of the all-providers
				 // list because that list was filled from the map's values just above.
				 String adProviderName = adProviderAllPriorityList.get(i).getProviderName();
				 if (adProviderName.equals("AdColony") || adProviderName.equals("UnityAds") || adProviderName.equals("InMobi")) {
					 adProviderVideoPriorityList.add(adProviderAllPriorityList.get(i));
				 } else {
					 adProviderImagePriorityList.add(adProviderAllPriorityList.get(i));
					 }
			 }
			 
			 // The indexes go back to 0 only on a call made after the SDK has already been
			 // initialized; on the first call they keep their current values.
			 if (InitializationStatus.isInterstitialSDKInitialized) {
					adImageProviderIndex = 0;
					adVideoProviderIndex = 0;
					}
			 

			 
//	             Make sure we have any providers to display
				 if (adProviderImagePriorityList.size() != 0 && adProviderVideoPriorityList.size() != 0 && "All".equals(mAdType)) {
					 
						 // take the current providers of both lists as the providers to show
						 providerNameToDisplayImageAd = adProviderImagePriorityList.get(adImageProviderIndex).getProviderName();
						 
						 // In "All" mode the current entries of both lists, at their stored
						 // indexes, become the selected names, so initializeAllProvider can start
						 // one image provider and one video provider.
						 providerNameToDisplayVideoAd = adProviderVideoPriorityList.get(adVideoProviderIndex).getProviderName();
						 
						 AdsATALog.i("==========\n#INSTANTIATING INTERSTITIAL PROVIDER WITH THE HIGHEST eCPM...");
						 initializeAllProvider(activity ,adProvidersDTOList);
						 // Setting the flag stops later showInterstitial calls from triggering SDK
						 // initialization again while the device is online.
						 InitializationStatus.isInterstitialSDKInitialized = true;
				 }
				 
				 
				 // Unlike the "All" branch, this branch always takes element 0 and ignores the
				 // stored image index.
				 if (adProviderImagePriorityList.size() != 0 && "Image".equals(mAdType)) {
					 
					 // take the first provider of the list as the provider to show
					 providerNameToDisplayImageAd = adProviderImagePriorityList.get(0).getProviderName();
					 
					 
					 AdsATALog.i("==========\n#INSTANTIATING INTERSTITIAL PROVIDER WITH THE HIGHEST eCPM...");
					 initializeImageProvider(activity ,adProvidersDTOList);
					 InitializationStatus.isInterstitialSDKInitialized = true;
					 }
					 
				 if (adProviderVideoPriorityList.size() != 0 && "Video".equals(mAdType)) {
					 
					 // take the first provider of the list as the provider to show
					 providerNameToDisplayVideoAd = adProviderVideoPriorityList.get(0).getProviderName();
					 
					 
					 AdsATALog.i("==========\n#INSTANTIATING INTERSTITIAL PROVIDER WITH THE HIGHEST eCPM...");
					 initializeVideoProvider(activity ,adProvidersDTOList);
					 InitializationStatus.isInterstitialSDKInitialized = true;
					 // Only the video branch also sets the general SDK flag; the "All" and "Image"
					 // branches set just the interstitial flag.
					 InitializationStatus.isSDKInitialized = true;
					 }

			} catch (JSONException e) {
			// Only JSONException is caught here; any other runtime exception thrown during list
			// building or initialization propagates to the caller.
			e.printStackTrace();
			}
		
		//END OF createProviderPriorityLists() METHOD
	   }
	
	   /**
	    * Builds an https credentials request URL from the app's package name, the device
	    * ANDROID_ID and two manifest meta-data values. It returns "noUrl" only when the package
	    * lookup throws NameNotFoundException.
	    */
	   public static String formActualCredentialsUrl(Context context) {
			String requestURL = "noUrl";

			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// Both meta-data keys are read from the application tag; sdkPlugin must be
				// present, because a null value makes the equals call below throw, and only
				// NameNotFoundException is caught.
				String sdkType = bundle.getString("adtoapp.sdk.type");
				String sdkPlugin = bundle.getString("adtoapp.sdk.plugin");

				String packageName = context.getApplicationContext()
						.getPackageName();
				String android_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				// The two builders differ only in the trailing plugin parameter. A plugin value of
				// "none" leaves it off, and any other value is appended as plugin=<value> after
				// type=<sdkType>.
				if (sdkPlugin.equals("none")) {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https").authority("api.adnetwork.example")
							.appendPath("sdk").appendPath("credentials")
							.appendQueryParameter("platform", "android")
							.appendQueryParameter("bundle", packageName)
							.appendQueryParameter("adid", android_id)
							.appendQueryParameter("version", "1.5")
							.appendQueryParameter("type", sdkType);

					requestURL = builder.build().toString();
				} else {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https").authority("api.adnetwork.example")
							.appendPath("sdk").appendPath("credentials")
							.appendQueryParameter("platform", "android")
							.appendQueryParameter("bundle", packageName)
							.appendQueryParameter("adid", android_id)
							.appendQueryParameter("version", "1.5")
							.appendQueryParameter("type", sdkType)
							.appendQueryParameter("plugin", sdkPlugin);

					requestURL = builder.build().toString();
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Holds the built URL string, or the initial "noUrl" when the lookup failed before a
			// builder ran.
			return requestURL;
		}
	    
	//END OF InterstitialAdsManager CLASS
}

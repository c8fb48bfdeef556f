package com.galnelix.init;

import android.app.Activity;

/**
* AdsATA SDK interface 
* It has all publically available API methods for AdsATA SDK. 
* 
*/

public interface AdToAppInterface {
	
	/**
	 * These strings are the accepted values for the type argument of showInterstitial(String).
	 */
	String ALL = "All";
	String VIDEO = "Video";
	String IMAGE = "Image";
	
	/**
	* Initializing AdsATA SDK.
	* 
	*/
    void initializeSDK(Activity thisActivity, String adType);
    
    
	/**
	 * The Boolean is boxed, so a caller can pass null as well as true or false.
	 */
	void initializeSDK(Activity thisActivity, String adType, Boolean isLoggingNecessary);

	
	/**
	* Showing interstitial ad.
	* This method shows any(video or image) interstitial ad.
	* 
	*/
	void showInterstitial();

	
	/**
	* Showing interstitial ad.
	* This method having a parameter.
	* This parameter gives you chance the set your ads format for your app.
	* ALL - you will get video and image ads both.
	* VIDEO - You will get only video ads.
	* IMAGE - You will get only image ads.
	* 
	*/
	void showInterstitial(String type);

	
	/**
	* Checking SDK initialization.
	* This method return the SDK initialization process if it is already ran.
	*/
	boolean isSDKInitialized();

	
	/**
	* Checking SDK logging.
	* This method return the logging necessity.
	* True - AdsATAs own log will shown.
	* False - The log will not shown.
	* You can give this parameter with the SDK initialization.
	*/
	boolean isLoggingEnabled();

	
	/**
	* Checking banner ad availability.
	* This method gives you information for ad availability on banner ad.
	* If it returns true - you can present banner ad.
	* If it returns false - please do not create banner object.
	*/
	boolean isBannerAvailable();

	
	/**
	* Checking video ad availability.
	* This method gives you information for ad availability on video ad.
	* If it returns true - you can present video ad.
	* If it returns false - please choose your other ad format.
	*/
	boolean isVideoInterstitialAvailable();

	
	/**
	* Checking image ad availability.
	* This method gives you information for ad availability on image ad.
	* If it returns true - you can present image ad.
	* If it returns false - please choose your other ad format.
	*/
	boolean isImageInterstitialAvailable();

}

package com.galnelix.common;

/**
 * Shared SDK state, set by the managers and the providers' callbacks.
 */
public final class InitializationStatus {

	public static boolean isSDKInitialized;
	public static boolean isBannerSDKInitialized;
	public static boolean isInterstitialSDKInitialized;
	public static boolean isBannerAvailable;
	public static boolean isImageInterstitialAvailable;
	public static boolean isVideoInterstitialAvailable;
}

/*
 * Plain holder for one provider's values as strings, exactly as parsed, with no conversion or
 * checks. Banner and interstitial ads each have their own id and key pair, so one provider entry
 * can configure both formats independently.
 */
package com.galnelix.dto.providers;

/**
 * One ad provider's parameters as the JSON parsers read them from the credentials answer.
 */
public class AdProviderDTO {

	/**
	 * Only written here; the class offers no getter for it.
	 */
	private String providerId;
	private String providerName;
	/**
	 * Only written here; like the id, it has no getter.
	 */
	private String providerECPM;
	/**
	 * Held as the parsed string, with no check that it is a number.
	 */
	private String providerWeight;
	/**
	 * Used with the banner key below when a provider's banner side is started.
	 */
	private String providerBannerAppId;
	private String providerBannerAppKey;
	/**
	 * Used with the interstitial key below when a provider's interstitial side is started.
	 */
	private String providerInterstitialAppId;
	private String providerInterstitialAppKey;

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setProviderECPM(String providerECPM) {
		this.providerECPM = providerECPM;
	}

	public String getProviderWeight() {
		return providerWeight;
	}

	public void setProviderWeight(String providerWeight) {
		this.providerWeight = providerWeight;
	}

	public String getProviderBannerAppId() {
		return providerBannerAppId;
	}

	public void setProviderBannerAppId(String providerBannerAppId) {
		this.providerBannerAppId = providerBannerAppId;
	}

	public String getProviderBannerAppKey() {
		return providerBannerAppKey;
	}

	public void setProviderBannerAppKey(String providerBannerAppKey) {
		this.providerBannerAppKey = providerBannerAppKey;
	}

	public String getProviderInterstitialAppId() {
		return providerInterstitialAppId;
	}

	public void setProviderInterstitialAppId(String providerInterstitialAppId) {
		this.providerInterstitialAppId = providerInterstitialAppId;
	}

	public String getProviderInterstitialAppKey() {
		return providerInterstitialAppKey;
	}

	public void setProviderInterstitialAppKey(String providerInterstitialAppKey) {
		this.providerInterstitialAppKey = providerInterstitialAppKey;
	}
}

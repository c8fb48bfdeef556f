/*
 * Turns a provider configuration JSON object into a map of banner settings, with one AdProviderDTO
 * per recognised provider name. getInstance hands out one shared parser, and runJSONParser walks
 * the "providers" array in order. For each entry it copies the id, name, eCPM and weight, plus
 * whatever banner credentials that provider needs from keys.banner. The result is a LinkedHashMap
 * keyed by provider name, ordered by where each name first appears.
 */
package com.galnelix.json.parsers;

import com.galnelix.dto.providers.AdProviderDTO;
import com.galnelix.logger.AdsATALog;
import com.galnelix.managers.InterstitialAdProviderList;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Class 
* This class implements the InterstitialAdProviderList interface and structure
*  all banner data which is received from JSON file.
* 
*/



public final class JSONBannerAdProviderParser implements InterstitialAdProviderList {

	private static JSONBannerAdProviderParser jsonProviderParser;

	/**
	 * Creates the parser on the first call and returns that same object on every later call.
	 * runJSONParser keeps only locals, so sharing the instance carries no data between parses.
	 */
	public static JSONBannerAdProviderParser getInstance(){
		if(jsonProviderParser == null) jsonProviderParser = new JSONBannerAdProviderParser();
		return jsonProviderParser;
	}

	/**
* Variable
* The variables are containing the scheme identifiers for each section of the JSON file.
* 
*/
	private static String TAG_BODY = "providers" ;
	/**
	 * Field names looked up in each provider entry; TAG_BANNER picks the banner sub-object inside
	 * keys, which holds the per-provider credentials.
	 */
	private static String TAG_KEYS = "keys" ;
	private static String TAG_BANNER = "banner" ; 
	private static String TAG_ID = "id" ;
	private static String TAG_WEIGHT = "weight" ;
	private static String TAG_ECPM = "ecpm" ;
	private static String TAG_NAME = "name";


	public LinkedHashMap <String, AdProviderDTO> runJSONParser(JSONObject jObject) throws JSONException{

		LinkedHashMap <String,AdProviderDTO> adProviderParamsList = new LinkedHashMap<String,AdProviderDTO>();


		// A missing or non-array providers field throws here, outside the per-entry try, so the
		// whole call fails; an empty array yields an empty map.
		JSONArray jArray = jObject.getJSONArray(TAG_BODY);
		AdsATALog.i("----------\n#STRUCTURING THE RECEIVED BANNER DATA...");
		
		for (int i = 0; i < jArray.length(); i++) {
			try {
				// A JSONException for one entry, such as a missing id or banner key, is caught
				// below and skips only that entry. Because put runs after every getter, a
				// half-filled DTO is never stored.
				JSONObject oneObject = jArray.getJSONObject(i);
				String name = oneObject.getString(TAG_NAME);

				// Applovin Banner parsing
				if(name.equals("Applovin")){
					// Names are matched exactly and case-sensitively, and unmatched names are
					// ignored. Applovin reads no keys object, only the four common fields.
					AdProviderDTO appLovin = new AdProviderDTO();
					
					appLovin.setProviderId(oneObject.getString(TAG_ID));
					appLovin.setProviderName(oneObject.getString(TAG_NAME));
					appLovin.setProviderECPM(oneObject.getString(TAG_ECPM));
					appLovin.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					// Keyed by name, so a later entry with the same name replaces the earlier DTO
					// while keeping the first entry's position in iteration order.
					adProviderParamsList.put(oneObject.getString(TAG_NAME),appLovin);
					AdsATALog.i("===========\n"+"PROVIDER: Applovin"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// AdMob Banner parsing
				if(name.equals("Google Admob")){
					AdProviderDTO adMob = new AdProviderDTO();
					
					adMob.setProviderId(oneObject.getString(TAG_ID));
					adMob.setProviderName(oneObject.getString(TAG_NAME));
					adMob.setProviderBannerAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_BANNER).getString("placementId"));
					adMob.setProviderECPM(oneObject.getString(TAG_ECPM));
					adMob.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),adMob);
					AdsATALog.i("===========\n"+"PROVIDER: Google Admob"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// StartApp Banner parsing
				if(name.equals("StartApp")){
					AdProviderDTO startApp = new AdProviderDTO();
					
					startApp.setProviderId(oneObject.getString(TAG_ID));
					startApp.setProviderName(oneObject.getString(TAG_NAME));
					// StartApp needs two banner values, e.g. keys.banner {appId:"a",
					// developerId:"d"} stores "a" as the app id and "d" as the app key.
					startApp.setProviderBannerAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_BANNER).getString("appId"));
					startApp.setProviderBannerAppKey(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_BANNER).getString("developerId"));
					startApp.setProviderECPM(oneObject.getString(TAG_ECPM));
					startApp.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),startApp);
					AdsATALog.i("===========\n"+"PROVIDER: StartApp"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}
					
				// MyTarget Banner parsing
				if(name.equals("MyTarget")){
					AdProviderDTO myTarget = new AdProviderDTO();
					
					myTarget.setProviderId(oneObject.getString(TAG_ID));
					myTarget.setProviderName(oneObject.getString(TAG_NAME));
					myTarget.setProviderBannerAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_BANNER).getString("SLOT_ID"));
					myTarget.setProviderECPM(oneObject.getString(TAG_ECPM));
					myTarget.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),myTarget);
					AdsATALog.i("===========\n"+"PROVIDER: MyTarget"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

			} catch (JSONException e) {
				// The stack trace is the only record of a skipped entry; the loop continues with
				// the next index.
				e.printStackTrace();
			}
		}

		return adProviderParamsList;
	}
}

/*
 * Turns a provider configuration JSON object into a map of interstitial settings, with one
 * AdProviderDTO per recognised provider name. getInstance returns one shared parser, and
 * runJSONParser walks the "providers" array in order. For each entry it copies the id, name, eCPM
 * and weight, and for most providers the credentials held under keys.full. The result is a
 * LinkedHashMap keyed by provider name and ordered by where each name first appears. Entries whose
 * name matches no branch, or that lack a field their branch reads, are left out.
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
*  all interstitial data which is received from JSON file.
* 
*/


public final class JSONInterstitialAdProviderParser implements InterstitialAdProviderList {

	private static JSONInterstitialAdProviderParser jsonProviderParser;

	/**
	 * Creates the parser on the first call and returns that same object afterwards; parsing keeps
	 * only local state, so reuse carries nothing between calls.
	 */
	public static JSONInterstitialAdProviderParser getInstance(){
		if(jsonProviderParser == null) jsonProviderParser = new JSONInterstitialAdProviderParser();
		return jsonProviderParser;
	}

	/**
* Variable
* The variables are containing the scheme identifiers for each section of the JSON file.
* 
*/
	private static String TAG_BODY = "providers" ;
	private static String TAG_KEYS = "keys" ;
	/**
	 * Every credential lookup below reads from the keys.full object of an entry, so a provider
	 * whose credentials sit elsewhere is skipped by the catch.
	 */
	private static String TAG_INTERSTITAL = "full" ; 
	private static String TAG_ID = "id" ;
	private static String TAG_WEIGHT = "weight" ;
	private static String TAG_ECPM = "ecpm";
	private static String TAG_NAME = "name";


	/**
	 * Throws only if providers itself is missing or not an array. Errors inside an entry are
	 * caught per iteration, so one bad entry does not stop the rest.
	 */
	public LinkedHashMap <String, AdProviderDTO> runJSONParser(JSONObject jObject) throws JSONException{

		LinkedHashMap <String,AdProviderDTO> adProviderParamsList = new LinkedHashMap<String,AdProviderDTO>();

		JSONArray jArray = jObject.getJSONArray(TAG_BODY);
		AdsATALog.i("----------\n#STRUCTURING THE RECEIVED INTERSTITIAL DATA...");
		
		for (int i = 0; i < jArray.length(); i++) {
			try {
				// Each branch does all its getString calls before put. An entry missing, say,
				// keys.full.zoneId for AdColony therefore throws before being stored and is absent
				// from the result.
				JSONObject oneObject = jArray.getJSONObject(i);
				String name = oneObject.getString(TAG_NAME);

				// Adcolony Interstitial Parsing
				if(name.equals("AdColony")){
					AdProviderDTO adColony = new AdProviderDTO();
					
					adColony.setProviderId(oneObject.getString(TAG_ID));
					adColony.setProviderName(oneObject.getString(TAG_NAME));
					adColony.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("appId"));
					adColony.setProviderInterstitialAppKey(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("zoneId"));					
					adColony.setProviderECPM(oneObject.getString(TAG_ECPM));
					adColony.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					// If a name appears twice, the later DTO replaces the earlier one but the key
					// keeps its first position. For example, Admob, StartApp, Admob iterates as
					// Admob then StartApp, with the second Admob's values.
					adProviderParamsList.put(oneObject.getString(TAG_NAME),adColony);
					AdsATALog.i("===========\n"+"PROVIDER: AdColony"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// Admob Interstitial Parsing
				if(name.equals("Google Admob")){
					AdProviderDTO adMob = new AdProviderDTO();
					
					adMob.setProviderId(oneObject.getString(TAG_ID));
					adMob.setProviderName(oneObject.getString(TAG_NAME));
					adMob.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("placementId"));
					adMob.setProviderECPM(oneObject.getString(TAG_ECPM));
					adMob.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),adMob);
					AdsATALog.i("===========\n"+"PROVIDER: Google Admob"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// Applovin Interstitial Parsing
				if(name.equals("Applovin")){
					// Applovin takes no keys object at all, so an Applovin entry needs only id,
					// name, ecpm and weight to be stored.
					AdProviderDTO appLovin = new AdProviderDTO();
					
					appLovin.setProviderId(oneObject.getString(TAG_ID));
					appLovin.setProviderName(oneObject.getString(TAG_NAME));
					appLovin.setProviderECPM(oneObject.getString(TAG_ECPM));
					appLovin.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),appLovin);
					AdsATALog.i("===========\n"+"PROVIDER: Applovin"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// ChartBoost Interstitial Parsing
				if(name.equals("Chartboost")){
					AdProviderDTO chartBoost = new AdProviderDTO();
					
					chartBoost.setProviderId(oneObject.getString(TAG_ID));
					chartBoost.setProviderName(oneObject.getString(TAG_NAME));
					// Chartboost pairs appId with appSignature, and the signature is stored as the
					// interstitial app key.
					chartBoost.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("appId"));
					chartBoost.setProviderInterstitialAppKey(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("appSignature"));
					chartBoost.setProviderECPM(oneObject.getString(TAG_ECPM));
					chartBoost.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),chartBoost);
					AdsATALog.i("===========\n"+"PROVIDER: Chartboost"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// InMobi Interstitial Parsing
				if(name.equals("InMobi")){
					AdProviderDTO inmobi = new AdProviderDTO();
					
					inmobi.setProviderId(oneObject.getString(TAG_ID));
					inmobi.setProviderName(oneObject.getString(TAG_NAME));
					// The lookup key contains a space and must match the JSON field exactly,
					// including case. InMobi, like Google Admob and MyTarget, sets only an app id
					// and never calls the app key setter.
					inmobi.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("property ID"));
					inmobi.setProviderECPM(oneObject.getString(TAG_ECPM));
					inmobi.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),inmobi);
					AdsATALog.i("===========\n"+"PROVIDER: InMobi"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}
				
				// MyTarget Interstitial Parsing
				if(name.equals("MyTarget")){
					AdProviderDTO myTarget = new AdProviderDTO();
					
					myTarget.setProviderId(oneObject.getString(TAG_ID));
					myTarget.setProviderName(oneObject.getString(TAG_NAME));
					// SLOT_ID is stored as the interstitial app id; the banner parser reads the
					// same uppercase key from keys.banner instead.
					myTarget.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("SLOT_ID"));
					myTarget.setProviderECPM(oneObject.getString(TAG_ECPM));
					myTarget.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),myTarget);
					AdsATALog.i("===========\n"+"PROVIDER: MyTarget"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// StartApp Interstitial Parsing
				if(name.equals("StartApp")){
					AdProviderDTO startApp = new AdProviderDTO();
					
					startApp.setProviderId(oneObject.getString(TAG_ID));
					startApp.setProviderName(oneObject.getString(TAG_NAME));
					startApp.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("appId"));
					startApp.setProviderInterstitialAppKey(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("developerId"));
					startApp.setProviderECPM(oneObject.getString(TAG_ECPM));
					startApp.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),startApp);
					AdsATALog.i("===========\n"+"PROVIDER: StartApp"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}

				// UnityAds Interstitial Parsing
				if(name.equals("UnityAds")){
					AdProviderDTO unityAds = new AdProviderDTO();
					
					unityAds.setProviderId(oneObject.getString(TAG_ID));
					unityAds.setProviderName(oneObject.getString(TAG_NAME));
					// UnityAds uses uppercase GAME_ID for the app id and lowercase zone_id for the
					// key. Key spelling differs from provider to provider, so each lookup must
					// match the JSON exactly.
					unityAds.setProviderInterstitialAppId(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("GAME_ID"));
					unityAds.setProviderInterstitialAppKey(oneObject.getJSONObject(TAG_KEYS).getJSONObject(TAG_INTERSTITAL).getString("zone_id"));
					unityAds.setProviderECPM(oneObject.getString(TAG_ECPM));
					unityAds.setProviderWeight(oneObject.getString(TAG_WEIGHT));
					
					adProviderParamsList.put(oneObject.getString(TAG_NAME),unityAds);
					AdsATALog.i("===========\n"+"PROVIDER: UnityAds"+"\nParams: "+oneObject.getString(TAG_ECPM)+
							": "+oneObject.getString(TAG_WEIGHT));
				}


			} catch (JSONException e) {
				// The stack trace is the only record of a skipped entry; nothing goes through
				// AdsATALog, and the loop moves on to the next index.
				e.printStackTrace();
			}
		}

		// DTOs come back in array order, with ECPM and weight still held as the raw strings read
		// from JSON rather than parsed numbers.
		return adProviderParamsList;
	}
}

package ru.pelraro.android.mytarget.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.async.Request;
import ru.pelraro.android.mytarget.core.async.RequestExecutor;
import ru.pelraro.android.mytarget.core.async.http.AdRequest;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.net.AdServer;

/**
 * AdAdapter loads ads from the ad server.
 */
public final class AdAdapter {
	/**
	 * AdAdapterListener is ad adapter event listener
	 */	
    public static interface AdAdapterListener {
        /**
         * Callback is called when ad is successfully loaded.
         */
        void onLoad();

        /**
         * Callback is called when ad failed to load.
         * @param error text description of occurred error
         */
        void onError(String error);
    }

    private AdResponse adResponse;

    /**
     * Returns ad parsed from ad server response.
     * Call after load event.
     */
    public final AdResponse getAdResponse(){
        return adResponse;
    }

    /**
     * Set by initialize; requestAd uses it, so initialize must run before requestAd.
     */
    private AdParams adParams;
    
    private WeakReference<AdAdapterListener> listenerRef;

	/**
	 * Set listener for handle adapter events
	 * @param listener listener for handle events
	 */
    public final void setListener(AdAdapterListener listener){
        listenerRef = null;
        if (listener != null){
            listenerRef = new WeakReference<AdAdapterListener>(listener);
        }
    };

    /**
     * Creates the adapter and logs its version.
     */
    public AdAdapter() {
        Tracer.i("AdAdapter created. Version: 4.0.5");
    }

    private Context context;

    /**
     * Initializes adapter with app context and ad params.
     * Saves context and params.
     * 
     * @param context for network operations
     * @param adParams ad params
     */
    public final void initialize(Context context, AdParams adParams){
        Tracer.d("adapter initialize...");
        this.context = context.getApplicationContext();
        this.adParams = adParams;
        Tracer.d("adapter initialized");
    }

    private AdRequest httpRequest;
    /**
     * Loads ad from server
     * @param cacheable when false, an already loaded and still valid ad is reported again instead of a new request
     */
    public final void requestAd(boolean cacheable) {
        // A new request is made when cacheable is false, when no ad is held, or when the held ad's
        // isExpired() is true. Otherwise the held ad is reported again through onLoad without a request.
        if(!cacheable || adResponse == null|| adResponse.isExpired()) {
            adResponse = null;
            // A request already in flight is not duplicated; its result is delivered when it
            // finishes.
            if(httpRequest == null) {
                //formHttpParams
                HashMap<String,String> httpParams = new HashMap<String,String>();

                //add data params
                if (adParams.getCustomParams() != null) {
                    adParams.getCustomParams().putInto(httpParams);
                }

                //add adman params
                httpParams.put("adman_ver", "4.0.5");
                //add formats
                if (adParams.getFormats().size() > 0) {
                    // Joins formats with commas, for example "a", "b", "c" becomes "a,b,c".
                    String formatsStr = null;
                    for(String format : adParams.getFormats()) {
                        if(formatsStr == null) {
                            formatsStr = format;
                        }
                        else {
                            formatsStr += ","+format;
                        }
                    }
                    httpParams.put("formats", formatsStr);
                }

                String url = AdServer.getBaseUrl() + adParams.getSlotId() + "/";
                // When this static value is set, it replaces the whole URL built from the slot.
                if (AdServer.customUrl != null)
                    url = AdServer.customUrl;

                httpRequest = new AdRequest(url, adParams, httpParams, cacheable);
                // The adapter keeps a strong reference to requestListener because BaseRequest
                // holds its listener only weakly.
                httpRequest.setListener(requestListener);
                RequestExecutor.execute(httpRequest, context);
            }
        } else {
            if (listenerRef != null) {
                AdAdapterListener listener = listenerRef.get();
                if (listener != null){
                    listener.onLoad();
                }
            }
        }
    };

    private Request.RequestListener requestListener = new Request.RequestListener() {
        @Override
        public final void onComplete(Request request){
            // Results from a request that is no longer current are ignored.
            if(request == httpRequest) {
                adResponse = httpRequest.getAdResponse();
                String httpError = httpRequest.getError();
                // Cleared before the listener runs, so a call to requestAd from onLoad or onError
                // can start a new request.
                httpRequest = null;
                if(request.isFinished()){
                    // The listener is detached once the request is settled, so later completions
                    // are not delivered.
                    request.setListener(null);
                    if(listenerRef != null) {
                        AdAdapterListener listener = listenerRef.get();
                        if(listener != null){
                            if(adResponse != null){
                                listener.onLoad();
                            } else{
                                listener.onError(httpError);
                            }
                        }
                    }
                } else{
                    // resubmit until the request has failed three times
                    if(request.getFailureCount() < 3) {
                        // Restored as the current request so its retry result still passes the
                        // identity check above.
                        httpRequest = (AdRequest) request;
                        RequestExecutor.execute(request, context);
                    } else{
                        request.setListener(null);
                        if (listenerRef != null) {
                            AdAdapterListener listener = listenerRef.get();
                            if(listener != null) {
                                listener.onError(httpError);
                            }
                        }
                    }
                }
            }
        }
    };
}

package com.galnelix.requests;

import org.json.JSONObject;

/**
 * An implementation of {@link IProviderAdCallback} to prevent from
 * abstractly implementing every method
 */
public class ProviderAdCallback implements IProviderAdCallback {

    /**
     * Both callbacks do nothing, so subclasses override only the ones they need.
     */
    @Override
    public void onTaskDone(JSONObject result) {

    }

    @Override
    public void onTaskError(String errorResult) {

    }

}

package com.galnelix.requests;

import org.json.JSONObject;

/**
 * Receives the answer of a {@link JsonLoader}: the JSON on success, a message on any failure.
 */
public interface IProviderAdCallback {

    void onTaskDone(JSONObject result);

    void onTaskError(String errorResult);

}

/*
 * Stand-in for Google Play services' Places Geo Data API. It answers from the place list in
 * stubs/places.txt (id|name|country|latitude|longitude, read from the working directory, the
 * project's root): predictions are the places whose name starts with the typed text, ignoring case;
 * the bounds only bias the real service's order and are not used. A client that is not connected
 * gets a failed status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
    private static final Status NOT_CONNECTED = new Status(17, "API_NOT_CONNECTED");
    private List<Place> places;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (!client.isConnected(Places.GEO_DATA_API)) {
            return new PendingResult<>(new AutocompletePredictionBuffer(NOT_CONNECTED, predictions));
        }
        String typed = query.trim().toLowerCase(Locale.ROOT);
        for (Place place : places()) {
            if (place.getName().toString().toLowerCase(Locale.ROOT).startsWith(typed)) {
                predictions.add(new AutocompletePrediction(place.id, place.getName() + ", " + place.country));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        if (!client.isConnected(Places.GEO_DATA_API)) {
            return new PendingResult<>(new PlaceBuffer(NOT_CONNECTED, found));
        }
        for (String id : placeIds) {
            for (Place place : places()) {
                if (place.id.equals(id)) found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(Status.SUCCESS, found));
    }

    private synchronized List<Place> places() {
        if (places == null) {
            places = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs", "places.txt"), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length < 5) continue;
                    places.add(new Place(f[0], f[1], f[2], new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Places stand-in: cannot read stubs/places.txt", e);
            }
        }
        return places;
    }
}

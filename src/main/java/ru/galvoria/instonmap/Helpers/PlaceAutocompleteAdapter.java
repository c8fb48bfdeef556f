/*
 * Backs a filterable list of place suggestions. Each filter pass sends the typed text, with the
 * bounds and filter given at construction, to the Places Geo Data API and waits for the answer on
 * the filter's worker thread. A non-empty result replaces mResultList on the UI thread, and
 * getCount and getItem read only that list, not the ArrayAdapter's own storage. Each row is a
 * PlaceAutocomplete whose toString gives the shown description.
 */
package ru.galvoria.instonmap.Helpers;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for the typed text from the Places Geo Data API, one row per prediction.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {
    /**
     * Replaced whole by each non-empty result rather than edited in place.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<PlaceAutocomplete>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        // Overridden so the count comes from the latest predictions; the superclass's item list,
        // created empty by the constructor, is never filled.
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint skips the request, and the results keep count 0 and no values.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> list = getAutocomplete(constraint);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On an empty or null result mResultList keeps its previous contents and the view
                // is only invalidated.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread and waits for the predictions; an error gives no rows.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> list = new ArrayList<PlaceAutocomplete>();
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // Waits up to 60 seconds; this is called only from performFiltering, which Filter runs on
        // a worker thread.
        AutocompletePredictionBuffer predictions = results.await(60, TimeUnit.SECONDS);
        // On a failed status the error goes to the log and the returned list stays empty.
        if (!predictions.getStatus().isSuccess()) {
            Log.e("TAG", "Error getting autocomplete prediction API call: " + predictions.getStatus().toString());
        } else {
            for (AutocompletePrediction prediction : predictions) {
                list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
            }
        }
        // The prediction buffer is released on both paths, after its rows have been copied out.
        predictions.release();
        return list;
    }

    /**
     * One suggestion: the place id to look up and the text shown.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default row view shows this text.
            return description.toString();
        }
    }
}

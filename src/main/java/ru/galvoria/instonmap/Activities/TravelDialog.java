/*
 * Shows a place-search dialog whose chosen result moves the map in MapActivity. onCreateDialog
 * inflates the layout and builds a Places GeoData client. It also fills a list with up to three
 * recently chosen names read through Data, and wires the autocomplete box, a clear button and a
 * button that fills the box from RandomCities. The client is connected in onStart and
 * disconnected in onStop, so suggestions and place lookups only work while the dialog is started.
 * Picking a suggestion fetches the place by id asynchronously; the callback stores the name as
 * most recent, moves the map camera, starts or reloads the stream and cancels the dialog.
 */
package ru.galvoria.instonmap.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.Helpers.PlaceAutocompleteAdapter;
import ru.galvoria.instonmap.Helpers.RandomCities;
import ru.galvoria.instonmap.Models.LocInfo;
import ru.galvoria.instonmap.R;

public class TravelDialog extends DialogFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static reference read inside the place callback; it has to point at a live MapActivity
     * before a suggestion is picked, or the callback throws a NullPointerException.
     */
    public static MapActivity mapActivity;
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    ProgressBar load;
    /**
     * Recent names shown in the list view; filled by loadCountry and then handed to the
     * ArrayAdapter, which reads this same list.
     */
    ArrayList<String> topCountry=new ArrayList<>();
    Button clearButton,somewhere;

    /**
     * Passed to PlaceAutocompleteAdapter as its bounds argument for every query, whatever text is
     * typed.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View update_layout = inflater.inflate(R.layout.dialog_travel, null);

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(this)
                .build();
        mAutocompleteView =(AutoCompleteTextView)update_layout.findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

        ListView listTopCountry=(ListView)update_layout.findViewById(R.id.topCountry);

        // Has to run before the ArrayAdapter below is created so the list starts with the stored
        // names.
        loadCountry();

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,topCountry);
        listTopCountry.setAdapter(adapter);

        listTopCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a recent name only fills the text box; the place lookup still happens
                // only when a suggestion is picked.
                mAutocompleteView.setText(topCountry.get(i));
            }
        });

        mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);
        mAutocompleteView.setAdapter(mAdapter);
        load=(ProgressBar)update_layout.findViewById(R.id.load);
        clearButton=(Button)update_layout.findViewById(R.id.button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAutocompleteView.setText("");
            }
        });
        somewhere=(Button)update_layout.findViewById(R.id.somewhere);
        somewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAutocompleteView.setText(RandomCities.getRandomCities());
            }
        });

        build.setView(update_layout);
        return build.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The adapter position maps straight to a prediction, whose id goes to getPlaceById;
            // the result arrives later on mUpdatePlaceDetailsCallback.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);

            Log.i("TAG", "Autocomplete item selected: " + item.description);

            // The progress bar is shown while the lookup is pending; the success path then closes
            // the whole dialog.
            load.setVisibility(View.VISIBLE);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);

            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed status the buffer is released and the dialog stays open, so another
            // suggestion can be chosen.
            if (!places.getStatus().isSuccess()) {
                Log.e("TAG", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Only the first place in the buffer is used.
            final Place place = places.get(0);
            // Without coordinates nothing is saved and the map is not moved, but the dialog is
            // still cancelled below.
            if (place.getLatLng() != null) {
                newCountry(String.valueOf(place.getName()));
                mapActivity.mapClass.setCamera(new LocInfo().setLocIndo(place.getLatLng().latitude, place.getLatLng().longitude, 13));
                // A null timer selects the start path: the camera lat and lng are written before
                // start is called. Otherwise load is called on the existing stream.
                if (mapActivity.streamClass.timer==null){
                    mapActivity.mapClass.camera.lat=place.getLatLng().latitude;
                    mapActivity.mapClass.camera.lng=place.getLatLng().longitude;
                    mapActivity.streamClass.start();
                }else {
                    mapActivity.streamClass.load();
                }
            }
            // Runs for every successful status, with or without coordinates.
            getDialog().cancel();

            // Released only after the Place has been read, because the Place comes from this
            // buffer.
            places.release();
        }
    };

    /**
     * Shifts the three stored slots, dropping repeats. Example: with country1 Paris and country2
     * Rome, picking Berlin stores Berlin, Paris, Rome. Picking Rome instead stores Rome, Paris and
     * an empty third slot, since Rome matched the old country2. The old country3 is always
     * discarded.
     */
    public void newCountry(String country){
        String country1= Data.loadData(getActivity(),"country1");
        String country2= Data.loadData(getActivity(),"country2");

        Data.saveData(getActivity(),"country1",country);
        if (!country.equals(country1)){
            Data.saveData(getActivity(),"country2",country1);
        }else Data.saveData(getActivity(),"country2","");
        if (!country.equals(country2)){
            Data.saveData(getActivity(),"country3",country2);
        }else Data.saveData(getActivity(),"country3","");

    }

    /**
     * Adds the stored names in order country1, country2, country3, skipping any equal to the empty
     * string. The list therefore holds at most three entries, newest first.
     */
    public void loadCountry(){
        String country= Data.loadData(getActivity(),"country1");
        if (!"".equals(country))topCountry.add(country);
        country= Data.loadData(getActivity(),"country2");
        if (!"".equals(country))topCountry.add(country);
        country= Data.loadData(getActivity(),"country3");
        if (!"".equals(country))topCountry.add(country);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("TAG", "onConnectionFailed: ConnectionResult.getErrorCode() = "+connectionResult.getErrorCode());
        Toast.makeText(getActivity(),
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

}

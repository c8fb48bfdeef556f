/*
 * Stand-in for Google Play services maps' MapFragment: a framework Fragment (usable as
 * <fragment android:name="com.google.android.gms.maps.MapFragment"> in a layout) whose view is a
 * plain View and which hands out its in-memory GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public final GoogleMap getMap() {
        return map;
    }
}

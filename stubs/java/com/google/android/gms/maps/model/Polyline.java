/* Stand-in for the Google Maps Android API's Polyline. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;

    public Polyline(GoogleMap map, List<LatLng> points) {
        this.map = map;
        this.points = new ArrayList<LatLng>(points);
    }

    /**
     * Returns the held list itself, so edits reach this polyline; the real Polyline returns a
     * snapshot.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}

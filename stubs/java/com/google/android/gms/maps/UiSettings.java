/*
 * Stand-in for the Google Maps Android API's UiSettings: the stand-in map draws no controls, so
 * these settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}

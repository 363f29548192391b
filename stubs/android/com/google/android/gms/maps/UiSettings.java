/*
 * Stand-in for the Google Maps SDK, which draws through Google Play services and no machine here
 * has them: the map's UI switches.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;

    /**
     * The flag is stored and never applied.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

/*
 * Stand-in for the Google Maps SDK, which draws through Google Play services and no machine here
 * has them: a line drawn on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

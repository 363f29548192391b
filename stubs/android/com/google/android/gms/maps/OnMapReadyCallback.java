/*
 * Stand-in for the Google Maps SDK, which draws through Google Play services and no machine here
 * has them: the callback of SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

/*
 * Stand-in for the Google Maps SDK, which draws through Google Play services and no machine here
 * has them: an image for a marker, named by its resource id.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

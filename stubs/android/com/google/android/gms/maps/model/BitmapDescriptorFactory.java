/*
 * Stand-in for the Google Maps SDK, which draws through Google Play services and no machine here
 * has them: makes BitmapDescriptors.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

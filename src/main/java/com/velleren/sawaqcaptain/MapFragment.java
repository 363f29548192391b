/*
 * Map panel that centres on a country when the map loads and later draws a driving route between
 * two points. The map is null until onMapReady runs, and drawRoute and clearMap use it directly,
 * so they must not be called before then. drawRoute places start and end markers and asks the
 * Directions service for a route. It then flattens the first route's step polylines into one point
 * list, draws that list, and frames both ends. A failed or empty directions reply still leaves the
 * markers in place and moves the camera.
 */
package com.velleren.sawaqcaptain;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.EncodedPolyline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the callback of the child map fragment, so onMapReady runs once the inner map is
 * available.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Address of the Directions web service, passed to GeoApiContext; runs and tests point it at
     * another server.
     */
    static String DIRECTIONS_BASE_URL = "https://maps.googleapis.com";

    Marker marker;
    /**
     * Null until onMapReady assigns it.
     */
    GoogleMap map;

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The map fragment is looked up among this fragment's child fragments, after the layout
        // that declares it has been inflated.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The place name is resolved to at most one address. The list may be null or empty, and
        // only a non-empty list moves the camera, at zoom level 6.
        Geocoder mGeocoder = new Geocoder(getContext());
        List<Address> tempAddressList = null;
        try {
            tempAddressList = mGeocoder.getFromLocationName("Bahrin", 1);
            if (tempAddressList == null) {
                Log.e("TESTLOG", "Not found");
            } else if (tempAddressList.size() > 0) {
                Address tempAddress = tempAddressList.get(0);
                Log.e("TESTLOG", tempAddress.getLatitude() + " " + tempAddress.getLongitude());
                LatLng countryCentre = new LatLng(tempAddress.getLatitude(), tempAddress.getLongitude());

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(countryCentre, 6));

            }

        } catch (IOException e) {
            // An I/O failure from the geocoder is printed, and the camera stays where it was.
            e.printStackTrace();
        }
    }


    /**
     * Each call adds two markers and possibly a polyline without removing anything, so earlier
     * drawings stay until clearMap.
     */
    public void drawRoute(LatLng start, LatLng end) {

        map.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.mapmarker_icon)));
        map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.here_pin)));

        final List<LatLng> path = new ArrayList<>();

        //Execute Directions API request
        GeoApiContext context = new GeoApiContext.Builder()
                .apiKey(getString(R.string.google_maps_key))
                .baseUrlOverride(DIRECTIONS_BASE_URL)
                .build();
        // Origin and destination are sent as "lat,lng" text, e.g. start (26.1, 50.5) becomes
        // "26.1,50.5".
        DirectionsApiRequest req = DirectionsApi.getDirections(context, start.latitude + "," + start.longitude, end.latitude + "," + end.longitude);
        try {
            // await blocks the calling thread until the service replies or throws.
            DirectionsResult res = req.await();

            //Loop through legs and steps to get encoded polylines of each step
            if (res.routes != null && res.routes.length > 0) {
                // Only the first route is used; any alternatives are ignored.
                DirectionsRoute route = res.routes[0];

                if (route.legs != null) {
                    for (int i = 0; i < route.legs.length; i++) {
                        DirectionsLeg leg = route.legs[i];
                        if (leg.steps != null) {
                            for (int j = 0; j < leg.steps.length; j++) {
                                DirectionsStep step = leg.steps[j];
                                // A step with sub-steps contributes only its sub-steps' polylines,
                                // and a step without them contributes its own. Points are appended
                                // in leg, step and sub-step order, so the list follows the route
                                // from start to end.
                                if (step.steps != null && step.steps.length > 0) {
                                    for (int k = 0; k < step.steps.length; k++) {
                                        DirectionsStep subStep = step.steps[k];
                                        EncodedPolyline subPoints = subStep.polyline;
                                        if (subPoints != null) {
                                            //Decode polyline and add points to list of route coordinates
                                            List<com.google.maps.model.LatLng> subCoords = subPoints.decodePath();
                                            for (com.google.maps.model.LatLng subCoord : subCoords) {
                                                path.add(new LatLng(subCoord.lat, subCoord.lng));
                                            }
                                        }
                                    }
                                } else {
                                    EncodedPolyline points = step.polyline;
                                    if (points != null) {
                                        //Decode polyline and add points to list of route coordinates
                                        List<com.google.maps.model.LatLng> coords = points.decodePath();
                                        for (com.google.maps.model.LatLng coord : coords) {
                                            path.add(new LatLng(coord.lat, coord.lng));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from await, is only logged. Points decoded before it
            // stay in the path.
            Log.e("TESTLOG", String.valueOf(ex.getMessage()));
        }
        // Releases the context's request resources whether or not the request succeeded.
        context.shutdown();

        // With an empty path no polyline is added, but the markers and camera move still happen.
        if (path.size() > 0) {
            PolylineOptions opts = new PolylineOptions().addAll(path).color(getResources().getColor(R.color.colorPrimary)).width(10);
            map.addPolyline(opts);
        }

        map.getUiSettings().setZoomControlsEnabled(true);

        // The bounds are the smallest box holding both ends. Start (26.0, 50.5) and end (26.2,
        // 50.6) give south-west (26.0, 50.5) and north-east (26.2, 50.6).
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);
        LatLngBounds bounds = builder.build();

        // 250 is the padding in pixels kept between the bounds and the map edges.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));

    }

    public void clearMap(){
        // Removes every marker and polyline added so far, and needs onMapReady to have run.
        map.clear();
    }


}

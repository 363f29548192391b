/*
 * Runs the captain's home screen, where the route of an accepted trip is drawn, the open trip can
 * be completed, and the device location is streamed. State passes through the shared preferences
 * behind getFromSharedPrefrence and putInSharedPrefrence. STATUS decides whether the complete
 * button shows, and CURRENT_ID and TRIP_ID feed the completion request. onCreate must find
 * mapFragment before the route is drawn or the trip is completed, because both go through it.
 * Location updates start only once ACCESS_FINE_LOCATION is granted, either at once in onCreate or
 * later in onRequestPermissionsResult.
 */
package com.velleren.sawaqcaptain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The captain's home screen: the map with the accepted trip's route, completing that trip, live
 * location updates, and a menu to the profile, past rides and about screens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code for the permission dialog; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    final int LOCATION_PERMISSION = 3;
    MapFragment mapFragment;
    Button btn_complete_trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        btn_complete_trip = findViewById(R.id.complete_trip_btn);

        // NotificationDetails passes the accepted trip's coordinates; the route is drawn once the
        // map is ready, after MapFragment's own callback.
        final Intent trip = getIntent();
        // Only start_lat decides whether a route is drawn; all four extras are then read as
        // decimal-degree strings such as "26.2235" and parsed with Double.parseDouble.
        if (trip.getStringExtra("start_lat") != null) {
            // The Google map lives inside MapFragment, so it is looked up through MapFragment's
            // child fragment manager rather than the activity's.
            SupportMapFragment map = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map);
            map.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mapFragment.drawRoute(
                            new LatLng(Double.parseDouble(trip.getStringExtra("start_lat")), Double.parseDouble(trip.getStringExtra("start_long"))),
                            new LatLng(Double.parseDouble(trip.getStringExtra("end_lat")), Double.parseDouble(trip.getStringExtra("end_long"))));
                }
            });
        }

        // STATUS "2" means a trip was accepted and is not completed yet.
        if (getFromSharedPrefrence("STATUS").equals("2")) {
            // Without STATUS "2", the button keeps the visibility the layout gives it.
            btn_complete_trip.setVisibility(View.VISIBLE);
        }
        btn_complete_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTripRequest();
            }
        });

        // When the permission is already held, updates start at once; otherwise the request's
        // answer arrives in onRequestPermissionsResult, which starts them there.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length check comes
        // before indexing. A denial starts no updates and asks again only on the next onCreate.
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }

    /**
     * The fused location provider delivers each update as a broadcast to MyLocationService.
     */
    @SuppressLint("MissingPermission")
    void requestLocationUpdates() {
        // High accuracy with a 10000 ms interval, so an update is asked for roughly every 10
        // seconds.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build();
        Intent intent = new Intent(this, MyLocationService.class);
        intent.setAction(MyLocationService.ACTION_PROCESS_UPDATE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // the fused client replaces the earlier request instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, pendingIntent);
    }

    /**
     * Sends the stored captain and trip ids asynchronously. On success it marks the trip done and
     * opens the receipt, and on failure it toasts.
     */
    public void completeTripRequest() {
        ResultSubModel subModel = new ResultSubModel();
        subModel.setCaptin_id(getFromSharedPrefrence("CURRENT_ID"));
        subModel.setTrip_id(getFromSharedPrefrence("TRIP_ID"));

        WebServiceFunctions.completeTrip(subModel).enqueue(new Callback<ResultModel>() {
            @Override
            public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                ResultModel resultModel = response.body();
                // Retrofit leaves the body null for a non-2xx reply, such as status 500, so that
                // case takes the same toast path as a network failure.
                if (resultModel == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (resultModel.getSuccess().equals("1")) {
                    // STATUS "3" keeps the button hidden on the next onCreate, since only "2"
                    // shows it.
                    putInSharedPrefrence("STATUS", "3");
                    btn_complete_trip.setVisibility(View.GONE);
                    mapFragment.clearMap();
                    Intent intent = new Intent(MainActivity.this, Receipt.class);
                    // The receipt's cost is the first product entry's total_price, so a success
                    // reply is expected to carry at least one entry.
                    intent.putExtra("COST", resultModel.getProduct().get(0).getTotal_price());
                    startActivity(intent);
                } else {
                    // On a refusal STATUS stays as it was and the button stays visible, so the
                    // captain can try again.
                    makeToast(resultModel.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResultModel> call, Throwable t) {
                makeToast(R.string.something_wrong);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_profile) {
            startNewActivity(this, Profile.class);
        } else if (item.getItemId() == R.id.menu_your_rides) {
            startNewActivity(this, YourRides.class);
        } else if (item.getItemId() == R.id.menu_about) {
            startNewActivity(this, About.class);
        } else {
            // Items not listed here, such as the home button, go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled.
        return true;
    }
}

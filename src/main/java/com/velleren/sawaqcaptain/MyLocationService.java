/*
 * Receives location-update broadcasts and takes the newest fix from each. It saves that fix as
 * "lat,long" under CURRENT_LOCATION in the "USER" preferences and writes the same text to the
 * realtime database, at the node named by the stored captain id. It then reports the fix to the
 * web service. changeCaptainLocationRequest reads the location back from preferences and uses
 * mContext, so it depends on onReceive having set both first.
 */
package com.velleren.sawaqcaptain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyLocationService extends BroadcastReceiver {
    /**
     * Intents are only handled when they carry this exact action.
     */
    public static final String ACTION_PROCESS_UPDATE = "com.velleren.sawaqcaptain.UPDATE_LOCATION";
    FirebaseDatabase database;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field so changeCaptainLocationRequest, which takes no context, can reach
        // preferences.
        mContext = context;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATE.equals(action)) {
                // extractResult returns null when the intent holds no location result; then
                // nothing is stored or sent.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    Location location = result.getLastLocation();
                    String lat = String.valueOf(location.getLatitude());
                    Log.d("TESTLOG LOCATION_LAT", lat);
                    String longitude = String.valueOf(location.getLongitude());
                    Log.d("TESTLOG LOCATION_LONG", longitude);
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
                    // Stored as "lat,long", e.g. 26.2 and 50.5 give "26.2,50.5", the form
                    // changeCaptainLocationRequest splits apart.
                    editor.putString("CURRENT_LOCATION", location.getLatitude() + "," + location.getLongitude());
                    editor.apply();

                    FirebaseApp.initializeApp(mContext);

                    database = FirebaseDatabase.getInstance();
                    String current_position_id = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("CURRENT_ID", "");
                    // The node key is the captain id saved at login, so each update overwrites
                    // that captain's single value.
                    DatabaseReference myRef = database.getReference(current_position_id);
                    myRef.setValue(location.getLatitude() + "," + location.getLongitude());

                    // Runs after apply(), whose in-memory update lets the following read see the
                    // new location at once.
                    changeCaptainLocationRequest();
                }
            }
        }
    }

    public void changeCaptainLocationRequest() {
        Log.d("TESTLOG", "changeCaptainLocationRequest");


        ResultSubModel subModel = new ResultSubModel();

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);

        String captin_id = sharedPreferences.getString("CURRENT_ID", "");
        String loc = sharedPreferences.getString("CURRENT_LOCATION", "");
        subModel.setCaptin_id(captin_id);
        // The stored text is split on its comma: "26.2,50.5" yields 26.2 and 50.5, which are
        // parsed and turned back into strings. When nothing is stored, the request carries only
        // the captain id.
        if (!loc.equals("")) {
            double lat = Double.parseDouble(loc.split(",")[0]);
            double longitude = Double.parseDouble(loc.split(",")[1]);
            subModel.setLoca_lat(String.valueOf(lat));
            subModel.setLoca_long(String.valueOf(longitude));

        }
        // The reply is only logged; neither success nor failure changes any state.
        WebServiceFunctions.editCaptinLocation(subModel).enqueue(new Callback<ResultModel>() {
            @Override
            public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                Log.d("TESTLOG", "onResponse... changeCaptainLocationRequest");

            }

            @Override
            public void onFailure(Call<ResultModel> call, Throwable t) {
                Log.d("TESTLOG", String.valueOf(t.getMessage()));

            }
        });

    }


}

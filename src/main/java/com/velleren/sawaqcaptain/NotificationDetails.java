/*
 * Trip screen opened from a notification, letting the captain accept the trip whose id was saved
 * under TRIP_ID. Accepting sends the captain id and trip id to the web service. On success it
 * writes two realtime-database values for the trip and sets STATUS to "2". It then opens the main
 * screen with the start and end coordinates this screen was launched with.
 */
package com.velleren.sawaqcaptain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NotificationDetails extends BaseActivity {
    Button btn_accept_request;
    FirebaseDatabase database;
    String trip_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        btn_accept_request = findViewById(R.id.accept_request_btn);

        // Firebase is set up before the database instance is fetched, and acceptTrip later writes
        // through that instance.
        FirebaseApp.initializeApp(this);
        database = FirebaseDatabase.getInstance();

        // Taken from preferences, not from the launching intent's TRIP_ID extra, so it holds the
        // last trip id stored there.
        trip_id = getFromSharedPrefrence("TRIP_ID");

        btn_accept_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTrip();
            }
        });

    }

    public void acceptTrip() {

        ResultSubModel subModel = new ResultSubModel();
        subModel.setCaptin_id(getFromSharedPrefrence("CURRENT_ID"));
        subModel.setTrip_id(trip_id);

        WebServiceFunctions.acceptTrip(subModel).enqueue(new Callback<ResultModel>() {
            @Override
            public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                ResultModel resultModel = response.body();
                if (resultModel == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The server's message is shown on both outcomes; a failure reply is followed by
                // the generic message as well.
                makeToast(resultModel.getMessage());
                if (resultModel.getSuccess().equals("1")) {
                    // "start_<trip id>" gets "0" and "trip_<trip id>" gets the captain id. For
                    // trip 42 and captain 7, that gives start_42 = "0" and trip_42 = "7".
                    database.getReference("start_" + getFromSharedPrefrence("TRIP_ID")).setValue("0");
                    database.getReference("trip_" + trip_id).setValue(getFromSharedPrefrence("CURRENT_ID"));
                    putInSharedPrefrence("STATUS" , "2");

                    Intent intent = new Intent(NotificationDetails.this, MainActivity.class);


                    // The four coordinates are copied as text from this screen's own intent; any
                    // that are missing are passed on as null.
                    intent.putExtra("start_lat", getIntent().getStringExtra("start_lat"));
                    intent.putExtra("start_long", getIntent().getStringExtra("start_long"));

                    intent.putExtra("end_lat", getIntent().getStringExtra("end_lat"));
                    intent.putExtra("end_long", getIntent().getStringExtra("end_long"));


                    // CLEAR_TOP drops screens above an existing main screen, and finish removes
                    // this one so back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    makeToast(R.string.something_wrong);
                }
            }

            @Override
            public void onFailure(Call<ResultModel> call, Throwable t) {
                makeToast(R.string.something_wrong);
            }
        });
    }
}

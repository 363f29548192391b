/*
 * Lets the captain rate a customer with a star bar and an optional preset comment from a radio
 * group. The rating is posted against the captain and trip ids held in shared preferences. A zero
 * rating is refused before any request is sent. On success the screen returns to MainActivity.
 */
package com.velleren.sawaqcaptain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RateCustomer extends BaseActivity {
    RadioGroup rdgr_rate;
    ImageButton btn_rate_customer;
    RatingBar rbar_rate_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_customer);
        rbar_rate_customer = findViewById(R.id.rate_customer_rbar);
        rdgr_rate = findViewById(R.id.rate_rdgr);
        btn_rate_customer = findViewById(R.id.rate_customer_btn);

        btn_rate_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRate();
            }
        });

    }

    public void addRate() {

        // getRating returns a float, so the rating is sent in its string form. For example 3.5f
        // becomes "3.5", and an untouched bar gives "0.0".
        String rate = String.valueOf(rbar_rate_customer.getRating());
        // Comparing against "0.0" detects that no star was chosen, so nothing is sent.
        if (rate.equals("0.0")) {
            makeToast(R.string.rate_customer_error);
        } else {
            ResultSubModel model = new ResultSubModel();
            // Both ids come from shared preferences under "CURRENT_ID" and "TRIP_ID", which must
            // already be stored when this screen is reached.
            model.setCaptin_id(getFromSharedPrefrence("CURRENT_ID"));
            model.setTrip_id(getFromSharedPrefrence("TRIP_ID"));
            model.setRate(rate);
            // NO_ID means no radio button is checked, in which case no comment is set.
            if (rdgr_rate.getCheckedRadioButtonId() != View.NO_ID) {
                // The comment sent is the checked button's visible label, so it follows the layout
                // text and the current language.
                RadioButton radioButton = findViewById(rdgr_rate.getCheckedRadioButtonId());
                String comment = radioButton.getText().toString();
                model.setComment(comment);
            }


            WebServiceFunctions.addClientRate(model).enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    ResultModel resultModel = response.body();
                    if (resultModel == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (resultModel.getSuccess().equals("1")) {
                        makeToast(R.string.rate_customer_success);
                        // If MainActivity is already in the task, CLEAR_TOP removes the screens
                        // stacked above it, such as this one, so Back does not lead back to the
                        // rating form.
                        Intent intent = new Intent(RateCustomer.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        makeToast(resultModel.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    // Unlike the other network callbacks shown, this one does not log the
                    // throwable.
                    makeToast(R.string.something_wrong);
                }
            });
        }
    }
}

/*
 * Loads the signed-in captain's profile from the server when the screen opens. It then fills in
 * the name, rating, car number and trip count, and caches the image URL, rating, car number and
 * name in shared preferences. The request reads the id and language that are already stored under
 * "CURRENT_ID" and "current_language". On Android, Retrofit delivers callbacks on the main thread,
 * so the response handler writes to the views directly.
 */
package com.velleren.sawaqcaptain;

import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class Profile extends BaseActivity {
    CircleImageView img_profile;
    TextView tv_name_profile, tv_profile_rate, tv_profile_car_num, tv_profile_rate2, tv_profile_trips_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        img_profile = findViewById(R.id.profile_img);
        tv_name_profile = findViewById(R.id.name_profile_tv);
        tv_profile_rate = findViewById(R.id.profile_rate_tv);
        tv_profile_car_num = findViewById(R.id.profile_car_num_tv);
        tv_profile_rate2 = findViewById(R.id.profile_rate2_tv);
        tv_profile_trips_num = findViewById(R.id.profile_trips_num_tv);
        // The fetch starts only after every view has been bound, because the callback writes into
        // these fields.
        getCaptainDetailsRequest();
    }

    public void getCaptainDetailsRequest() {

        WebServiceFunctions.getCaptainById(getFromSharedPrefrence("CURRENT_ID"),
                getFromSharedPrefrence("current_language")).enqueue(new Callback<ResultModel>() {
            @Override
            public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                ResultModel resultModel = response.body();
                // A null body comes from a non-2xx response or an empty body. It is passed to
                // onFailure wrapped in an HttpException, so both error paths show the same toast
                // and log line.
                if (resultModel == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The success flag is compared as the string "1". Any other value shows the
                // server's own message and leaves the views unchanged.
                if (resultModel.getSuccess().equals("1")) {

                    // Only the first entry of the product list is read, for every field below.
                    String image = resultModel.getProduct().get(0).getImage();
                    // An empty image string skips both caching and loading, so the stored "image"
                    // value and the current picture stay as they were.
                    if (!image.equals("")) {
                        putInSharedPrefrence("image", image);
                        Glide.with(Profile.this).load(image).into(img_profile);
                    }
                    tv_name_profile.setText(resultModel.getProduct().get(0).getName());

                    // The same rating text goes to two views and is cached under "evaluate".
                    String evaluate=resultModel.getProduct().get(0).getCaptin_evaluate();
                    tv_profile_rate.setText(evaluate);
                    tv_profile_rate2.setText(evaluate);
                    putInSharedPrefrence("evaluate",evaluate);
                    tv_profile_car_num.setText(resultModel.getProduct().get(0).getCar_num());
                    putInSharedPrefrence("car_num",resultModel.getProduct().get(0).getCar_num());
                    putInSharedPrefrence("NAME",resultModel.getProduct().get(0).getName());
                    tv_profile_trips_num.setText(resultModel.getProduct().get(0).getCount_captin_trips());

                } else {
                    makeToast(resultModel.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResultModel> call, Throwable t) {
                // This runs for transport errors and for the null-body case above. The throwable
                // text goes only to the log.
                makeToast(R.string.something_wrong);
                makeLog(t.toString());
            }
        });
    }
}

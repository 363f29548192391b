/*
 * Sign-in screen that sends the typed phone and password, together with the device's Android ID,
 * to the login service. On a success reply it copies the first returned captain record into the
 * "USER" preferences (id, name in the current language, car number and image) and opens the main
 * screen. Other code later reads these stored values, above all CURRENT_ID, which the location
 * receiver and the trip screens use. The screen also links to sign-up, which replaces it, and to
 * password recovery, which opens on top of it.
 */
package com.velleren.sawaqcaptain;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class Login extends BaseActivity {
    TextView tv_become_captain , tv_forget_pin;
    EditText et_mobile,et_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        tv_become_captain = findViewById(R.id.become_captain_tv);
        et_mobile = findViewById(R.id.login_mobile_et);
        et_password = findViewById(R.id.login_password_et);
        btn_login = findViewById(R.id.login_btn);
        tv_forget_pin = findViewById(R.id.forget_pin_tv);

                // Sign-up replaces this screen; finish removes Login from the back stack.
                tv_become_captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(Login.this, SignUp.class);
                finish();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginRequest();
            }
        });
        tv_forget_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(Login.this , ForgetPassword.class);
            }
        });
    }

    public void loginRequest(){
        // The per-device ANDROID_ID is what gets sent as the device token.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ResultSubModel subModel = new ResultSubModel();
        subModel.setPhone(et_mobile.getText().toString());
        subModel.setPassword(et_password.getText().toString());
        subModel.setDevice_token(deviceId);

        WebServiceFunctions.login(subModel).enqueue(new Callback<ResultModel>() {
            @Override
            public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                // A null body, as on an HTTP error response, goes through the same failure path as
                // a network error.
                ResultModel resultModel = response.body();
                if (resultModel == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (resultModel.getSuccess().equals("1")) {
                    makeToast(R.string.signed_in_successfully);

                    // Only the first entry of the product list is read, so a success reply has to
                    // carry at least one record.
                    putInSharedPrefrence("CURRENT_ID" , resultModel.getProduct().get(0).getCaptin_id());

                    // Language "ar" picks the Arabic name. Any other value, including the ""
                    // returned when none is stored, picks the English name.
                    if (getFromSharedPrefrence("current_language").equals("ar"))
                        putInSharedPrefrence("NAME" , resultModel.getProduct().get(0).getName_ar());
                    else
                        putInSharedPrefrence("NAME" , resultModel.getProduct().get(0).getName_en());

                    putInSharedPrefrence("car_num" , resultModel.getProduct().get(0).getCar_num());
                    putInSharedPrefrence("image" , resultModel.getProduct().get(0).getImage());

                    startNewActivity(Login.this, MainActivity.class);
                    finish();
                } else {
                    makeToast(resultModel.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResultModel> call, Throwable t) {
                // Every failure, including a null body, ends in the same generic toast and nothing
                // is logged.
                makeToast(R.string.something_wrong);
            }
        });
    }
}
